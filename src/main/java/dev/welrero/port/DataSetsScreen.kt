package dev.welrero.port

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.height

@Composable
internal fun DataSetsScreen(activity: LauncherActivity) {
    ScreenFrame(stringResource(R.string.game_data_title), onBack = { activity.go(LauncherActivity.Screen.GameData) }) {
        activity.dataSets.forEach { set ->
            Panel(modifier = Modifier.widthIn(max = 640.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        set.name,
                        modifier = Modifier.weight(1f),
                        color = if (set.active) GameColors.gold else GameColors.silver,
                        fontWeight = if (set.active) FontWeight.Bold else FontWeight.Normal,
                        style = MaterialTheme.typography.titleMedium
                    )
                    // The active set shows a label instead of a switch button, so a set cannot be
                    // switched to itself.
                    if (set.active) {
                        // The active suffix is shown without its surrounding parentheses
                        Text(stringResource(R.string.data_set_active_suffix).trim().trim('(', ')'), color = GameColors.gold, style = MaterialTheme.typography.labelLarge)
                    } else {
                        MenuButton(stringResource(R.string.switch_data), { activity.switchDataSet(set) }, height = 40.dp)
                    }
                    // Delete is offered for every set, including the active one, and always goes
                    // through a confirmation step.
                    QuietButton(stringResource(R.string.delete), { activity.confirmDelete(set) })
                }
            }
        }
    }
}

@Composable
internal fun SavesScreen(activity: LauncherActivity) {
    val preferences = remember { GamePreferences.get(activity) }
    // The checkbox starts from the stored "saves_include_settings" value, false if unset. It is
    // read once and kept in local state afterwards.
    val includeSettings = remember { mutableStateOf(preferences.getBoolean("saves_include_settings", false)) }
    // Controls are interactive only when no work is running and a data set is active; with no
    // active set there is nothing to save from.
    val interactive = !activity.busy && activity.activeSet != null
    // Back is disabled while busy.
    ScreenFrame(stringResource(R.string.saves_title), onBack = { activity.go(LauncherActivity.Screen.Data) }, backEnabled = !activity.busy) {
        SavesScreenContent(preferences, includeSettings, activity, interactive)
    }
}
