/*
 * Builds the body of the advanced screen: a debug mode switch and, while debug mode is on, one
 * panel of switches per DebugOptions group, a 16-bit colour depth choice and a reset button. The
 * MutableIntState passed in is a key counter: reset clears the debug preferences and then bumps
 * it, so everything inside the keyed block is discarded and rebuilt from the preferences. Small
 * helpers read and write MutableIntState values, and the Restart composables each forward their
 * arguments to another composable unchanged.
 */
package dev.welrero.port

import android.content.SharedPreferences
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import kotlin.ranges.IntRange
import dev.welrero.port.LauncherActivity.Screen

@Composable
internal fun advancedScreenContent(
    modifier: Modifier,
    activity: LauncherActivity,
    preferences: SharedPreferences,
    state: MutableIntState,
    columnScope: ColumnScope,
) {
    Panel(modifier) {
        val debugModeTitle = stringResource(R.string.debug_mode)
        // The switch shows activity.debugMode, the same flag the if below checks before showing
        // the debug panels.
        val debugMode = activity.debugMode                                       // Switch for debug mode
        // Remembered per preferences and activity; it saves the flag first, then turns logging on
        // or off, and sets activity.debugMode last, the flag that gates the debug panel block.
        val onDebugModeChange = remember(preferences, activity) {
            { enabled: Boolean ->
                preferences.edit().putBoolean(DebugOptions.ENABLED, enabled).apply()
                AppLog.setEnabled(enabled)
                activity.debugMode = enabled
            }
        }
        SwitchRow(
            debugModeTitle,                // Title
            debugMode,                     // Current state
            onDebugModeChange,             // Callback when toggled
            stringResource(R.string.debug_mode_note) // Description
        )
    }
    // Show debug options only if debug mode is enabled
    if (activity.debugMode) {
        // A new key value drops every remembered value inside, including depth16 and the switches'
        // own state, so after a reset each control reads its value from the preferences again.
        key(advancedKey(state)) {
            // Each pair is a title resource and a group of options; each group gets one panel with
            // a switch per option.
            val list = listOf(
                R.string.debug_traces to DebugOptions.TRACES,
                R.string.debug_code to DebugOptions.CODE,
                R.string.debug_picture to DebugOptions.PICTURE
            )
            for ((titleRes, options) in list) {
                Panel(modifier) {
                    Label(stringResource(titleRes))
                    // Create a boolean switch in settings for each option
                    for (option in options) {
                        // The remembered empty lambda gives every switch the same do-nothing
                        // onChange instance on each recomposition.
                        BooleanSetting(
                            preferences,
                            option.preference(),  // Preference key
                            option.byDefault,     // Default value
                            option.description,   // Description
                            option.name,
                            remember { {} }
                        )
                    }
                }
            }
            // 16-bit color depth
            Panel(modifier) {
                Label(stringResource(R.string.debug_depth16))
                // Turns the stored string into a choice index: a string not in DEPTH16_VALUES
                // makes indexOf return -1, and coerceAtLeast(0) maps that to the first choice.
                val depth16 = remember {
                    mutableIntStateOf(
                        DebugOptions.DEPTH16_VALUES.indexOf(
                            preferences.getString("debug_depth16", "")
                        ).coerceAtLeast(0)
                    )
                }
                // The label order must match DEPTH16_VALUES, since the chosen index is stored as
                // DEPTH16_VALUES[index].
                val list = listOf(
                    stringResource(R.string.debug_depth16_auto),
                    stringResource(R.string.debug_depth16_off),
                    stringResource(R.string.debug_depth16_on),
                    stringResource(R.string.debug_depth16_ab),
                )
                val selected = depth16Index(depth16)
                // This is keyed on preferences only. The captured depth16 is new whenever the keyed
                // block is rebuilt, since this remember is rebuilt with it.
                val onDepth16Change = remember(preferences) {
                    { index: Int -> updateDepth16(preferences, depth16, index) }
                }
                // Selecting a choice updates depth16 and the preference together through
                // updateDepth16.
                ChoiceList(
                    list,
                    selected,
                    onDepth16Change
                )
            }
        }
        // Reset button
        val resetTitle = stringResource(R.string.debug_reset)
        // The order matters: DebugOptions.reset writes the defaults first, and only then does the
        // key bump rebuild the block, so the rebuilt controls read the reset values. The button
        // sits outside the keyed block, so it stays in place while the options are rebuilt.
        val onReset = remember(preferences) {
            {
                DebugOptions.reset(preferences)
                setAdvancedKey(state, advancedKey(state) + 1) // increment key to force UI recomposition
            }
        }
        // Button to reset all debug settings
        MenuButton(
            resetTitle,    // Button label
            onReset,
            modifier
        )
    }
}

/**
 * Reads the selected choice index; reading intValue during composition makes the caller recompose
 * when it changes.
 */
private fun depth16Index(state: MutableIntState) : Int {
    return state.intValue
}

/** The key counter of the option block; setAdvancedKey bumps it. */
private fun advancedKey(state: MutableIntState): Int {
    return state.intValue
}

/**
 * Sets the index before saving so the choice list shows the new selection at once; index must lie
 * within DEPTH16_VALUES, or the array lookup throws.
 */
