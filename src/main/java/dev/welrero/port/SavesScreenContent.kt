package dev.welrero.port

import android.content.SharedPreferences
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.background

@Composable
internal fun ColumnScope.SavesScreenContent(
    prefs: SharedPreferences,
    includeSettings: MutableState<Boolean>,
    activity: LauncherActivity,
    enabled: Boolean,
) {
    Hint(stringResource(R.string.saves_hint), Modifier.widthIn(max = 640.dp))
    Panel(Modifier.widthIn(max = 640.dp)) {
        SwitchRow(
            stringResource(R.string.saves_include_settings),
            includeSettings.value,
            {
                includeSettings.value = it
                // Stored under "saves_include_settings" so the choice survives restarts. apply()
                // writes in the background, so the state update above is what the switch shows
                // right away.
                prefs.edit().putBoolean("saves_include_settings", it).apply()
            },
        )
    }
    Row(
        Modifier.widthIn(max = 640.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Giving both buttons the same weight(1f) splits the row into equal halves.
        val buttonModifier = Modifier.weight(1f)
        MenuButton(stringResource(R.string.import_saves), { activity.launchSaveImport() }, buttonModifier, enabled)
        MenuButton(stringResource(R.string.export_saves), { activity.launchSaveExport() }, buttonModifier, enabled)
    }
    Column(
        Modifier.widthIn(max = 640.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        OperationStatus(activity)
    }
}

@Composable
internal fun LogsScreen(activity: LauncherActivity) {
    // Keyed on logsChanged and busy, so the file list is re-read when logs change or an operation
    // starts or ends, not on every recomposition.
    val files = remember(activity.logsChanged, activity.busy) { LogBundle.files(activity) }
    val developerEmailPresent = stringResource(R.string.developer_email).isNotEmpty()
    ScreenFrame(
        stringResource(R.string.logs_title),
        { activity.go(LauncherActivity.Screen.Data) },
        !activity.busy,
    ) {
        LogsScreenContent(files, activity, developerEmailPresent)
    }
}
