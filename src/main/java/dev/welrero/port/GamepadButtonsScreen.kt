package dev.welrero.port

import android.content.SharedPreferences
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

private fun readCounter(state: MutableIntState): Int = state.intValue

private fun writeCounter(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun readActionIndex(state: MutableIntState): Int = state.intValue

private fun writeActionIndex(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun readDigital(state: MutableState<Boolean>): Boolean = state.value

private fun writeDigital(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun onDigitalToggle(
    preferences: SharedPreferences,
    gamepadSlot: Int,
    digitalState: MutableState<Boolean>,
    selectedIndex: Int,
) {
    // Selection index 1 turns digital on, and any other index turns it off.
    val next = selectedIndex == 1
    writeDigital(digitalState, next)
    // The value is persisted from the state just written, so the stored value matches what is
    // shown.
    GamepadButtons.setDigital(preferences, gamepadSlot, readDigital(digitalState))
}

@Composable
internal fun GamepadButtonsScreen(activity: LauncherActivity) {
    val gamepadSlot = activity.buttonsSlot
    val preferences = remember { GamePreferences.get(activity) }
    val buttonLabelTable = remember { GamepadButtons.buttonLabels(activity) }
    // Positions must match ACTION_IDS, because dropdown indices are used directly as ACTION_IDS
    // indices.
    val actionLabelTable = remember { GamepadButtons.actionLabels(activity).toList() }
    val rowRefresh = remember { mutableIntStateOf(0) }
    // Read once per slot. A change to the stored digital flag shows here only after the slot
    // changes or the screen is composed again.
    val digital = remember(gamepadSlot) { GamepadButtons.digital(preferences, gamepadSlot) }
    // Slots are zero-based, but the title is one-based: slot 0 is shown as 1.
    val title = stringResource(R.string.gamepad_buttons_title, gamepadSlot + 1)
    ScreenFrame(
        title = title,
        onBack = remember(activity) { { activity.go(LauncherActivity.Screen.Gamepads) } },
        trailing = {
            val resetLabel = stringResource(R.string.gamepad_buttons_reset)
            QuietButton(
                text = resetLabel,
                onClick = remember(preferences, gamepadSlot) {
                    {
                        GamepadButtons.reset(preferences, gamepadSlot)
                        // Bumping the counter changes the key below, so every row drops its
                        // remembered selection and re-reads the action that reset just stored.
                        // Without it the dropdowns keep showing the old choices.
                        writeCounter(rowRefresh, readCounter(rowRefresh) + 1)
                    }
                },
            )
        },
        body = {
            Hint(stringResource(R.string.gamepad_buttons_hint))
            if (digital) {
                Hint(stringResource(R.string.gamepad_buttons_digital_note), color = GameColors.gold)
            }
            // Changing the counter recreates the rows so they reload their actions from preferences.
            key(readCounter(rowRefresh)) {
                Panel(modifier = Modifier.widthIn(max = 720.dp)) {
                    // buttonLabelTable is indexed with the same positions as BUTTON_IDS.
                    GamepadButtons.BUTTON_IDS.indices.forEach { index ->
                        val selected = remember {
                            mutableIntStateOf(
                                GamePreferences.indexOf(
                                    GamepadButtons.ACTION_IDS,
                                    GamepadButtons.action(preferences, gamepadSlot, index),
                                )
                            )
                        }
                        // In digital mode this button's action is fixed by its index and shown as
                        // plain text. Null means the user may pick one.
                        val forcedAction = if (digital) {
                            GamepadButtons.digitalAction(index)
                        } else {
                            null
                        }
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                text = buttonLabelTable[index],
                                color = GameColors.silver,
                                style = MaterialTheme.typography.bodyLarge,
                                modifier = Modifier.weight(1f),
                            )
                            if (forcedAction != null) {
                                val label = actionLabelTable[
                                    GamePreferences.indexOf(GamepadButtons.ACTION_IDS, forcedAction),
                                ]
                                Text(
                                    text = label,
                                    color = GameColors.gold,
                                    style = MaterialTheme.typography.bodyLarge,
                                    textAlign = TextAlign.Center,
                                    modifier = Modifier
                                        .width(240.dp)
                                        .padding(horizontal = 16.dp),
                                )
                            } else {
                                DropdownPill(
                                    labels = actionLabelTable,
                                    selectedIndex = readActionIndex(selected),
                                    onSelect = { value ->
                                        writeActionIndex(selected, value)
                                        GamepadButtons.setAction(
                                            preferences,
                                            gamepadSlot,
                                            index,
                                            GamepadButtons.ACTION_IDS[value],
                                        )
                                    },
                                    modifier = Modifier.width(240.dp),
                                )
                            }
                        }
                    }
                }
            }
        },
    )
}
