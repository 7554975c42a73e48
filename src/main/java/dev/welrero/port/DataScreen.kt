/*
 * Draws the data menu, the progress bar and status line for a running operation, and the game data
 * screen frame, all from state read off the activity: busy, importPercent, status and activeSet.
 * Each menu button only calls activity.go with a screen, and the game data frame turns back
 * navigation off while busy.
 */
package dev.welrero.port

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/**
 * Caps the menu column's width so the buttons don't stretch across wide screens.
 */
private val MENU_WIDTH = 440.dp

@Composable
internal fun dataScreenContent(activity: LauncherActivity, scope: ColumnScope) {
    with(scope) {
        Column(
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.widthIn(max = MENU_WIDTH),
        ) {
            MainMenuButton(stringResource(R.string.game_data_title)) { activity.go(LauncherActivity.Screen.GameData) }
            MainMenuButton(stringResource(R.string.saves_title)) { activity.go(LauncherActivity.Screen.Saves) }
            MainMenuButton(stringResource(R.string.launcher_settings_title)) {
                activity.go(LauncherActivity.Screen.LauncherSettings)
            }
            MainMenuButton(stringResource(R.string.logs_title)) { activity.go(LauncherActivity.Screen.Logs) }
        }
    }
}

@Composable
internal fun OperationStatus(activity: LauncherActivity) {
    if (activity.busy) {
        // A negative percent means the progress is unknown: show an indeterminate bar.
        if (activity.importPercent < 0) {
            LinearProgressIndicator(
                modifier = Modifier.fillMaxWidth(), color = GameColors.gold, trackColor = GameColors.pill,
            )
        } else {
            // Progress is importPercent as a fraction, for example 45 gives 0.45.
            LinearProgressIndicator(
                progress = { activity.importPercent / 100f }, modifier = Modifier.fillMaxWidth(),
                color = GameColors.gold, trackColor = GameColors.pill,
            )
        }
    }
    if (activity.status.isNotEmpty()) {
        // The status text is blue while an operation runs and gold when nothing is busy.
        Hint(activity.status, color = if (activity.busy) GameColors.menuBlue else GameColors.gold)
    }
}

// ---- Game Data sub-screen --------------------------------------------------

@Composable
internal fun GameDataScreen(activity: LauncherActivity) {
    // The active set is read once per composition and handed to the content.
    val active = activity.activeSet
    ScreenFrame(title = stringResource(R.string.game_data_title),
        onBack = { activity.go(LauncherActivity.Screen.Data) }, backEnabled = !activity.busy) {
        GameDataScreenContent(activity, active)
    }
}
