package dev.welrero.port

import android.content.SharedPreferences
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.content.edit

@Composable
fun AdjustmentScreen(activity: LauncherActivity, settings: LauncherSettings, preferences: SharedPreferences, ram: RamFile?, isPal: Boolean, pages: List<GalleryPage>) {
    // Seeded from settings only on first composition; later changes to settings do not reset these
    // values.
    val gamma = remember { mutableIntStateOf(settings.gamma) }
    val brightness = remember { mutableIntStateOf(settings.brightness) }
    val contrast = remember { mutableIntStateOf(settings.contrast) }
    val captions = pages.map { it.caption }
    val pagerState = rememberPagerState { pages.size }
    val selected = remember { mutableIntStateOf(0) }
    val scope = rememberCoroutineScope()

    // Writes all three values together, so each slider change also stores the other two as they
    // stand. edit without commit applies the write asynchronously.
    fun save() {
        preferences.edit {
            putInt(LauncherSettings.KEY_GAMMA, gamma.intValue)
            putInt(LauncherSettings.KEY_BRIGHTNESS, brightness.intValue)
            putInt(LauncherSettings.KEY_CONTRAST, contrast.intValue)
        }
    }

    ScreenFrame(
        title = stringResource(R.string.screen_adjustment),
        onBack = { activity.go(LauncherActivity.Screen.Display) },
        action = {
            QuietButton(stringResource(R.string.adjust_reset), {
                // 100 lies inside every slider range and is the lowest gamma allowed (100..250),
                // so a reset also puts gamma at its minimum.
                gamma.intValue = 100
                brightness.intValue = 100
                contrast.intValue = 100
                save()
            })
        },
        scrollable = false,
    ) {
        TwoPanes(left = { m, narrow ->
            // Narrow layouts scroll the whole screen, so only the wide pane scrolls by itself
            Column(
                modifier = if (narrow) m else m.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Hint(stringResource(R.string.adjust_hint))
                // Values are whole percentages. Gamma cannot go below 100, while brightness and
                // contrast can go down to 50.
                SliderRow(
                    stringResource(R.string.gamma_label), gamma.intValue, 100..250, { "$it%" },
                    onChange = { gamma.intValue = it; save() })
                SliderRow(
                    stringResource(R.string.brightness_label), brightness.intValue, 50..150,
                    { "$it%" }, onChange = { brightness.intValue = it; save() })
                SliderRow(
                    stringResource(R.string.contrast_label), contrast.intValue, 50..200, { "$it%" },
                    onChange = { contrast.intValue = it; save() })
            }
        }, right = { m, _ ->
            PreviewPanel(
                modifier = m, pages = pages, pagerState = pagerState, captions = captions,
                selected = selected, scope = scope)
        })
    }
}
