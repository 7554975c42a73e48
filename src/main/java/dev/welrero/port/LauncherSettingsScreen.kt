/*
 * Holds the launcher settings body and the controls hub. The settings body has import and export
 * buttons and the status of the last operation. The hub leads to the touch, gamepad and
 * force-feedback screens.
 */
package dev.welrero.port

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/**
 * Private to this file, so it does not clash with the same name in LanguageScreen.kt.
 */
private val MENU_WIDTH = 440.dp

@Composable
fun ColumnScope.LauncherSettingsScreenContent(activity: LauncherActivity) {
    // The hint, buttons and status are each capped at 640dp, wider than the 440dp menu width.
    Hint(stringResource(R.string.launcher_settings_hint), Modifier.widthIn(max = 640.dp))

    Row(
        modifier = Modifier.widthIn(max = 640.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Both buttons are disabled while activity.busy is true, so no second import or export can
        // start from here meanwhile.
        MenuButton(
            text = stringResource(R.string.import_launcher),
            onClick = { activity.launchLauncherImport() },
            modifier = Modifier.weight(1f),
            enabled = !activity.busy,
        )
        MenuButton(
            text = stringResource(R.string.export_launcher),
            onClick = { activity.launchLauncherExport() },
            modifier = Modifier.weight(1f),
            enabled = !activity.busy,
        )
    }
    Column(
        modifier = Modifier.widthIn(max = 640.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        OperationStatus(activity)
    }
}

@Composable
internal fun ControlsScreen(activity: LauncherActivity) {
    // Back from the hub returns to the main menu. Each hub button opens one screen, and the
    // gamepad screen's own back leads here again.
    ScreenFrame(
        stringResource(R.string.controls_hub),
        onBack = { activity.go(LauncherActivity.Screen.Main) },
    ) {
        Column(
            modifier = Modifier.widthIn(max = MENU_WIDTH),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            MainMenuButton(stringResource(R.string.controls_touch)) {
                activity.go(LauncherActivity.Screen.Touch)
            }
            MainMenuButton(stringResource(R.string.controls_gamepad)) {
                activity.go(LauncherActivity.Screen.Gamepads)
            }
            MainMenuButton(stringResource(R.string.controls_force_feedback)) {
                activity.go(LauncherActivity.Screen.ForceFeedback)
            }
        }
    }
}
