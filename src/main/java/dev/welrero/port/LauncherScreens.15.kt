package dev.welrero.port

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

@Composable
private fun GamepadsScreen(activity: LauncherActivity) {
    val prefs = remember { GamePreferences.get(activity) }
    // Bumped to force the pad assignments to be re-read.
    val refresh = remember { mutableIntStateOf(0) }
    // Either counter changing gives a new key, so every remember keyed on tick recomputes.
    val tick = activity.padsChanged + refresh.intValue
    val capturingSlot = activity.capturingSlot
    // Also keyed on the capturing slot, so arming or finishing a capture re-reads the assignments.
    val pads = remember(tick, capturingSlot) { GamepadSlots.resolve(prefs) }
    // Re-checked only when tick changes, not on every recomposition.
    val externalControls = remember(tick) { activity.keyboardControlsInstalled() }
    ScreenFrame(stringResource(R.string.gamepads_title), { activity.go(LauncherActivity.Screen.Controls) },
        trailing = {
            QuietButton(stringResource(R.string.controls_help)) {
                activity.go(LauncherActivity.Screen.ControlsHelp)
            }
        }) {
        val clearing = remember(pads, activity.capturingSlot) { GamepadSlots.clearing(prefs, activity.capturingSlot) }
        // Which pad reaches each game slot.
        Group(stringResource(R.string.controls_assignment_header), Icons.Filled.Videogame) {
            OptionRow(stringResource(R.string.controls_single_gamepad_label),
                stringResource(R.string.controls_single_gamepad_help),
                prefs.getBoolean(GamePreferences.KEY_INPUT_SINGLE_PAD, false)) {
                // apply() updates the in-memory preferences at once, so refreshControls() right
                // after it sees the new value before the disk write finishes.
                prefs.edit().putBoolean(GamePreferences.KEY_INPUT_SINGLE_PAD, it).apply()
                activity.refreshControls()
            }
            GamepadSlots.SLOTS.forEach { slot ->
                PadSlotRow(slot, pads[slot],
                    armed = activity.capturingSlot == slot,
                    onArm = { activity.capturePadFor(slot) },
                    clearArmed = clearing == slot,
                    onClear = { activity.clearPadSlot(slot) })
            }
        }
        // Host-wide assists.
        Group("Assists", Icons.Filled.Settings) {
            OptionRow(stringResource(R.string.controls_analog_assist_label),
                stringResource(R.string.controls_analog_assist_help),
                prefs.getBoolean(GamePreferences.KEY_ANALOG_ASSIST, true)) {
                prefs.edit().putBoolean(GamePreferences.KEY_ANALOG_ASSIST, it).apply()
                activity.refreshControls()
            }
            OptionRow(stringResource(R.string.controls_auto_shift_label),
                stringResource(R.string.controls_auto_shift_help),
                prefs.getBoolean(GamePreferences.KEY_AUTO_SHIFT, true)) {
                prefs.edit().putBoolean(GamePreferences.KEY_AUTO_SHIFT, it).apply()
                activity.refreshControls()
            }
            // The stored value is a percentage added to ×1: 0 shows ×1.0, 150 shows ×2.5, 300
            // shows ×4.0.
            SliderRow(stringResource(R.string.controls_cursor_speed),
                baseline = 0, max = 300,
                value = prefs.getInt(GamePreferences.KEY_CURSOR_SPEED, 0),
                help = stringResource(R.string.controls_cursor_speed_help),
                format = { "×${"%.1f".format(1 + it / 100.0)}" },
                onChange = { prefs.edit().putInt(GamePreferences.KEY_CURSOR_SPEED, it).apply() })
        }
    }
}
