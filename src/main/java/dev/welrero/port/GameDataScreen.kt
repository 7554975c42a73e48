package dev.welrero.port

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size

// Game data screen body: active data set panel, import buttons and the operation status.
@Composable
internal fun ColumnScope.GameDataScreenContent(activity: LauncherActivity, set: DataSetManager.DataSet?) {
    Panel(modifier = Modifier.widthIn(max = 640.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) lets the label take the remaining width, so the button keeps its own
            // size.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                if (set != null) {
                    val full = stringResource(R.string.active_data_set, set.name)
                    // indexOf returns the first match, so if the localized template text already
                    // contains the set name earlier, that earlier span is the one highlighted.
                    val nameStart = full.indexOf(set.name)
                    // Highlight the data set name inside the formatted label
                    val text = buildAnnotatedString {
                        append(full)
                        // nameStart is -1 when the name does not appear verbatim in the formatted
                        // label; the label is then shown without highlighting.
                        if (nameStart >= 0) {
                            addStyle(
                                SpanStyle(color = GameColors.gold, fontWeight = FontWeight.Bold),
                                nameStart,
                                nameStart + set.name.length
                            )
                        }
                    }
                    Text(text, color = GameColors.silver, style = MaterialTheme.typography.titleMedium)
                } else {
                    Hint(stringResource(R.string.no_active_data_set), color = GameColors.silver)
                }
            }
            Spacer(Modifier.width(12.dp))
            // Changing sets is disabled while an operation is busy or when there are no data sets
            // to choose from.
            MenuButton(stringResource(R.string.data_change), { activity.go(LauncherActivity.Screen.DataSets) },
                enabled = !activity.busy && activity.dataSets.isNotEmpty(), height = 44.dp)
        }
    }
    Hint(stringResource(R.string.data_import_hint), Modifier.widthIn(max = 640.dp))
    Row(Modifier.widthIn(max = 640.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        // All three imports are disabled while busy, so only one operation runs from this screen
        // at a time.
        MenuButton(stringResource(R.string.import_folder), { activity.launchFolderPicker() },
            Modifier.weight(1f), enabled = !activity.busy)
        MenuButton(stringResource(R.string.import_zip), { activity.launchZipPicker() },
            Modifier.weight(1f), enabled = !activity.busy)
        MenuButton(stringResource(R.string.import_image), { activity.launchImagePicker() },
            Modifier.weight(1f), enabled = !activity.busy)
    }
    Column(Modifier.widthIn(max = 640.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        OperationStatus(activity)
    }
}
