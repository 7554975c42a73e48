/*
 * Provides a slider setting backed by an int preference, and the screen that binds each touch
 * action to a key. IntSetting reads the stored value once and clamps it to its range. It writes
 * back to SharedPreferences and calls onChanged only when the slider reports a different value.
 * TouchKeysScreen lists every entry of GamePreferences.ACTION_IDS with its label and a dropdown of
 * key labels. Choosing an entry stores the matching KEY_VALUES element under that action's
 * touchKey preference name.
 */
package dev.welrero.port

import android.content.SharedPreferences
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlin.ranges.coerceIn
import androidx.compose.runtime.key
import androidx.compose.runtime.setValue
import kotlin.ranges.IntRange

@Composable
internal fun IntSetting(
    preferences: SharedPreferences,
    key: String,
    defaultValue: Int,
    range: IntRange,
    text: String,
    format: (Int) -> String,
    label: ((Int) -> String)? = null,
    onChanged: () -> Unit
) {
    // The stored value is clamped on read: a stored 150 with range 20..100 shows as 100, but it is
    // not written back until the user moves the slider. With no remember keys, the state keeps its
    // first value even if key or preferences later change at this call site.
    val state = remember {
        mutableIntStateOf(preferences.getInt(key, defaultValue).coerceIn(range))
    }
    // With a label function, the caption is rebuilt from the current value on each recomposition,
    // so it follows the slider; otherwise the fixed text is shown.
    val caption = label?.invoke(state.intValue) ?: text
    // The lambda is rebuilt when key, preferences or onChanged change, but it keeps updating the
    // same state object. The inequality check skips repeated reports of the same value, so there
    // is no redundant write or onChanged call.
    val setValue = remember(key, preferences, onChanged) {
        { value: Int ->
            if (value != state.intValue) {
                state.intValue = value
                preferences.edit().putInt(key, value).apply()
                onChanged()
            }
        }
    }
    SliderRow(caption, state.intValue, range, format, setValue)
}

@Composable
internal fun TouchKeysScreen(activity: LauncherActivity) {
    // These values are read once for the screen's lifetime and are not reloaded while it is shown.
    val preferences = remember { GamePreferences.get(activity) }
    val actions = remember { GamePreferences.actionLabels(activity) }
    val options = remember { GamePreferences.keyLabels(activity).toList() }
    ScreenFrame(
        stringResource(R.string.touch_keys_title),
        remember(activity) { { activity.go(LauncherActivity.Screen.Touch) } }
    ) {
        Hint(stringResource(R.string.touch_keys_hint))
        Panel(modifier = Modifier.widthIn(max = 720.dp)) {
            GamePreferences.ACTION_IDS.forEachIndexed { index, actionId ->
                // Position in KEY_VALUES of the key currently bound to this action
                val selected = remember {
                    // The position is read once per action, so a change made to the same
                    // preference elsewhere while this screen is open is not picked up.
                    mutableIntStateOf(GamePreferences.indexOf(
                        GamePreferences.KEY_VALUES,
                        GamePreferences.getTouchKey(preferences, actionId)
                    ))
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The action label list is indexed by the position in ACTION_IDS, so both
                    // lists must keep the same order and length.
                    Text(
                        actions[index],
                        color = GameColors.silver,
                        style = MaterialTheme.typography.bodyLarge,
                        modifier = Modifier.weight(1f)
                    )
                    DropdownPill(
                        labels = options,
                        selectedIndex = selected.intValue,
                        onSelect = remember(preferences, actionId) {
                            { index ->
                                selected.intValue = index
                                // The dropdown index maps to a key value by position: label i in
                                // options stands for KEY_VALUES[i], and the stored value is the
                                // key value, not the index.
                                preferences.edit()
                                    .putInt(GamePreferences.touchKey(actionId), GamePreferences.KEY_VALUES[index])
                                    .apply()
                            }
                        },
                        modifier = Modifier.width(240.dp)
                    )
                }
            }
        }
    }
}
