/*
 * Lays out two composable panes side by side or stacked, depending on the available width, and
 * provides a switch setting backed by a boolean preference. TwoPanes measures its space with
 * BoxWithConstraints. Below NARROW it stacks the panes in a column that may scroll. Otherwise it
 * places them in a row: the first pane takes the remaining width, and the second takes a fixed
 * width or an equal share. Each pane receives the modifier to apply and a flag telling whether it
 * is stacked. BooleanSetting remembers the stored value, writes every change back and then calls
 * changed.
 */
package dev.welrero.port

import android.content.SharedPreferences
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.key

// Below this width the two panes are stacked vertically.
private val NARROW = 640.dp

@Composable
internal fun TwoPanes(
    secondWidth: Dp? = null,
    scrollNarrow: Boolean = true,
    first: @Composable (Modifier, Boolean) -> Unit,
    second: @Composable (Modifier, Boolean) -> Unit,
) {
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        // Filling and scrolling are applied only when the parent bounds the height. Inside an
        // unbounded parent, such as another vertical scroll, the layout just wraps its content.
        val boundedHeight = constraints.hasBoundedHeight
        // The comparison is strict: a width of 600dp stacks the panes, while exactly 640dp places
        // them side by side.
        if (maxWidth < NARROW) {
            Column(
                modifier = if (scrollNarrow && boundedHeight) {
                    Modifier.fillMaxSize().verticalScroll(rememberScrollState())
                } else {
                    Modifier.fillMaxWidth()
                },
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                first(Modifier.fillMaxWidth(), true)
                second(Modifier.fillMaxWidth(), true)
            }
        } else {
            Row(
                modifier = if (boundedHeight) Modifier.fillMaxSize() else Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(20.dp),
            ) {
                val height = if (boundedHeight) Modifier.fillMaxHeight() else Modifier
                // With secondWidth 300dp in an 800dp row, the first pane gets 800 - 20 spacing -
                // 300 = 480dp. Without secondWidth, the two panes split the row equally.
                first(Modifier.weight(1f).then(height), false)
                second(
                    (if (secondWidth != null) Modifier.width(secondWidth) else Modifier.weight(1f)).then(height),
                    false,
                )
            }
        }
    }
}

@Composable
internal fun BooleanSetting(
    preferences: SharedPreferences, key: String, default: Boolean,
    text: String, note: String?,
    changed: () -> Unit,
) {
    val state = remember { mutableStateOf(preferences.getBoolean(key, default)) }
    val checked = state.value
    // Unlike IntSetting, every call writes the preference and calls changed, even when the value
    // has not changed.
    val change = remember(preferences, key, changed) {
        { value: Boolean ->
            state.value = value
            preferences.edit().putBoolean(key, value).apply()
            changed()
        }
    }
    SwitchRow(text, checked, change, note)
}
