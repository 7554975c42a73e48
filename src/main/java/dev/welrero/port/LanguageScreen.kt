/*
 * Holds shared main-menu pieces and the language and data settings screens. The shared pieces are
 * the version label slot, a fixed-height menu button and an auto-sized title. The language screen
 * lists names from one resource array and maps the choice to the tag at the same index in another.
 * It then stores that tag and recreates the activity.
 */
package dev.welrero.port

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width

/**
 * Caps the language panel's width.
 */
private val MENU_WIDTH = 440.dp

/** Main-menu version label, rendered through the given text slot and aligned to the end. */
@Composable
internal fun versionLabelContent(
    text: @Composable (String, Modifier, TextAlign) -> Unit,
    activity: LauncherActivity,
    modifier: Modifier,
) = text(activity.versionLabel(), modifier, TextAlign.End)

/**
 * A MenuButton fixed at 44dp high, full width unless another modifier is passed.
 */
@Composable
internal fun MainMenuButton(text: String, modifier: Modifier = Modifier.fillMaxWidth(), onClick: () -> Unit) =
    MenuButton(text = text, onClick = onClick, modifier = modifier, height = 44.dp)

/** Spaced, auto-shrinking two-line "NEED FOR SPEED III HOT PURSUIT" title. */
@Composable
internal fun GameTitle() = BasicText(
    "NEED FOR SPEED III\nHOT PURSUIT",
    Modifier.fillMaxWidth(),
    TextStyle(
        color = GameColors.Silver,
        fontWeight = FontWeight.Black,
        letterSpacing = 0.5.sp,
        textAlign = TextAlign.Center,
    ),
    maxLines = 2,
    autoSize = TextAutoSize.StepBased(minFontSize = 16.sp, maxFontSize = 46.sp),
)

@Composable
internal fun LanguageScreen(activity: LauncherActivity) {
    // values[i] are the locale tags stored under "ui_language", names[i] the labels shown for them.
    // The active choice is the index of the stored tag; unknown tags fall back to the first entry.
    val prefs = remember { GamePreferences.get(activity) }
    val values = remember { activity.resources.getStringArray(R.array.language_tags) }
    val names = remember { activity.resources.getStringArray(R.array.language_names) }
    // Read on each composition, defaulting to "system" when no tag is stored.
    val current = prefs.getString("ui_language", "system")
    ScreenFrame(stringResource(R.string.language_label), onBack = { activity.go(LauncherActivity.Screen.Main) }) {
        Hint(stringResource(R.string.language_note))
        Panel(modifier = Modifier.widthIn(max = MENU_WIDTH)) {
            // onSelect indexes values with the position in names, so the two arrays pair up by
            // index.
            ChoiceList(
                labels = names.toList(),
                selectedIndex = values.indexOf(current).coerceAtLeast(0),
                onSelect = { i ->
                    if (values[i] != current) {
                        // commit writes before returning, so the new tag is stored by the time
                        // recreate rebuilds the activity. Picking the current entry does nothing.
                        prefs.edit().putString("ui_language", values[i]).commit()
                        activity.recreate()
                    }
                },
            )
        }
    }
}

@Composable
internal fun DataScreen(activity: LauncherActivity) {
    ScreenFrame(stringResource(R.string.data_settings), onBack = { activity.go(LauncherActivity.Screen.Main) }) {
        // Hands the frame's column scope on to dataScreenContent.
        dataScreenContent(activity, this)
    }
}