private fun updateDepth16(preferences: SharedPreferences, state: MutableIntState, index: Int) {
    setDepth16Index(state, index)
    preferences.edit()
        .putString("debug_depth16", DebugOptions.DEPTH16_VALUES[index])
        .apply()
}

/**
 * This setter and the ones after it each write the value straight into the given state, which
 * recomposes whatever reads it.
 */
private fun setForceFeedbackScreenIndex(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun setTouchScreenIndexA(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun setTouchScreenIndexB(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun setIntSettingValue(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun setTouchKeysIndex(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun setGamepadsIndex(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun setGamepadButtonsIndexA(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun setGamepadButtonsIndexB(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun setDisplayIndexA(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun setDisplayIndexB(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun setNetworkIndex(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun setAdjustmentIndexA(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun setAdjustmentIndexB(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun setAdjustmentIndexC(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun setAdjustmentIndexD(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun setDepth16Index(state: MutableIntState, value: Int) {
    state.intValue = value
}

/**
 * Raising this value changes the key in advancedScreenContent and rebuilds its option block.
 */
private fun setAdvancedKey(state: MutableIntState, value: Int) {
    state.intValue = value
}

// Each of these composes its screen or element again with the same arguments.
@Composable
fun AdjustmentScreenRestart(activity: LauncherActivity) {
    AdjustmentScreen(activity)
}

@Composable
fun AdvancedScreenRestart(activity: LauncherActivity) {
    AdvancedScreen(activity)
}

@Composable
fun BooleanSettingRestart(
    preferences: SharedPreferences,
    key: String,
    byDefault: Boolean,
    description: String,
    name: String,
    onChange: () -> Unit
) {
    BooleanSetting(preferences, key, byDefault, description, name, onChange)
}

@Composable
fun ControlsHelpScreenRestart(activity: LauncherActivity) {
    ControlsHelpScreen(activity)
}

@Composable
fun ControlsScreenRestart(activity: LauncherActivity) {
    ControlsScreen(activity)
}

@Composable
fun DataScreenRestart(activity: LauncherActivity) {
    DataScreen(activity)
}

@Composable
fun DataSetsScreenRestart(activity: LauncherActivity) {
    DataSetsScreen(activity)
}

@Composable
fun DialogForRestart(
    activity: LauncherActivity,
    dialog: LauncherActivity.Dialog
) {
    DialogFor(activity, dialog)
}

@Composable
fun DisplayScreenRestart(activity: LauncherActivity) {
    DisplayScreen(activity)
}

@Composable
fun FaqScreenRestart(activity: LauncherActivity) {
    FaqScreen(activity)
}

@Composable
fun ForceFeedbackScreenRestart(activity: LauncherActivity) {
    ForceFeedbackScreen(activity)
}

@Composable
fun GameDataScreenRestart(activity: LauncherActivity) {
    GameDataScreen(activity)
}

@Composable
fun GameTitleRestart() {
    GameTitle()
}

@Composable
fun GamepadButtonsScreenRestart(activity: LauncherActivity) {
    GamepadButtonsScreen(activity)
}

@Composable
fun GamepadsScreenRestart(activity: LauncherActivity) {
    GamepadsScreen(activity)
}

@Composable
fun IntSettingRestart(
    preferences: SharedPreferences,
    key: String,
    byDefault: Int,
    range: IntRange,
    title: String,
    mapValue: (Int) -> String,
    onValueChange: ((Int) -> String)?,
    onChange: () -> Unit
) {
    // Forwards all eight parameters in IntSetting's order, including onValueChange even when it is
    // null.
    IntSetting(
        preferences,
        key,
        byDefault,
        range,
        title,
        mapValue,
        onValueChange,
        onChange
    )
}

@Composable
fun LanguageScreenRestart(activity: LauncherActivity) {
    LanguageScreen(activity)
}

@Composable
fun LauncherScreensRestart(activity: LauncherActivity) {
    LauncherScreens(activity)
}

@Composable
fun LauncherSettingsScreenRestart(activity: LauncherActivity) {
    LauncherSettingsScreen(activity)
}

@Composable
fun LogsScreenRestart(activity: LauncherActivity) {
    LogsScreen(activity)
}

@Composable
fun MainMenuButtonRestart(
    text: String,
    modifier: Modifier,
    onClick: () -> Unit
) {
    // The arguments are passed by position, so MainMenuButton's first three parameters must be
    // text, modifier and click handler, in that order.
    MainMenuButton(text, modifier, onClick)
}

@Composable
fun MainScreenRestart(activity: LauncherActivity) {
    MainScreen(activity)
}

@Composable
fun NetworkScreenRestart(activity: LauncherActivity) {
    NetworkScreen(activity)
}

@Composable
fun OperationStatusRestart(activity: LauncherActivity) {
    OperationStatus(activity)
}

@Composable
fun SavesScreenRestart(activity: LauncherActivity) {
    SavesScreen(activity)
}

@Composable
fun ScreenRestart(
    activity: LauncherActivity,
    screen: LauncherActivity.Screen
) {
    Screen(activity, screen)
}

@Composable
fun TouchKeysScreenRestart(activity: LauncherActivity) {
    TouchKeysScreen(activity)
}
