package dev.welrero.port

import android.text.format.Formatter
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import java.io.File
import androidx.compose.foundation.layout.size

@Composable
internal fun LogsScreenContent(
    logFiles: List<File>,
    activity: LauncherActivity,
    developerEmailPresent: Boolean,
) {
    // Every block is capped at 640dp so the rows line up on wide screens.
    Hint(stringResource(R.string.logs_hint), Modifier.widthIn(max = 640.dp))
    // With no log files, the count and size string is skipped, so LogBundle.bytes is never called
    // on an empty list.
    val summary = if (logFiles.isEmpty()) {
        stringResource(R.string.logs_no_files)
    } else {
        stringResource(
            R.string.logs_files,
            logFiles.size,
            Formatter.formatShortFileSize(activity, LogBundle.bytes(logFiles)),
        )
    }
    Hint(
        summary,
        Modifier.widthIn(max = 640.dp),
        color = GameColors.gold,
    )
    Row(
        Modifier.widthIn(max = 640.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Every log action is disabled while activity.busy is set, so a second operation cannot be
        // started from this screen while one is running.
        MenuButton(
            stringResource(R.string.logs_export),
            { activity.launchLogExport() },
            Modifier.weight(1f),
            enabled = !activity.busy,
        )
        // Share and Send both call sendLogs, with false here and true there.
        MenuButton(
            stringResource(R.string.logs_share),
            { activity.sendLogs(false) },
            Modifier.weight(1f),
            enabled = !activity.busy,
        )
    }
    Row(
        Modifier.widthIn(max = 640.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Send is shown only when a developer address is set. Both buttons use weight(1f), so when
        // Send is hidden, Clear fills the whole row instead of half.
        if (developerEmailPresent) {
            MenuButton(
                stringResource(R.string.logs_send),
                { activity.sendLogs(true) },
                Modifier.weight(1f),
                enabled = !activity.busy,
            )
        }
        MenuButton(
            stringResource(R.string.logs_clear),
            { activity.confirmClearLogs() },
            Modifier.weight(1f),
            enabled = !activity.busy,
        )
    }
    Column(
        Modifier.widthIn(max = 640.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        OperationStatus(activity)
    }
}

@Composable
internal fun LauncherSettingsScreen(activity: LauncherActivity) {
    // Back returns to the Data screen and is locked while busy, like the other buttons.
    ScreenFrame(
        title = stringResource(R.string.launcher_settings_title),
        onBack = { activity.go(LauncherActivity.Screen.Data) },
        backEnabled = !activity.busy,
    ) {
        LauncherSettingsScreenContent(activity)
    }
}
