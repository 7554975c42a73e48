/*
 * Shows the gamepad slots screen. It works out which connected pad sits in each slot and passes
 * that, the preferences and a refresh counter to the content builder. The pads are worked out
 * again whenever the activity's pad counter, the local refresh counter or the capturing slot
 * changes.
 */
package dev.welrero.port

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.compose.runtime.key

@Composable
internal fun GamepadsScreen(activity: LauncherActivity) {
    val prefs = remember { GamePreferences.get(activity) }
    // Bumped to force the pad assignments to be re-read.
    val refresh = remember { mutableIntStateOf(0) }
    val tick = activity.padsChanged + refresh.intValue
    val capturingSlot = activity.capturingSlot
    // GamepadSlots.resolve reads preferences and connected devices, and Compose does not observe
    // either, so these keys alone decide when it runs again.
    val pads = remember(tick, capturingSlot) { GamepadSlots.resolve(prefs) }
    val externalControls = remember(tick) { activity.keyboardControlsInstalled() }
    ScreenFrame(stringResource(R.string.gamepads_title), { activity.go(LauncherActivity.Screen.Controls) },
        trailing = {
            QuietButton(stringResource(R.string.controls_help), {
                activity.go(LauncherActivity.Screen.ControlsHelp)
            })
        }) {
        gamepadsScreenContent(externalControls, prefs, pads, activity, refresh, this)
    }
}
