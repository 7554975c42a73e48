/*
 * Shows the launcher's current screen with an animated transition and overlays any pending dialog.
 * Both are read from the activity: activity.screen picks the screen, and activity.dialog, when not
 * null, is drawn by DialogFor. screenDepth ranks screens so that LauncherScreens can slide forward
 * or back, and Screen maps each screen value to its composable. Dialogs close by setting
 * activity.dialog back to null. The arrays and map hold the string resources for the help and FAQ
 * sections and the drawables that replace certain characters in help text.
 */
package dev.welrero.port

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import dev.welrero.port.LauncherActivity.Dialog
import dev.welrero.port.LauncherActivity.Screen
import androidx.compose.foundation.layout.width

private val AUTHOR = "Jane Example © 2026"

/** Sections of the controls help screen. */
internal val CONTROLS_HELP_SECTIONS = intArrayOf(
    R.string.help_split_setup,
    R.string.help_split_write,
    R.string.help_split_race,
    R.string.help_split_driving,
    R.string.help_split_digital,
    R.string.help_split_notes,
)

/** Sections of the FAQ screen. */
internal val FAQ_SECTIONS = intArrayOf(
    R.string.faq_layout_modes,
    R.string.faq_mouse,
    R.string.faq_size,
    R.string.faq_edges,
    R.string.faq_hiding,
    R.string.faq_vibration,
    R.string.faq_mapping,
    R.string.faq_lights,
    R.string.faq_screen_data,
)

/** Drawables shown in place of these characters in help text. */
internal val CONTROL_ICONS = mapOf(
    '✓' to R.drawable.ic_faq_confirm,
    '←' to R.drawable.ic_faq_back,
    '↻' to R.drawable.ic_faq_reset,
    '☼' to R.drawable.ic_faq_lights,
)

@Composable
fun LauncherScreens(activity: LauncherActivity) {
    // Equal depths count as forward. For example, going from Main (0) to Controls (1), the new
    // content enters offset by a tenth of its width to the right while the old content leaves a
    // tenth to the left. Entering takes 260 ms and leaving takes 200 ms, so the outgoing screen
    // fades first.
    AnimatedContent(
        targetState = activity.screen,
        transitionSpec = {
            // Lateral slide between menu layers: deeper layers enter from the
            // right, going back enters from the left.
            val forward = screenDepth(targetState) >= screenDepth(initialState)
            (slideInHorizontally(tween(260)) { full -> if (forward) full / 10 else -full / 10 } +
                fadeIn(tween(260))) togetherWith
                (slideOutHorizontally(tween(200)) { full -> if (forward) -full / 10 else full / 10 } +
                    fadeOut(tween(200)))
        },
        label = "screen",
    ) { screen ->
        Screen(activity, screen)
    }
    // The dialog is composed after the animated content, so it sits above whichever screen is
    // showing. It stays up until something sets activity.dialog to null.
    activity.dialog?.let { DialogFor(activity, it) }
}

/** Layer depth for the directional menu transition. */
private fun screenDepth(screen: Screen): Int = when (screen) {
    // Screens not matched here, such as ForceFeedback, Adjustment, GameData, Saves and Advanced,
    // fall to the else branch and get depth 2.
    Screen.Main -> 0
    Screen.Controls, Screen.Display, Screen.Data, Screen.Language, Screen.Faq, Screen.Network -> 1
    Screen.LauncherSettings, Screen.Gamepads, Screen.Touch, Screen.Logs -> 2
    Screen.TouchKeys, Screen.GamepadButtons, Screen.ControlsHelp, Screen.DataSets, Screen.Editor -> 3
    else -> 2
}

@Composable
internal fun Screen(activity: LauncherActivity, screen: Screen) {
    when (screen) {
        Screen.Main -> MainScreen(activity)
        Screen.LauncherSettings -> LauncherSettingsScreen(activity)
        Screen.Controls -> ControlsScreen(activity)
        Screen.ForceFeedback -> ForceFeedbackScreen(activity)
        Screen.Gamepads -> GamepadsScreen(activity)
        Screen.Touch -> TouchScreen(activity)
        Screen.TouchKeys -> TouchKeysScreen(activity)
        Screen.GamepadButtons -> GamepadButtonsScreen(activity)
        Screen.ControlsHelp -> ControlsHelpScreen(activity)
        Screen.Display -> DisplayScreen(activity)
        Screen.Adjustment -> AdjustmentScreen(activity)
        Screen.Data -> DataScreen(activity)
        Screen.GameData -> GameDataScreen(activity)
        Screen.DataSets -> DataSetsScreen(activity)
        Screen.Editor -> Unit  // no content of its own here
        Screen.Language -> LanguageScreen(activity)
        Screen.Faq -> FaqScreen(activity)
        Screen.Network -> NetworkScreen(activity)
        Screen.Saves -> SavesScreen(activity)
        Screen.Logs -> LogsScreen(activity)
        Screen.Advanced -> AdvancedScreen(activity)
    }
}

@Composable
internal fun DialogFor(activity: LauncherActivity, spec: Dialog) {
    // Used both for back or outside-tap dismissal and for the Cancel button. It clears the dialog
    // before running onClose.
    val dismiss: () -> Unit = {
        activity.dialog = null
        spec.onClose?.invoke()
    }
    // The confirm button runs onConfirm, or onClose when there is no confirm action, and only then
    // clears the dialog. This is the reverse of the order used by dismiss. If both callbacks are
    // null, the button just closes the dialog. A null title leaves the title slot empty.
    AlertDialog(
        onDismissRequest = dismiss,
        confirmButton = {
            TextButton(onClick = {
                (spec.onConfirm ?: spec.onClose)?.invoke()
                activity.dialog = null
            }) { Text(spec.confirm) }
        },
        // Only dialogs with a confirm action get a Cancel button.
        dismissButton = if (spec.onConfirm != null) {
            { TextButton(onClick = dismiss, content = LauncherScreensLambdas.cancelLabel) }
        } else null,
        title = {
            spec.title?.let { Text(it, fontWeight = FontWeight.Bold, fontSize = 18.sp) }
        },
        text = { Text(spec.text, fontSize = 14.sp) },
        containerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
    )
}
