package dev.welrero.port

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.width
import kotlin.ranges.coerceIn

// Below this width the main screen stacks everything in one scrolling column.
private val NARROW = 640.dp

/** Content of the main screen, laid out narrow (one column) or wide (panel and menu side by side). */
@Composable
internal fun BoxWithConstraintsScope.MainScreenContent(set: DataSetManager.DataSet?, activity: LauncherActivity) {
    // maxWidth comes from the constraints, so the layout is chosen again whenever the available
    // width changes.
    val narrow = maxWidth < NARROW

    // Title panel with the play button; play is disabled without an active data set.
    val panel: @Composable (Modifier) -> Unit = { modifier ->
        Column(
            modifier = modifier
                .clip(RoundedCornerShape(24.dp))
                .background(GameColors.panelFill)
                .border(1.dp, GameColors.pillEdge.copy(alpha = 0.5f), RoundedCornerShape(24.dp))
                .padding(28.dp),
            verticalArrangement = Arrangement.Center
        ) {
            GameTitle()
            Spacer(Modifier.height(40.dp))
            GoldButton(
                stringResource(R.string.play),
                { activity.startGame() },
                Modifier.fillMaxWidth(),
                set != null,
                72.dp
            )
            if (set == null) {
                Spacer(Modifier.height(8.dp))
                Hint(stringResource(R.string.no_active_data_set))
            }
        }
    }

    // Menu buttons; each one gets the same modifier.
    val menu: @Composable (Modifier) -> Unit = { each ->
        MainMenuButton(stringResource(R.string.controls_hub), each) { activity.go(LauncherActivity.Screen.Controls) }
        MainMenuButton(stringResource(R.string.display_settings), each) { activity.go(LauncherActivity.Screen.Display) }
        MainMenuButton(stringResource(R.string.network_title), each) { activity.go(LauncherActivity.Screen.Network) }
        MainMenuButton(stringResource(R.string.data_settings), each) { activity.go(LauncherActivity.Screen.Data) }
        MainMenuButton(stringResource(R.string.language_label), each) { activity.go(LauncherActivity.Screen.Language) }
        MainMenuButton(stringResource(R.string.faq_title), each) { activity.go(LauncherActivity.Screen.Faq) }
        MainMenuButton(stringResource(R.string.advanced_title), each) { activity.go(LauncherActivity.Screen.Advanced) }
    }

    val credit: @Composable (String, Modifier, TextAlign) -> Unit =
        LauncherScreensLambdas.mutedCaption

    val footer: @Composable (Modifier) -> Unit = { modifier ->
        versionLabelContent(credit, activity, modifier)
    }

    val creditLine: @Composable (Modifier) -> Unit = { modifier ->
        credit("Example Studio \u00a9 2026", modifier, TextAlign.Start)
    }

    if (narrow) {
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            panel(Modifier.fillMaxWidth())
            // The column scrolls, so the buttons keep their natural heights here instead of taking
            // a weight.
            menu(Modifier.fillMaxWidth())
            Row(modifier = Modifier.fillMaxWidth().padding(top = 8.dp)) {
                // The weighted credit takes the spare width, which pushes the version text to the
                // end.
                creditLine(Modifier.weight(1f))
                footer(Modifier)
            }
        }
    } else {
        // Leaves 48dp of margin, clamped to 260..440dp; a 400dp height gives 352dp, 300dp gives
        // the 260dp floor, and 600dp gives the 440dp cap.
        val panelHeight = (maxHeight - 48.dp).coerceIn(260.dp, 440.dp)
        // Footers fill the strip below the centred row, pushed down by 24dp.
        val footerHeight = (maxHeight - panelHeight) / 2f + 24.dp
        // Converted through LocalDensity, so this half-sp horizontal shift scales with the font
        // scale.
        val nudge = with(LocalDensity.current) { 0.5.sp.toDp() }
        Box(modifier = Modifier.fillMaxSize()) {
            Row(
                modifier = Modifier.align(Alignment.Center).fillMaxWidth().height(panelHeight),
                horizontalArrangement = Arrangement.spacedBy(24.dp)
            ) {
                // A 1.25 : 1 split gives the panel 5/9 of the width left after the 24dp gap.
                panel(Modifier.weight(1.25f).fillMaxHeight())
                Column(
                    modifier = Modifier.weight(1f).fillMaxHeight(),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // The weight makes the seven buttons share the column height equally, less the
                    // 10dp gaps.
                    menu(Modifier.fillMaxWidth().weight(1f))
                }
            }
            // With the 24dp push, the box's top meets the row's bottom; at 400dp height the gap is
            // 24dp, the footer is 48dp tall, and its centre falls on the bottom edge.
            Box(
                modifier = Modifier.align(Alignment.BottomEnd).offset(nudge, 24.dp).height(footerHeight),
                contentAlignment = Alignment.CenterEnd
            ) {
                footer(Modifier)
            }
            Box(
                modifier = Modifier.align(Alignment.BottomStart).offset(y = 24.dp).height(footerHeight),
                contentAlignment = Alignment.CenterStart
            ) {
                creditLine(Modifier)
            }
        }
    }
}
