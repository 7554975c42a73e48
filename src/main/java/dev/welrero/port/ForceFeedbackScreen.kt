package dev.welrero.port

import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

@Composable
internal fun ForceFeedbackScreen(activity: LauncherActivity) {
    // Remembered so the preferences are fetched once, not on every recomposition.
    val prefs = remember { GamePreferences.get(activity) }
    val outputs = GamePreferences.FORCE_FEEDBACK_OUTPUTS
    // The saved output string is mapped back to its index in outputs, which also picks the note
    // below.
    var forceFeedback by remember { mutableIntStateOf(GamePreferences.indexOf(outputs, GamePreferences.forceFeedback(prefs))) }
    ScreenFrame(stringResource(R.string.controls_force_feedback), { activity.go(LauncherActivity.Screen.Controls) }) {
        Hint(stringResource(R.string.force_feedback_hint), Modifier.widthIn(max = 640.dp))
        Panel(Modifier.widthIn(max = 640.dp)) {
            // Labels must stay in the same order as FORCE_FEEDBACK_OUTPUTS, because the chosen
            // index is saved as outputs[it]. Each selection updates the state and saves the
            // setting straight away.
            SegmentedChoice(
                labels = listOf(stringResource(R.string.force_feedback_off), stringResource(R.string.force_feedback_phone), stringResource(R.string.force_feedback_gamepad)),
                selectedIndex = forceFeedback,
                onSelect = { forceFeedback = it; GamePreferences.setForceFeedback(prefs, outputs[it]) }
            )
            // Any output other than "phone" or "gamepad" shows the off note.
            Hint(stringResource(when (outputs[forceFeedback]) {
                "phone" -> R.string.force_feedback_phone_note
                "gamepad" -> R.string.force_feedback_gamepad_note
                else -> R.string.force_feedback_off_note
            }))
        }
    }
}

@Composable
internal fun TouchScreen(activity: LauncherActivity) {
    val prefs = remember { GamePreferences.get(activity) }
    ScreenFrame(stringResource(R.string.touch_settings), { activity.go(LauncherActivity.Screen.Controls) }, scrollable = false) {
        TouchScreenContent(activity, prefs) { touchScreenRefresh(activity) }
    }
}

internal fun touchScreenRefresh(activity: LauncherActivity) {
    // Does nothing when no touch preview is attached.
    activity.touchPreview?.refreshSettings()
}
