/*
 * Builds the controls help and FAQ screens from string resources. helpText joins the given
 * sections and turns their bold and italic spans into Compose styles. For the FAQ, each character
 * found in CONTROL_ICONS is then replaced by an inline icon keyed by that character. Both texts
 * are built once per screen.
 */
package dev.welrero.port

import android.content.Context
import android.graphics.Typeface
import android.text.Spanned
import android.text.style.StyleSpan
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width

// The controls help and FAQ screens, plus the helpers that build their rich text.
@Composable
internal fun ControlsHelpScreen(activity: LauncherActivity) {
    val text = remember { helpText(activity, CONTROLS_HELP_SECTIONS) }
    // Back returns to the gamepads screen, which is where this help is opened from.
    ScreenFrame(title = stringResource(R.string.controls_help_title), onBack = remember(activity) {
        {
            activity.go(LauncherActivity.Screen.Gamepads)
        }
    }) {
        Panel {
            Text(text, color = GameColors.Silver, lineHeight = 24.sp, style = MaterialTheme.typography.bodyLarge)
        }
    }
}

@Composable
internal fun FaqScreen(activity: LauncherActivity) {
    val text = remember { withControlIcons(helpText(activity, FAQ_SECTIONS)) }
    // Keys are the character as a string, the same ids withControlIcons writes, so Text can match
    // each placeholder. Each icon fills a square 1.4em placeholder centred on the line.
    val icons = CONTROL_ICONS.map { (char, id) ->
        char.toString() to InlineTextContent(
            Placeholder(width = 1.4.em, height = 1.4.em, placeholderVerticalAlign = PlaceholderVerticalAlign.Center)
        ) {
            Icon(
                painterResource(id), null, modifier = Modifier.fillMaxSize(),
                tint = GameColors.Gold
            )
        }
    }.toMap()
    ScreenFrame(title = stringResource(R.string.faq_title), onBack = remember(activity) {
        {
            activity.go(LauncherActivity.Screen.Main)
        }
    }) {
        Panel {
            Text(
                text,
                color = GameColors.Silver,
                lineHeight = 24.sp,
                inlineContent = icons,
                style = MaterialTheme.typography.bodyLarge
            )
        }
    }
}

/**
 * A blank line goes between sections and none before the first; getText keeps the resource's
 * styling spans.
 */
private fun helpText(context: Context, sections: IntArray): AnnotatedString = buildAnnotatedString {
    sections.forEachIndexed { index, res ->
        if (index > 0) append("\n\n")
        appendSpanned(context.getText(res))
    }
}

private fun AnnotatedString.Builder.appendSpanned(text: CharSequence) {
    // start is the builder's length before this section, and span offsets count from the section's
    // own start. For example, a bold span at 3..8 after 120 earlier characters is styled at
    // 123..128.
    val start = length
    append(text.toString())
    if (text is Spanned) {
        // Only StyleSpan is read, and only its three styles are mapped; other spans are dropped,
        // since the text is appended as a plain string.
        for (span in text.getSpans(0, text.length, StyleSpan::class.java)) {
            when (span.style) {
                Typeface.BOLD ->
                    addStyle(
                        SpanStyle(color = GameColors.Gold, fontWeight = FontWeight.Bold),
                        text.getSpanStart(span) + start, text.getSpanEnd(span) + start
                    )

                Typeface.ITALIC ->
                    addStyle(
                        SpanStyle(fontStyle = FontStyle.Italic),
                        text.getSpanStart(span) + start, text.getSpanEnd(span) + start
                    )

                Typeface.BOLD_ITALIC ->
                    addStyle(
                        SpanStyle(fontWeight = FontWeight.Bold, fontStyle = FontStyle.Italic),
                        text.getSpanStart(span) + start, text.getSpanEnd(span) + start
                    )
            }
        }
    }
}

private fun withControlIcons(text: AnnotatedString): AnnotatedString = buildAnnotatedString {
    var copied = 0
    // copied is the first index not yet appended. For "Go X" with X an icon key, "Go " is copied,
    // the icon goes in for index 3, and copied becomes 4.
    text.forEachIndexed { index, char ->
        if (char in CONTROL_ICONS) {
            // subSequence of an AnnotatedString keeps the styles inside that range, so bold and
            // italic survive around the icons.
            append(text.subSequence(copied, index))
            appendInlineContent(char.toString(), char.toString())
            copied = index + 1
        }
    }
    // Appends the tail after the last icon, or the whole text when no icon character was found.
    append(text.subSequence(copied, text.length))
}
