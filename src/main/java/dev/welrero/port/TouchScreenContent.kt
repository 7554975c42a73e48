/*
 * Builds the touch-controls settings screen from two panes placed by TwoPanes. The first pane
 * hosts a live TouchControlsOverlay preview inside an AndroidView, with buttons that open the
 * layout editor and the touch keys screen. While that preview is alive, the activity holds a
 * handle to it. The second pane edits touch preferences directly in p. Switches and sliders call
 * refresh after each change. The layout style choice refreshes the preview and reapplies the
 * activity configuration instead. The pointer mode choice only stores its value.
 */
package dev.welrero.port

import android.content.SharedPreferences
import android.widget.FrameLayout
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.runtime.key

/**
 * Touch-controls screen content. Left pane: the live layout preview plus the Edit layout and
 * Touch keys buttons. Right pane: the enable switch and the touch settings.
 */
@Composable
internal fun TouchScreenContent(activity: LauncherActivity, p: SharedPreferences, refresh: () -> Unit) {
    // In the side-by-side layout, the settings pane gets a fixed 300dp and the preview pane takes
    // the rest of the row.
    TwoPanes(300.dp, first = { m, stack ->
        // The preview takes the space the column leaves; the column gets a fixed height when the
        // panes are stacked.
        val previewModifier = (if (stack) m.height(240.dp) else m)
        Column(previewModifier, verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start) {
            AndroidView(factory = { ctx ->
                FrameLayout(ctx).also { frame ->
                    val preview = TouchControlsOverlay(activity, true)
                    // The activity keeps a handle on this preview so that touchScreenRefresh can
                    // reach it. When the view is released, the handle is cleared only if it still
                    // points at this overlay, so a newer preview that has already replaced it
                    // keeps its handle.
                    activity.touchPreview = preview
                    TouchPreviewFrame.attach(activity, frame, preview)
                }
            },
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .clip(RoundedCornerShape(20.dp))
                    .background(GameColors.Deep)
                    .border(1.dp, GameColors.PillEdge.copy(alpha = 0.5f), RoundedCornerShape(20.dp)),
                onRelease = { host ->
                    (host.getChildAt(0) as? TouchControlsOverlay)?.releaseAll()
                    if (activity.touchPreview === host.getChildAt(0)) activity.touchPreview = null
                })
            // Both buttons carry weight 1f, so they split the row width evenly under the preview.
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                MenuButton(
                    stringResource(R.string.edit_touch_layout),
                    { activity.openEditor() },
                    height = 48.dp,
                    modifier = Modifier.weight(1f),
                )
                MenuButton(
                    stringResource(R.string.touch_keys_button),
                    { activity.go(LauncherActivity.Screen.TouchKeys) },
                    height = 48.dp,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }, second = { m, stack ->
        Column(if (stack) m else m.verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start) {
            // Touch controls count as enabled when the preference has never been set.
            BooleanSetting(p, "touch_enabled", true,
                stringResource(R.string.pref_touch_enabled), null, refresh)
            Label(stringResource(R.string.touch_layout_label))
            // Array order must match the dropdown labels below: index 0, "standard", is shown as
            // right-handed and index 1, "mirrored", as left-handed. The preference stores the
            // string, not the index.
            val styleKeys = arrayOf("standard", "mirrored")
            // The selected index is read once from the stored string, which defaults to
            // "standard". After that, the local state tracks the user's choices.
            var style by remember { mutableIntStateOf(GamePreferences.indexOf(
                styleKeys, p.getString("touch_layout", "standard"))) }
            DropdownPill(
                listOf(stringResource(R.string.layout_right_handed), stringResource(R.string.layout_left_handed)),
                style, { i ->
                    style = i
                    // The order matters: apply() updates the in-memory preferences at once, so the
                    // preview refresh and applyConfig that follow already see the new layout
                    // style.
                    p.edit().putString("touch_layout", styleKeys[i]).apply()
                    touchScreenRefresh(activity)
                    activity.applyConfig()
                }, Modifier.fillMaxWidth())
            Label(stringResource(R.string.touch_pointer_label))
            // Same positional pairing as the layout style: index 0 stores "tap" and index 1 stores
            // "touchpad".
            val pointerKeys = arrayOf("tap", "touchpad")
            var pointer by remember { mutableIntStateOf(GamePreferences.indexOf(
                pointerKeys, p.getString("touch_pointer", "tap"))) }
            DropdownPill(
                listOf(stringResource(R.string.touch_pointer_tap), stringResource(R.string.touch_pointer_touchpad)),
                pointer, { i ->
                    pointer = i
                    // Unlike the other settings, changing the pointer mode only saves the value;
                    // it neither calls refresh nor refreshes the preview.
                    p.edit().putString("touch_pointer", pointerKeys[i]).apply()
                }, Modifier.fillMaxWidth())
            Hint(stringResource(R.string.touch_pointer_note))
            // Default 65 in 20..100, shown with a percent sign: a value of 65 reads "65%".
            IntSetting(p, "touch_opacity", 65, 20..100, stringResource(R.string.opacity_label),
                { "$it%" }, onChanged = refresh)
            IntSetting(p, "touch_size", 100, 70..115, stringResource(R.string.size_label),
                { "$it%" }, onChanged = refresh)
            // Edge spacing runs from 0 to 32 and is shown with a "dp" suffix, for example "12 dp".
            IntSetting(p, "touch_edge_spacing", 0, 0..32, stringResource(R.string.touch_edge_label),
                { "$it dp" }, onChanged = refresh)
            BooleanSetting(p, "touch_auto_hide", false, stringResource(R.string.touch_dim_label),
                stringResource(R.string.touch_dim_note), refresh)
            // The format string is fetched here because stringResource needs a composable context,
            // and the label lambda below is a plain function.
            val autoHideFormat = stringResource(R.string.auto_hide_delay)
            // Text and format are empty here because the label builds the whole caption: with the
            // default of 4, the caption is the delay format filled with 4, formatted in the
            // default locale.
            IntSetting(p, "touch_hide_seconds", 4, 1..30, "", { "" },
                { secs -> String.format(autoHideFormat, secs) }, onChanged = refresh)
        }
    })
}
