package dev.welrero.port

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.offset

/**
 * Both callbacks are optional; a null one is skipped, and onClose always runs after onConfirm.
 */
@Composable
private fun confirmButton(activity: LauncherActivity, dialog: LauncherActivity.Dialog) {
    // Closes the dialog first, then runs its confirm and close callbacks.
    TextButton(onClick = {
        activity.dialog = null
        dialog.onConfirm?.invoke()
        dialog.onClose?.invoke()
    }) {
        Text(dialog.confirm, color = GameColors.gold, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun dismissButton(onClick: () -> Unit) {
    TextButton(onClick = onClick) { Text("Cancel") }
}

@Composable
private fun dialogTitle(dialog: LauncherActivity.Dialog) {
    Text(dialog.title, color = GameColors.gold, fontWeight = FontWeight.Black)
}

@Composable
private fun dialogMessage(dialog: LauncherActivity.Dialog) {
    // Scrolls so a message taller than the dialog stays readable; rememberScrollState keeps the
    // offset across recompositions.
    Text(
        dialog.text,
        modifier = Modifier.verticalScroll(rememberScrollState()),
        color = GameColors.silver
    )
}

@Composable
internal fun MainScreen(activity: LauncherActivity) {
    val set = activity.activeSet
    // The 24dp padding is added inside the window insets, so content never starts under a system
    // bar.
    BoxWithConstraints(
        Modifier.fillMaxSize().windowInsetsPadding(LauncherInsets).padding(24.dp)
    ) {
        MainScreenContent(set, activity)
    }
}
