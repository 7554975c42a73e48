/*
 * Lays out the adjustment preview pager, with its page title and dot row, and the advanced screen
 * frame that hands its body to advancedScreenContent. The pager shows bitmaps whose pixels change
 * while the list stays the same, so a counter keyed around each page forces the image to be
 * rebuilt. The dots and the pager share one PagerState, so a tap on a dot or a swipe keeps the
 * title, the page and the highlighted dot in step.
 */
package dev.welrero.port

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.width

// --- Dot pager ---------------------------------------------------------------

/** Adjustment screen body: page title, image pager and the little dots under it. */
@Composable
internal fun adjustmentScreenContent(
    titles: List<String>,
    pagerState: PagerState,
    images: List<Bitmap>,
    refresh: MutableIntState,
    scope: CoroutineScope,
    modifier: Modifier,
    narrow: Boolean
) {
    Column(
        // Narrow layouts get a fixed-height column.
        modifier = if (narrow) modifier.height(260.dp) else modifier, verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Reading currentPage here recomposes the title when the page changes; titles needs an
        // entry for every page index.
        Text(text = titles[pagerState.currentPage], style = MaterialTheme.typography.titleMedium, color = GameColors.gold, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        // weight(1f) gives the pager whatever height the title, spacer and dot row leave, for
        // example the 260dp narrow column minus those rows.
        HorizontalPager(state = pagerState, modifier = Modifier.fillMaxWidth().weight(1f)) { page ->
            key(refresh.intValue) {
                // This sits inside key(refresh.intValue): when the counter rises, the old Image is
                // dropped and a new one wraps the bitmap again, so pixels changed in place are
                // shown.
                Image(
                    bitmap = images[page].asImageBitmap(),
                    contentDescription = titles[page],
                    modifier = Modifier.fillMaxSize().clip(RoundedCornerShape(12.dp)),
                    contentScale = ContentScale.Fit
                )
            }
        }
        // Dot row under the image.
        Row(
            modifier = Modifier.padding(top = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Draws two dots, for indexes 0 and 1; the dot matching the pager's current page is
            // gold.
            repeat(2) { index ->
                val select = remember(scope, pagerState, index) {
                    { scope.launch { animateToPage(pagerState, index) }; Unit }
                }
                // The click lambda is remembered per scope, pager state and index, so each dot
                // keeps one handler that launches animateToPage in scope.
                Box(
                    Modifier
                        .size(12.dp)
                        .clip(CircleShape)
                        .background(if (pagerState.currentPage == index) GameColors.gold else GameColors.pillEdge)
                        .clickable(onClick = select)
                )
            }
        }
    }
}

// --- Advanced screen ---------------------------------------------------------

@Composable
internal fun AdvancedScreen(activity: LauncherActivity) {
    val prefs = remember { GamePreferences.get(activity) }
    // The preferences and this counter are remembered, so they survive recomposition;
    // advancedScreenContent bumps the counter on reset to rebuild its option block.
    val refresh = remember { mutableIntStateOf(0) }
    // Panels fill the width but stop at 720dp on wide screens.
    val modifier = Modifier.widthIn(max = 720.dp).fillMaxWidth()
    ScreenFrame(stringResource(R.string.advanced_title), { activity.go(LauncherActivity.Screen.Main) }) {
        // this is the frame's ColumnScope, passed on as columnScope.
        advancedScreenContent(modifier, activity, prefs, refresh, this)
    }
}
