package dev.welrero.port

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.text.Spanned
import android.text.format.Formatter
import android.text.style.StyleSpan
import android.widget.FrameLayout
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.integerArrayResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import dev.welrero.port.LauncherActivity.Dialog
import dev.welrero.port.LauncherActivity.Screen
import java.io.File
import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.SocketException
import kotlin.collections.iterator
import kotlin.ranges.IntRange
import kotlin.ranges.coerceIn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private val AUTHOR = "Jane Example © 2026"

/**
 * Caps the panel width so the choice list stays narrow on wide screens.
 * Narrower cap than the 640 dp settings layout. Used for the controls menu column.
 */
private val MENU_WIDTH = 440.dp
// Below this width the main screen stacks everything in one scrolling column.
private val NARROW = 640.dp

/** Sections of the controls help screen. */
private val CONTROLS_HELP_SECTIONS = intArrayOf(
    R.string.help_split_setup,
    R.string.help_split_write,
    R.string.help_split_race,
    R.string.help_split_driving,
    R.string.help_split_digital,
    R.string.help_split_notes,
)

/** Sections of the FAQ screen. */
private val FAQ_SECTIONS = intArrayOf(
    R.string.faq_layout_modes,
    R.string.faq_mouse,
    R.string.faq_size,
    R.string.faq_edges,
    R.string.faq_hiding,
    R.string.faq_vibration,
    R.string.faq_mapping,
    R.string.faq_lights,
    R.string.faq_screen_data,
)

/** Drawables shown in place of these characters in help text. */
private val CONTROL_ICONS = mapOf(
    '✓' to R.drawable.ic_faq_confirm,
    '←' to R.drawable.ic_faq_back,
    '↻' to R.drawable.ic_faq_reset,
    '☼' to R.drawable.ic_faq_lights,
)

@Composable
fun LauncherScreens(a: LauncherActivity) {
    // Each screen change slides the new screen in from a tenth of its width and fades it in over
    // 260 ms, while the old one slides a tenth the other way and fades out over 200 ms. On a 1080
    // px wide screen, going deeper enters at +108 px and exits toward −108 px.
    AnimatedContent(
        targetState = a.screen,
        transitionSpec = {
            // Lateral slide between menu layers: deeper layers enter from the
            // right, going back enters from the left.
            val forward = screenDepth(targetState) >= screenDepth(initialState)
            (slideInHorizontally(tween(260)) { full -> if (forward) full / 10 else -full / 10 } +
                fadeIn(tween(260))) togetherWith
                (slideOutHorizontally(tween(200)) { full -> if (forward) -full / 10 else full / 10 } +
                    fadeOut(tween(200)))
        },
        label = "screen",
    ) { screen ->
        Screen(a, screen)
    }
    // Drawn after the animated screens so the dialog overlays whichever screen is showing,
    // including mid-transition. When dialog is null, nothing is added.
    a.dialog?.let { DialogFor(a, it) }
}

/** Layer depth for the directional menu transition. */
private fun screenDepth(screen: Screen): Int = when (screen) {
    // Equal depths count as forward, so moving between siblings always slides in from the right.
    // Screens not listed here (such as ForceFeedback, Adjustment, GameData, Saves and Advanced)
    // fall to depth 2.
    Screen.Main -> 0
    Screen.Controls, Screen.Display, Screen.Data, Screen.Language, Screen.Faq, Screen.Network -> 1
    Screen.LauncherSettings, Screen.Gamepads, Screen.Touch, Screen.Logs -> 2
    Screen.TouchKeys, Screen.GamepadButtons, Screen.ControlsHelp, Screen.DataSets, Screen.Editor -> 3
    else -> 2
}

@Composable
private fun Screen(activity: LauncherActivity, screen: Screen) {
    when (screen) {
        Screen.Main -> MainScreen(activity)
        Screen.LauncherSettings -> LauncherSettingsScreen(activity)
        Screen.Controls -> ControlsScreen(activity)
        Screen.ForceFeedback -> ForceFeedbackScreen(activity)
        Screen.Gamepads -> GamepadsScreen(activity)
        Screen.Touch -> TouchScreen(activity)
        Screen.TouchKeys -> TouchKeysScreen(activity)
        Screen.GamepadButtons -> GamepadButtonsScreen(activity)
        Screen.ControlsHelp -> ControlsHelpScreen(activity)
        Screen.Display -> DisplayScreen(activity)
        Screen.Adjustment -> AdjustmentScreen(activity)
        Screen.Data -> DataScreen(activity)
        Screen.GameData -> GameDataScreen(activity)
        Screen.DataSets -> DataSetsScreen(activity)
        Screen.Editor -> Unit  // no content of its own here
        Screen.Language -> LanguageScreen(activity)
        Screen.Faq -> FaqScreen(activity)
        Screen.Network -> NetworkScreen(activity)
        Screen.Saves -> SavesScreen(activity)
        Screen.Logs -> LogsScreen(activity)
        Screen.Advanced -> AdvancedScreen(activity)
    }
}

@Composable
private fun DialogFor(activity: LauncherActivity, spec: Dialog) {
    // Back or outside taps clear the dialog first, then run onClose.
    val dismiss: () -> Unit = {
        activity.dialog = null
        spec.onClose?.invoke()
    }
    // Confirm runs onConfirm, or onClose when there is none, before clearing the dialog. This is
    // the reverse of the order used by dismiss.
    AlertDialog(
        onDismissRequest = dismiss,
        confirmButton = {
            TextButton(onClick = {
                (spec.onConfirm ?: spec.onClose)?.invoke()
                activity.dialog = null
            }) { Text(spec.confirm) }
        },
        // Only dialogs with a confirm action get a Cancel button.
        dismissButton = if (spec.onConfirm != null) {
            { TextButton(onClick = dismiss, content = `ComposableSingletons$LauncherScreensKt`.`lambda$1104342272`) }
        } else null,
        title = {
            spec.title?.let { Text(it, fontWeight = FontWeight.Bold, fontSize = 18.sp) }
        },
        text = { Text(spec.text, fontSize = 14.sp) },
        containerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
    )
}

/**
 * Both callbacks are optional; a null one is skipped, and onClose always runs after onConfirm.
 */
@Composable
private fun confirmButton(activity: LauncherActivity, dialog: LauncherActivity.Dialog) {
    // Closes the dialog first, then runs its confirm and close callbacks.
    TextButton(onClick = {
        activity.dialog = null
        dialog.onConfirm?.invoke()
        dialog.onClose?.invoke()
    }) {
        Text(dialog.confirm, color = GameColors.gold, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun dismissButton(onClick: () -> Unit) {
    TextButton(onClick = onClick) { Text("Cancel") }
}

@Composable
private fun dialogTitle(dialog: LauncherActivity.Dialog) {
    Text(dialog.title, color = GameColors.gold, fontWeight = FontWeight.Black)
}

@Composable
private fun dialogMessage(dialog: LauncherActivity.Dialog) {
    // Scrolls so a message taller than the dialog stays readable; rememberScrollState keeps the
    // offset across recompositions.
    Text(
        dialog.text,
        modifier = Modifier.verticalScroll(rememberScrollState()),
        color = GameColors.silver
    )
}

@Composable
private fun MainScreen(activity: LauncherActivity) {
    val set = activity.activeSet
    // The 24dp padding is added inside the window insets, so content never starts under a system
    // bar.
    BoxWithConstraints(
        Modifier.fillMaxSize().windowInsetsPadding(LauncherInsets).padding(24.dp)
    ) {
        MainScreenContent(set, activity)
    }
}

/** Content of the main screen, laid out narrow (one column) or wide (panel and menu side by side). */
@Composable
private fun BoxWithConstraintsScope.MainScreenContent(set: DataSetManager.DataSet?, activity: LauncherActivity) {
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
        `ComposableSingletons$LauncherScreensKt`.`lambda$-750694956`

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

/** Main-menu version label, rendered through the given text slot and aligned to the end. */
@Composable
private fun versionLabelContent(
    text: @Composable (String, Modifier, TextAlign) -> Unit,
    activity: LauncherActivity,
    modifier: Modifier,
) = text(activity.versionLabel(), modifier, TextAlign.End)

@Composable
private fun MainMenuButton(text: String, modifier: Modifier = Modifier.fillMaxWidth(), onClick: () -> Unit) =
    MenuButton(text = text, onClick = onClick, modifier = modifier, height = 44.dp)

/** Spaced, auto-shrinking two-line "NEED FOR SPEED III HOT PURSUIT" title. */
@Composable
private fun GameTitle() = BasicText(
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
private fun LanguageScreen(activity: LauncherActivity) {
    // values[i] are the locale tags stored under "ui_language", names[i] the labels shown for them.
    // The active choice is the index of the stored tag; unknown tags fall back to the first entry.
    val prefs = remember { GamePreferences.get(activity) }
    // Both arrays must have the same length and order, because a label index from ChoiceList is
    // used to index values.
    val values = remember { activity.resources.getStringArray(R.array.language_tags) }
    val names = remember { activity.resources.getStringArray(R.array.language_names) }
    // An unset preference reads as "system"; if that tag is not in values, the first entry is
    // shown as selected.
    val current = prefs.getString("ui_language", "system")
    val s = stringResource(R.string.language_label)
    fun back() = activity.go(LauncherActivity.Screen.Main)
    ScreenFrame(s, onBack = { back() }) {
        Hint(stringResource(R.string.language_note))
        Panel(modifier = Modifier.widthIn(max = MENU_WIDTH)) {
            ChoiceList(
                labels = names.toList(),
                selectedIndex = values.indexOf(current).coerceAtLeast(0),
                onSelect = { i ->
                    if (values[i] != current) {
                        // commit() finishes the write before recreate(), so the restarted activity
                        // reads the new tag rather than the old one.
                        prefs.edit().putString("ui_language", values[i]).commit()
                        activity.recreate()
                    }
                },
            )
        }
    }
}

@Composable
private fun DataScreen(activity: LauncherActivity) {
    val s = stringResource(R.string.data_settings)
    fun back() = activity.go(LauncherActivity.Screen.Main)
    ScreenFrame(s, onBack = { back() }) { dataScreenLambda1(activity, this) }
}

@Composable
internal fun dataScreenLambda1(activity: LauncherActivity, scope: ColumnScope) {
    with(scope) {
        Column(
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.widthIn(max = MENU_WIDTH),
        ) {
            MainMenuButton(stringResource(R.string.game_data_title)) { activity.go(LauncherActivity.Screen.GameData) }
            MainMenuButton(stringResource(R.string.saves_title)) { activity.go(LauncherActivity.Screen.Saves) }
            MainMenuButton(stringResource(R.string.launcher_settings_title)) {
                activity.go(LauncherActivity.Screen.LauncherSettings)
            }
            MainMenuButton(stringResource(R.string.logs_title)) { activity.go(LauncherActivity.Screen.Logs) }
        }
    }
}

@Composable
private fun OperationStatus(activity: LauncherActivity) {
    if (activity.busy) {
        // A negative percent means the progress is unknown: show an indeterminate bar.
        if (activity.importPercent < 0) {
            LinearProgressIndicator(
                modifier = Modifier.fillMaxWidth(), color = GameColors.gold, trackColor = GameColors.pill,
            )
        } else {
            // The indicator takes a fraction from 0 to 1, so a percent of 37 becomes 0.37.
            LinearProgressIndicator(
                progress = { activity.importPercent / 100f }, modifier = Modifier.fillMaxWidth(),
                color = GameColors.gold, trackColor = GameColors.pill,
            )
        }
    }
    // The status text stays visible after the operation ends, so a final message remains when the
    // bar is gone.
    if (activity.status.isNotEmpty()) {
        // Blue marks a message about work still running; gold marks a finished result.
        Hint(activity.status, color = if (activity.busy) GameColors.menuBlue else GameColors.gold)
    }
}

// ---- Game Data sub-screen --------------------------------------------------

@Composable
private fun GameDataScreen(activity: LauncherActivity) {
    val active = activity.activeSet
    ScreenFrame(title = stringResource(R.string.game_data_title),
        onBack = { activity.go(LauncherActivity.Screen.Data) }, backEnabled = !activity.busy) {
        GameDataScreenContent(activity, active)
    }
}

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

@Composable
private fun DataSetsScreen(activity: LauncherActivity) {
    ScreenFrame(stringResource(R.string.game_data_title), onBack = { activity.go(LauncherActivity.Screen.GameData) }) {
        activity.dataSets.forEach { set ->
            Panel(modifier = Modifier.widthIn(max = 640.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        set.name,
                        modifier = Modifier.weight(1f),
                        color = if (set.active) GameColors.gold else GameColors.silver,
                        fontWeight = if (set.active) FontWeight.Bold else FontWeight.Normal,
                        style = MaterialTheme.typography.titleMedium
                    )
                    // The active set shows a label instead of a switch button, so a set cannot be
                    // switched to itself.
                    if (set.active) {
                        // The active suffix is shown without its surrounding parentheses
                        Text(stringResource(R.string.data_set_active_suffix).trim().trim('(', ')'), color = GameColors.gold, style = MaterialTheme.typography.labelLarge)
                    } else {
                        MenuButton(stringResource(R.string.switch_data), { activity.switchDataSet(set) }, height = 40.dp)
                    }
                    // Delete is offered for every set, including the active one, and always goes
                    // through a confirmation step.
                    QuietButton(stringResource(R.string.delete), { activity.confirmDelete(set) })
                }
            }
        }
    }
}

@Composable
private fun SavesScreen(activity: LauncherActivity) {
    val preferences = remember { GamePreferences.get(activity) }
    // The checkbox starts from the stored "saves_include_settings" value, false if unset. It is
    // read once and kept in local state afterwards.
    val includeSettings = remember { mutableStateOf(preferences.getBoolean("saves_include_settings", false)) }
    // Controls are interactive only when no work is running and a data set is active; with no
    // active set there is nothing to save from.
    val interactive = !activity.busy && activity.activeSet != null
    // Back is disabled while busy.
    ScreenFrame(stringResource(R.string.saves_title), onBack = { activity.go(LauncherActivity.Screen.Data) }, backEnabled = !activity.busy) {
        SavesScreenContent(preferences, includeSettings, activity, interactive)
    }
}

@Composable
private fun ColumnScope.SavesScreenContent(
    prefs: SharedPreferences,
    includeSettings: MutableState<Boolean>,
    activity: LauncherActivity,
    compact: Boolean,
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
        MenuButton(stringResource(R.string.import_saves), { activity.launchSaveImport() }, buttonModifier, compact)
        MenuButton(stringResource(R.string.export_saves), { activity.launchSaveExport() }, buttonModifier, compact)
    }
    Column(
        Modifier.widthIn(max = 640.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        OperationStatus(activity)
    }
}

@Composable
private fun LogsScreen(activity: LauncherActivity) {
    // Keyed on logsChanged and busy, so the file list is re-read when logs change or an operation
    // starts or ends, not on every recomposition.
    val files = remember(activity.logsChanged, activity.busy) { LogBundle.files(activity) }
    val developerEmailPresent = stringResource(R.string.developer_email).isNotEmpty()
    ScreenFrame(
        stringResource(R.string.logs_title),
        { activity.go(LauncherActivity.Screen.Data) },
        !activity.busy,
    ) {
        LogsScreen(activity, files, developerEmailPresent)
    }
}

@Composable
internal fun LogsScreen(
    activity: LauncherActivity,
    logFiles: List<File>,
    debugControls: Boolean,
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
        // Share and the debug-only Send both call sendLogs, with false here and true there.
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
        // Send is shown only with debug controls. Both buttons use weight(1f), so when Send is
        // hidden, Clear fills the whole row instead of half.
        if (debugControls) {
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
private fun LauncherSettingsScreen(activity: LauncherActivity) {
    // Back returns to the Data screen and is locked while busy, like the other buttons.
    ScreenFrame(
        title = stringResource(R.string.launcher_settings_title),
        onBack = { activity.go(LauncherActivity.Screen.Data) },
        backEnabled = !activity.busy,
    ) {
        LauncherSettingsScreenContent(activity)
    }
}

@Composable
fun ColumnScope.LauncherSettingsScreenContent(activity: LauncherActivity) {
    Hint(stringResource(R.string.launcher_settings_hint), Modifier.widthIn(max = 640.dp))

    Row(
        modifier = Modifier.widthIn(max = 640.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Equal weights split the row evenly between import and export. Both buttons stay disabled
        // while activity.busy is true, so neither can be started again until that flag clears.
        MenuButton(
            text = stringResource(R.string.import_launcher),
            onClick = { activity.launchLauncherImport() },
            modifier = Modifier.weight(1f),
            enabled = !activity.busy,
        )
        MenuButton(
            text = stringResource(R.string.export_launcher),
            onClick = { activity.launchLauncherExport() },
            modifier = Modifier.weight(1f),
            enabled = !activity.busy,
        )
    }
    Column(
        modifier = Modifier.widthIn(max = 640.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        OperationStatus(activity)
    }
}

@Composable
private fun ControlsScreen(activity: LauncherActivity) {
    // Back always returns to the main screen. Each button below opens one controls sub-screen.
    ScreenFrame(
        stringResource(R.string.controls_hub),
        onBack = { activity.go(LauncherActivity.Screen.Main) },
    ) {
        Column(
            modifier = Modifier.widthIn(max = MENU_WIDTH),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            MainMenuButton(stringResource(R.string.controls_touch)) {
                activity.go(LauncherActivity.Screen.Touch)
            }
            MainMenuButton(stringResource(R.string.controls_gamepad)) {
                activity.go(LauncherActivity.Screen.Gamepads)
            }
            MainMenuButton(stringResource(R.string.controls_force_feedback)) {
                activity.go(LauncherActivity.Screen.ForceFeedback)
            }
        }
    }
}

@Composable
private fun ForceFeedbackScreen(activity: LauncherActivity) {
    // Remembered so the preferences are fetched once, not on every recomposition.
    val prefs = remember { GamePreferences.get(activity) }
    val outputs = GamePreferences.FORCE_FEEDBACK_OUTPUTS
    // The saved output string is mapped back to its index in outputs, which also picks the note
    // below.
    var forceFeedback by remember { mutableIntStateOf(GamePreferences.indexOf(outputs, GamePreferences.forceFeedback(prefs))) }
    ScreenFrame(stringResource(R.string.controls_force_feedback), { activity.go(LauncherActivity.Screen.Controls) }) {
        Hint(stringResource(R.string.force_feedback_hint), Modifier.widthIn(max = 640.dp))
        Panel(Modifier.widthIn(max = 640.dp)) {
            // Labels must stay in the same order as FORCE_FEEDBACK_OUTPUTS, because the chosen
            // index is saved as outputs[it]. Each selection updates the state and saves the
            // setting straight away.
            SegmentedChoice(
                labels = listOf(stringResource(R.string.force_feedback_off), stringResource(R.string.force_feedback_phone), stringResource(R.string.force_feedback_gamepad)),
                selectedIndex = forceFeedback,
                onSelect = { forceFeedback = it; GamePreferences.setForceFeedback(prefs, outputs[it]) }
            )
            // Any output other than "phone" or "gamepad" shows the off note.
            Hint(stringResource(when (outputs[forceFeedback]) {
                "phone" -> R.string.force_feedback_phone_note
                "gamepad" -> R.string.force_feedback_gamepad_note
                else -> R.string.force_feedback_off_note
            }))
        }
    }
}

@Composable
private fun TouchScreen(activity: LauncherActivity) {
    val prefs = remember { GamePreferences.get(activity) }
    ScreenFrame(stringResource(R.string.touch_settings), { activity.go(LauncherActivity.Screen.Controls) }, scrollable = false) {
        TouchScreenContent(activity, prefs) { touchScreenRefresh(activity) }
    }
}

private fun touchScreenRefresh(activity: LauncherActivity) {
    // Does nothing when no touch preview is attached.
    activity.touchPreview?.refreshSettings()
}

/**
 * Touch-controls screen content. Left pane: the live layout preview plus the Edit layout and
 * Touch keys buttons. Right pane: the enable switch and the touch settings.
 */
@Composable
private fun TouchScreenContent(activity: LauncherActivity, p: SharedPreferences, refresh: () -> Unit) {
    TwoPanes(300.dp, first = { m, stack ->
        // The preview takes the space the column leaves; the column gets a fixed height when the
        // panes are stacked.
        val previewModifier = (if (stack) m.height(240.dp) else m)
        Column(previewModifier, verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start) {
            // The factory builds the overlay once per view. On release, any touches still held on
            // the preview are let go before the view is dropped.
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
            BooleanSetting(p, "touch_enabled", true,
                stringResource(R.string.pref_touch_enabled), null, refresh)
            Label(stringResource(R.string.touch_layout_label))
            val styleKeys = arrayOf("standard", "mirrored")
            // The index is taken from the stored key once and kept in Compose state. styleKeys
            // must stay in the same order as the dropdown labels: index 0 is "standard"
            // (right-handed) and index 1 is "mirrored" (left-handed).
            var style by remember { mutableIntStateOf(GamePreferences.indexOf(
                styleKeys, p.getString("touch_layout", "standard"))) }
            DropdownPill(
                listOf(stringResource(R.string.layout_right_handed), stringResource(R.string.layout_left_handed)),
                style, { i ->
                    style = i
                    // Storing the choice comes first because apply() updates the in-memory
                    // preferences at once, so the preview refresh and applyConfig that follow read
                    // the new layout.
                    p.edit().putString("touch_layout", styleKeys[i]).apply()
                    touchScreenRefresh(activity)
                    activity.applyConfig()
                }, Modifier.fillMaxWidth())
            Label(stringResource(R.string.touch_pointer_label))
            val pointerKeys = arrayOf("tap", "touchpad")
            // pointerKeys must line up with the dropdown labels in the same way: index 0 is "tap"
            // and index 1 is "touchpad".
            var pointer by remember { mutableIntStateOf(GamePreferences.indexOf(
                pointerKeys, p.getString("touch_pointer", "tap"))) }
            DropdownPill(
                listOf(stringResource(R.string.touch_pointer_tap), stringResource(R.string.touch_pointer_touchpad)),
                pointer, { i ->
                    pointer = i
                    p.edit().putString("touch_pointer", pointerKeys[i]).apply()
                }, Modifier.fillMaxWidth())
            Hint(stringResource(R.string.touch_pointer_note))
            IntSetting(p, "touch_opacity", 65, 20..100, stringResource(R.string.opacity_label),
                { "$it%" }, onChanged = refresh)
            IntSetting(p, "touch_size", 100, 70..115, stringResource(R.string.size_label),
                { "$it%" }, onChanged = refresh)
            IntSetting(p, "touch_edge_spacing", 0, 0..32, stringResource(R.string.touch_edge_label),
                { "$it dp" }, onChanged = refresh)
            BooleanSetting(p, "touch_auto_hide", false, stringResource(R.string.touch_dim_label),
                stringResource(R.string.touch_dim_note), refresh)
            val autoHideFormat = stringResource(R.string.auto_hide_delay)
            // The plain label and value text are left empty because the delay string is built from
            // the value itself. For example, 4 seconds gives String.format(autoHideFormat, 4).
            IntSetting(p, "touch_hide_seconds", 4, 1..30, "", { "" },
                { secs -> String.format(autoHideFormat, secs) }, onChanged = refresh)
        }
    })
}

@Composable
private fun TwoPanes(
    secondWidth: Dp? = null,
    scrollNarrow: Boolean = true,
    first: @Composable (Modifier, Boolean) -> Unit,
    second: @Composable (Modifier, Boolean) -> Unit,
) {
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        // verticalScroll throws when measured with an infinite maximum height, so scrolling and
        // fillMaxSize are used only when the parent bounds the height.
        val boundedHeight = constraints.hasBoundedHeight
        // Below this width the two panes are stacked vertically.
        if (maxWidth < NARROW) {
            Column(
                modifier = if (scrollNarrow && boundedHeight) {
                    Modifier.fillMaxSize().verticalScroll(rememberScrollState())
                } else {
                    Modifier.fillMaxWidth()
                },
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // The Boolean tells each pane whether it is in the stacked (narrow) layout.
                first(Modifier.fillMaxWidth(), true)
                second(Modifier.fillMaxWidth(), true)
            }
        } else {
            Row(
                modifier = if (boundedHeight) Modifier.fillMaxSize() else Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(20.dp),
            ) {
                val height = if (boundedHeight) Modifier.fillMaxHeight() else Modifier
                first(Modifier.weight(1f).then(height), false)
                // A fixed secondWidth leaves the first pane's weight to take all remaining width;
                // otherwise the panes split it evenly.
                second(
                    (if (secondWidth != null) Modifier.width(secondWidth) else Modifier.weight(1f)).then(height),
                    false,
                )
            }
        }
    }
}

@Composable
private fun BooleanSetting(
    preferences: SharedPreferences, key: String, default: Boolean,
    text: String, note: String?,
    changed: () -> Unit,
) {
    val state = remember { mutableStateOf(preferences.getBoolean(key, default)) }
    val checked = state.value
    // Remembered on its inputs so SwitchRow gets the same lambda across recompositions until one
    // of them changes.
    val change = remember(preferences, key, changed) {
        { value: Boolean ->
            state.value = value
            // apply() writes asynchronously; the state set above updates the switch without
            // waiting for it.
            preferences.edit().putBoolean(key, value).apply()
            changed()
        }
    }
    SwitchRow(text, checked, change, note)
}

@Composable
private fun IntSetting(
    preferences: SharedPreferences,
    key: String,
    defaultValue: Int,
    range: IntRange,
    text: String,
    format: (Int) -> String,
    label: ((Int) -> String)? = null,
    onChanged: () -> Unit
) {
    val state = remember {
        // A stored value outside the range is clamped so the slider always gets a position it can
        // show. The clamped value is not written back until the user changes it.
        mutableIntStateOf(preferences.getInt(key, defaultValue).coerceIn(range))
    }
    // When label is given, the caption follows the current value; otherwise the fixed text is
    // shown.
    val caption = label?.invoke(state.intValue) ?: text
    val setValue = remember(key, preferences, onChanged) {
        { value: Int ->
            if (value != state.intValue) {
                state.intValue = value
                preferences.edit().putInt(key, value).apply()
                onChanged()
            }
        }
    }
    SliderRow(caption, state.intValue, range, format, setValue)
}

@Composable
private fun TouchKeysScreen(activity: LauncherActivity) {
    val preferences = remember { GamePreferences.get(activity) }
    val actions = remember { GamePreferences.actionLabels(activity) }
    val options = remember { GamePreferences.keyLabels(activity).toList() }
    ScreenFrame(
        stringResource(R.string.touch_keys_title),
        remember(activity) { { activity.go(LauncherActivity.Screen.Touch) } }
    ) {
        Hint(stringResource(R.string.touch_keys_hint))
        Panel(modifier = Modifier.widthIn(max = 720.dp)) {
            // actions[index] is read by the same index, so actionLabels must follow the ACTION_IDS
            // order.
            GamePreferences.ACTION_IDS.forEachIndexed { index, actionId ->
                // Position in KEY_VALUES of the key currently bound to this action
                val selected = remember {
                    mutableIntStateOf(GamePreferences.indexOf(
                        GamePreferences.KEY_VALUES,
                        GamePreferences.getTouchKey(preferences, actionId)
                    ))
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        actions[index],
                        color = GameColors.silver,
                        style = MaterialTheme.typography.bodyLarge,
                        modifier = Modifier.weight(1f)
                    )
                    DropdownPill(
                        labels = options,
                        selectedIndex = selected.intValue,
                        onSelect = remember(preferences, actionId) {
                            { index ->
                                selected.intValue = index
                                // The dropdown index is used directly in KEY_VALUES, so keyLabels
                                // must list the same keys in the same order.
                                preferences.edit()
                                    .putInt(GamePreferences.touchKey(actionId), GamePreferences.KEY_VALUES[index])
                                    .apply()
                            }
                        },
                        modifier = Modifier.width(240.dp)
                    )
                }
            }
        }
    }
}

@Composable
private fun GamepadsScreen(activity: LauncherActivity) {
    val prefs = remember { GamePreferences.get(activity) }
    // Bumped to force the pad assignments to be re-read.
    val refresh = remember { mutableIntStateOf(0) }
    // Either counter changing gives a new key, so every remember keyed on tick recomputes.
    val tick = activity.padsChanged + refresh.intValue
    val capturingSlot = activity.capturingSlot
    // Also keyed on the capturing slot, so arming or finishing a capture re-reads the assignments.
    val pads = remember(tick, capturingSlot) { GamepadSlots.resolve(prefs) }
    // Re-checked only when tick changes, not on every recomposition.
    val externalControls = remember(tick) { activity.keyboardControlsInstalled() }
    ScreenFrame(stringResource(R.string.gamepads_title), { activity.go(LauncherActivity.Screen.Controls) },
        trailing = {
            QuietButton(stringResource(R.string.controls_help), {
                activity.go(LauncherActivity.Screen.ControlsHelp)
            })
        }) {
        gamepadsScreenContent(externalControls, prefs, pads, activity, refresh, this)
    }
}

// The content builder of the gamepads screen: the slot panels with their
// labels, assign and auto buttons, the per-slot mode choice, and the write-controls row.
@Composable
internal fun gamepadsScreenContent(
    hardwareKeyboard: Boolean,
    slotPrefs: SharedPreferences,
    pads: Array<GamepadSlots.Pad?>,
    owner: LauncherActivity,
    refresh: MutableIntState,
    screenScope: ColumnScope,
) {
    Hint(stringResource(R.string.gamepads_hint))
    // Only shown when a hardware keyboard is present.
    if (hardwareKeyboard) {
        Hint(stringResource(R.string.gamepads_keyboard_note), color = GameColors.gold)
    }
    // One panel per slot; stacked in a column below NARROW width, side by side otherwise.
    val panels: @Composable (Modifier) -> Unit = { mod ->
        for (slot in 0 until 2) {
            // Slots 0 and 1 index pads directly, so pads must hold at least two entries.
            // Assignment comes from prefs and presence from pads, and the two can disagree.
            val assigned = GamepadSlots.assigned(slotPrefs, slot)
            val seen = pads[slot]
            // Order matters. An active capture for this slot overrides everything. An assigned pad
            // shows its live name when present, or its stored name as absent. An unassigned slot
            // reports the pad it would pick automatically, if any.
            val line = when {
                owner.capturingSlot == slot -> stringResource(R.string.gamepad_assign_prompt, slot + 1)
                assigned.isNotEmpty() && seen != null -> seen.name
                assigned.isNotEmpty() -> stringResource(
                        R.string.gamepad_slot_absent,
                        GamepadSlots.assignedName(slotPrefs, slot),
                    )
                seen != null -> stringResource(R.string.gamepad_slot_auto_now, seen.name)
                else -> stringResource(R.string.gamepad_slot_auto_none)
            }
            Panel(mod) {
                Text(
                    stringResource(R.string.gamepad_slot_label, slot + 1),
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold,
                    color = GameColors.silver,
                )
                // minLines keeps the panel height steady when the text switches between one-line
                // and two-line states.
                Text(
                    line,
                    style = MaterialTheme.typography.bodyMedium,
                    color = if (owner.capturingSlot == slot) GameColors.gold else GameColors.menuBlue,
                    minLines = 2,
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Setting capturingSlot switches this slot's line to the gold assign prompt.
                    MenuButton(
                        stringResource(R.string.gamepad_assign),
                        { owner.capturingSlot = slot },
                        modifier = Modifier.weight(1f),
                        height = 44.dp,
                    )
                    // Clears the slot's assignment so it falls back to automatic.
                    QuietButton(
                        stringResource(R.string.gamepad_use_auto),
                        {
                            // Ending any capture first keeps the prompt from lingering on a slot
                            // that has just been reset.
                            owner.capturingSlot = -1
                            GamepadSlots.useAutomatic(slotPrefs, slot)
                            // Prefs writes are not Compose state, so bumping refresh is what makes
                            // readers of it redraw with the cleared assignment.
                            refresh.intValue++
                        },
                        modifier = Modifier.weight(1f),
                    )
                }
                // Opens the button editor for this slot.
                QuietButton(
                    stringResource(R.string.gamepad_buttons),
                    { owner.openGamepadButtons(slot) },
                    modifier = Modifier.fillMaxWidth(),
                )
                // Per-slot choice between analog and digital mode.
                val digitalState = remember(slot) { mutableStateOf(GamepadButtons.digital(slotPrefs, slot)) }
                // Index 1 means digital. The pref is written first, then the local state, which
                // alone triggers the redraw.
                SegmentedChoice(
                    labels = listOf(
                        stringResource(R.string.gamepad_mode_analog),
                        stringResource(R.string.gamepad_mode_digital),
                    ),
                    selectedIndex = if (digitalState.value) 1 else 0,
                    onSelect = { index ->
                        val digital = index == 1
                        GamepadButtons.setDigital(slotPrefs, slot, digital)
                        digitalState.value = digital
                    },
                )
                // Three minimum lines stop the panel resizing when the note swaps between modes.
                Text(
                    stringResource(
                        if (digitalState.value) R.string.gamepad_digital_note
                        else R.string.gamepad_analog_note,
                    ),
                    style = MaterialTheme.typography.bodyMedium,
                    color = GameColors.muted,
                    minLines = 3,
                )
            }
        }
    }
    BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
        if (maxWidth < NARROW) {
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) { panels(Modifier.fillMaxWidth()) }
        } else {
            // Each panel takes an equal share after the 16dp gap. At 800dp that is (800 − 16) / 2
            // = 392dp each.
            Row(
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top,
            ) { panels(Modifier.weight(1f)) }
        }
    }

    // Write the default gamepad or keyboard controls, after confirmation.
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
        MenuButton(
            stringResource(R.string.controls_write_gamepads),
            { owner.confirmWriteControls(ControlProfile.Kind.GAMEPADS) },
            modifier = Modifier.weight(1f),
        )
        MenuButton(
            stringResource(R.string.controls_write_keyboard),
            { owner.confirmWriteControls(ControlProfile.Kind.KEYBOARD) },
            modifier = Modifier.weight(1f),
        )
    }
}

private fun readCounter(state: MutableIntState): Int = state.intValue

private fun writeCounter(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun readActionIndex(state: MutableIntState): Int = state.intValue

private fun writeActionIndex(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun readDigital(state: MutableState<Boolean>): Boolean = state.value

private fun writeDigital(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun onDigitalToggle(
    preferences: SharedPreferences,
    gamepadSlot: Int,
    digitalState: MutableState<Boolean>,
    selectedIndex: Int,
) {
    // Selection index 1 turns digital on, and any other index turns it off.
    val next = selectedIndex == 1
    writeDigital(digitalState, next)
    // The value is persisted from the state just written, so the stored value matches what is
    // shown.
    GamepadButtons.setDigital(preferences, gamepadSlot, readDigital(digitalState))
}

@Composable
private fun GamepadButtonsScreen(activity: LauncherActivity) {
    val gamepadSlot = activity.buttonsSlot
    val preferences = remember { GamePreferences.get(activity) }
    val buttonLabelTable = remember { GamepadButtons.buttonLabels(activity) }
    // Positions must match ACTION_IDS, because dropdown indices are used directly as ACTION_IDS
    // indices.
    val actionLabelTable = remember { GamepadButtons.actionLabels(activity).toList() }
    val rowRefresh = remember { mutableIntStateOf(0) }
    // Read once per slot. A change to the stored digital flag shows here only after the slot
    // changes or the screen is composed again.
    val digital = remember(gamepadSlot) { GamepadButtons.digital(preferences, gamepadSlot) }
    // Slots are zero-based, but the title is one-based: slot 0 is shown as 1.
    val title = stringResource(R.string.gamepad_buttons_title, gamepadSlot + 1)
    ScreenFrame(
        title = title,
        onBack = remember(activity) { { activity.go(LauncherActivity.Screen.Gamepads) } },
        trailing = {
            val resetLabel = stringResource(R.string.gamepad_buttons_reset)
            QuietButton(
                text = resetLabel,
                onClick = remember(preferences, gamepadSlot) {
                    {
                        GamepadButtons.reset(preferences, gamepadSlot)
                        // Bumping the counter changes the key below, so every row drops its
                        // remembered selection and re-reads the action that reset just stored.
                        // Without it the dropdowns keep showing the old choices.
                        writeCounter(rowRefresh, readCounter(rowRefresh) + 1)
                    }
                },
            )
        },
        body = {
            Hint(stringResource(R.string.gamepad_buttons_hint))
            if (digital) {
                Hint(stringResource(R.string.gamepad_buttons_digital_note), color = GameColors.gold)
            }
            // Changing the counter recreates the rows so they reload their actions from preferences.
            key(readCounter(rowRefresh)) {
                Panel(modifier = Modifier.widthIn(max = 720.dp)) {
                    // buttonLabelTable is indexed with the same positions as BUTTON_IDS.
                    GamepadButtons.BUTTON_IDS.indices.forEach { index ->
                        val selected = remember {
                            mutableIntStateOf(
                                GamePreferences.indexOf(
                                    GamepadButtons.ACTION_IDS,
                                    GamepadButtons.action(preferences, gamepadSlot, index),
                                )
                            )
                        }
                        // In digital mode this button's action is fixed by its index and shown as
                        // plain text. Null means the user may pick one.
                        val forcedAction = if (digital) {
                            GamepadButtons.digitalAction(index)
                        } else {
                            null
                        }
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                text = buttonLabelTable[index],
                                color = GameColors.silver,
                                style = MaterialTheme.typography.bodyLarge,
                                modifier = Modifier.weight(1f),
                            )
                            if (forcedAction != null) {
                                val label = actionLabelTable[
                                    GamePreferences.indexOf(GamepadButtons.ACTION_IDS, forcedAction),
                                ]
                                Text(
                                    text = label,
                                    color = GameColors.gold,
                                    style = MaterialTheme.typography.bodyLarge,
                                    textAlign = TextAlign.Center,
                                    modifier = Modifier
                                        .width(240.dp)
                                        .padding(horizontal = 16.dp),
                                )
                            } else {
                                DropdownPill(
                                    labels = actionLabelTable,
                                    selectedIndex = readActionIndex(selected),
                                    onSelect = { value ->
                                        writeActionIndex(selected, value)
                                        GamepadButtons.setAction(
                                            preferences,
                                            gamepadSlot,
                                            index,
                                            GamepadButtons.ACTION_IDS[value],
                                        )
                                    },
                                    modifier = Modifier.width(240.dp),
                                )
                            }
                        }
                    }
                }
            }
        },
    )
}

// The controls help and FAQ screens, plus the helpers that build their rich text.
// Members declared at the top of this file and used here:
//   private val CONTROLS_HELP_SECTIONS: IntArray
//   private val FAQ_SECTIONS: IntArray
//   private val CONTROL_ICONS: Map<Char, Int>
@Composable
private fun ControlsHelpScreen(activity: LauncherActivity) {
    val text = remember { helpText(activity, CONTROLS_HELP_SECTIONS) }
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
private fun FaqScreen(activity: LauncherActivity) {
    // Built once while this screen stays composed, so a resource change is not picked up until the
    // screen is re-entered.
    val text = remember { withControlIcons(helpText(activity, FAQ_SECTIONS)) }
    // Keys must equal the ids passed to appendInlineContent, which is char.toString(), or the
    // placeholder renders empty.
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

private fun helpText(context: Context, sections: IntArray): AnnotatedString = buildAnnotatedString {
    sections.forEachIndexed { index, res ->
        if (index > 0) append("\n\n")
        appendSpanned(context.getText(res))
    }
}

private fun AnnotatedString.Builder.appendSpanned(text: CharSequence) {
    // Span offsets from the source text are relative to it, so each is shifted by the builder
    // length taken before appending. For example, with 10 chars already built, a span at 2..5
    // lands at 12..15.
    val start = length
    append(text.toString())
    if (text is Spanned) {
        // Only StyleSpan is carried over; toString() drops every other span type, such as colour
        // or underline.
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
    text.forEachIndexed { index, char ->
        if (char in CONTROL_ICONS) {
            // subSequence of an AnnotatedString keeps the styles already applied, so bold and
            // italic runs around an icon survive.
            append(text.subSequence(copied, index))
            appendInlineContent(char.toString(), char.toString())
            // Skips the matched char so it is replaced by the inline icon rather than shown as
            // well.
            copied = index + 1
        }
    }
    // Copies the tail after the last icon; if no char matches, this copies the whole text.
    append(text.subSequence(copied, text.length))
}

@Composable
private fun DisplayScreen(activity: LauncherActivity) {
    val preferences = remember { GamePreferences.get(activity) }

    val orientationValues = stringArrayResource(R.array.orientation_values)
    // With nothing stored, this falls back to the second entry of orientation_values, so that
    // array needs at least two entries.
    val orientationState = remember {
        mutableIntStateOf(
            orientationIndex(orientationValues, activity.selectedStringPreference("screen_orientation", orientationValues[1]))
        )
    }

    val fpsCaps = integerArrayResource(R.array.fps_caps)
    val fpsState = remember {
        // With no stored cap, this starts from 60.
        mutableIntStateOf(fpsIndex(fpsCaps, preferences.getInt("fps_cap", 60)))
    }

    ScreenFrame(
        stringResource(R.string.screen_display),
        onBack = { activity.go(LauncherActivity.Screen.Main) },
    ) {
        TwoPanes(
            first = { modifier, _ ->
                Panel(modifier) {
                    Label(stringResource(R.string.orientation_label))
                    // The order of these labels must match R.array.orientation_values, because the
                    // chosen index i selects orientationValues[i].
                    val choices = listOf(
                        stringResource(R.string.orientation_auto),
                        stringResource(R.string.orientation_landscape),
                        stringResource(R.string.orientation_landscape_reverse),
                    )
                    val onSelect = remember(preferences, orientationValues, activity) {
                        { i: Int ->
                            orientationState.intValue = i
                            // commit() writes synchronously, so the new value is stored before the
                            // orientation is requested again two lines below.
                            preferences.edit()
                                .putString("screen_orientation", orientationValues[i])
                                .commit()
                            activity.requestedOrientation = activity.launcherOrientation()
                            Unit
                        }
                    }
                    ChoiceList(choices, orientationState.intValue, onSelect)
                }
            },
            second = { modifier, _ ->
                Panel(modifier) {
                    Label(stringResource(R.string.fps_cap_label))
                    // The order of these labels must match R.array.fps_caps, because the chosen
                    // index i selects fpsCaps[i].
                    val choices = listOf(
                        stringResource(R.string.fps_30),
                        stringResource(R.string.fps_60),
                        stringResource(R.string.fps_unlimited),
                    )
                    val onSelect = remember(preferences, fpsCaps) {
                        { i: Int ->
                            fpsState.intValue = i
                            // apply() stores the value in the background, since nothing here reads
                            // it back right away.
                            preferences.edit().putInt("fps_cap", fpsCaps[i]).apply()
                            Unit
                        }
                    }
                    ChoiceList(choices, fpsState.intValue, onSelect)

                    MenuButton(
                        stringResource(R.string.screen_adjustment),
                        onClick = remember(activity) { { activity.go(LauncherActivity.Screen.Adjustment) } },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            },
        )
    }
}

/** Position of the stored orientation in [values]; an unknown value selects the first entry. */
private fun orientationIndex(values: Array<String>, value: String): Int =
    GamePreferences.indexOf(values, value).coerceAtLeast(0)

/** Position of the stored frame-rate cap in [caps]; an unknown cap selects the first entry. */
private fun fpsIndex(caps: IntArray, cap: Int): Int =
    GamePreferences.indexOf(caps, cap).coerceAtLeast(0)

@Composable
private fun NetworkScreen(activity: LauncherActivity) {
    val preferences = remember { GamePreferences.get(activity) }
    // Index 1 stands for port 1030, index 0 for the default port 9803.
    val portState = remember {
        // Any stored port other than 1030, including unexpected values, shows as index 0.
        mutableIntStateOf(if (preferences.getInt("network_port", 9803) == 1030) 1 else 0)
    }
    // Without keys, the address is read once while this screen stays composed and is not refreshed
    // if the network changes.
    val address = remember { localNetworkAddress() }
    ScreenFrame(
        stringResource(R.string.network_title),
        onBack = { activity.go(LauncherActivity.Screen.Main) },
    ) {
        Panel(Modifier.widthIn(max = 640.dp)) {
            if (address != null) {
                val text = stringResource(R.string.network_address, address)
                // Only the first occurrence of the address in the sentence is highlighted.
                val start = text.indexOf(address)
                Text(
                    buildAnnotatedString {
                        append(text)
                        // Highlight the address inside the formatted sentence.
                        if (start >= 0) {
                            addStyle(
                                SpanStyle(color = GameColors.gold, fontWeight = FontWeight.Bold),
                                start,
                                start + address.length,
                            )
                        }
                    },
                    color = GameColors.silver,
                    style = MaterialTheme.typography.titleMedium,
                )
            } else {
                Hint(stringResource(R.string.network_no_address), color = GameColors.silver)
            }
        }
        Panel(Modifier.widthIn(max = 640.dp)) {
            networkPortPanel(preferences, portState)
        }
        Hint(
            stringResource(R.string.network_hint),
            modifier = Modifier.widthIn(max = 640.dp),
        )
    }
}

/**
 * Port choice on the network screen. The selected index is kept in [portState]
 * and the matching port number is saved to the preferences.
 */
@Composable
private fun ColumnScope.networkPortPanel(
    preferences: SharedPreferences,
    portState: MutableIntState,
) {
    Label(stringResource(R.string.network_port_label))
    // Index 1 saves 1030; any other index, including 0, saves 9803.
    ChoiceList(
        labels = listOf(
            stringResource(R.string.network_port_modern),
            stringResource(R.string.network_port_original),
        ),
        selectedIndex = portState.intValue,
        onSelect = { index ->
            portState.intValue = index
            preferences.edit()
                .putInt(
                    "network_port",
                    if (index == 1) 1030
                    else 9803,
                )
                .apply()
        },
    )
}

/**
 * The device's IPv4 address for display on the network screen -- the best-scoring
 * address of the interfaces that are up and not loopback. Addresses with a broadcast
 * address, site-local addresses and Wi-Fi / Ethernet interface names score higher.
 * Returns null when no interfaces are listed; on a socket error the best address
 * found so far is returned.
 */
private fun localNetworkAddress(): String? {
    // Declared outside the try so the catch block can still return the best address found before
    // the SocketException.
    var best: String? = null
    return try {
        // Starts below zero so that even a score-0 IPv4 address is taken when it is the only one.
        var bestScore = -1
        val ifaces = NetworkInterface.getNetworkInterfaces() ?: return null
        for (iface in ifaces) {
            if (!iface.isUp || iface.isLoopback) continue
            val name = iface.name.orEmpty()
            for (addr in iface.interfaceAddresses) {
                val ip = addr.address as? Inet4Address ?: continue
                var score = 0
                if (addr.broadcast != null) score += 4         // has a broadcast address
                if (ip.isSiteLocalAddress) score += 2          // private address range
                // Plain prefix test, so any name beginning with "en" or "ap" gets the point.
                // Scores range from 0 to 7, e.g. broadcast plus site-local on "wlan0" gives 4 + 2
                // + 1 = 7.
                if (listOf("wlan", "swlan", "ap", "eth", "en").any { name.startsWith(it) }) score += 1
                // Strict comparison: among equal scores the first address listed is kept.
                if (score > bestScore) { bestScore = score; best = ip.hostAddress }
            }
        }
        best
    } catch (e: SocketException) {
        AppLog.w("NFS3Launcher", "no network interfaces: $e")
        best
    }
}

/**
 * Display adjustment screen: gamma, brightness and contrast, previewed on two
 * sample pictures shown in a pager. Every change redraws the preview.
 */
@Composable
private fun AdjustmentScreen(activity: LauncherActivity) {
    val preferences = remember { GamePreferences.get(activity) }
    var gamma by remember { mutableIntStateOf(ScreenAdjustment.gammaPercent(preferences)) }
    var brightness by remember { mutableIntStateOf(ScreenAdjustment.brightnessPercent(preferences)) }
    var contrast by remember { mutableIntStateOf(ScreenAdjustment.contrastPercent(preferences)) }

    // Writes all three values together, so each slider change also stores the other two as they
    // stand. edit without commit applies the write asynchronously.
    fun save() {
        preferences.edit()
            .putInt("display_gamma", gamma)
            .putInt("display_brightness", brightness)
            .putInt("display_contrast", contrast)
            .apply()
    }

    // The sample pictures, their editable copies and a scratch buffer,
    // decoded once and reused by every redraw.
    val samples = remember {
        arrayOf(
            BitmapFactory.decodeResource(activity.resources, R.drawable.adjust_sample_bright),
            BitmapFactory.decodeResource(activity.resources, R.drawable.adjust_sample_dark),
        )
    }
    // Mutable copies receive each redraw while the decoded samples stay untouched, so every curve
    // is applied to the original pixels and adjustments never compound.
    val previewBitmaps = remember { samples.map { it.copy(Bitmap.Config.ARGB_8888, true) } }
    // Sized for the larger sample so one buffer serves both pictures.
    val scratch = remember { IntArray(samples.maxOf { it.width * it.height }) }

    // Counts finished redraws; the preview is redrawn after composition
    // (LaunchedEffect) whenever one of the percentages changes.
    val previewDrawn = remember { mutableIntStateOf(0) }
    LaunchedEffect(gamma, brightness, contrast) {
        val curve = ScreenAdjustment.curve(gamma, brightness, contrast)
        samples.forEachIndexed { i, sample ->
            ScreenAdjustment.apply(sample, previewBitmaps[i], curve, scratch)
        }
        // The preview bitmaps are changed in place and keep the same references, so this counter,
        // passed as the preview's refresh, is the value that changes after a redraw.
        previewDrawn.intValue++
    }

    // Two pages, one per entry in samples.
    val pagerState = rememberPagerState { 2 }
    val scope = rememberCoroutineScope()
    val sampleLabels = listOf(
        stringResource(R.string.sample_bright),
        stringResource(R.string.sample_dark),
    )
    // A tap on the preview returns to the first sample.
    val onPreviewTap = { scope.launch { animateToPage(pagerState, 0) }; Unit }
    // Scaling density shrinks both dp and sp sizes; e.g. a density of 3.0 becomes 2.55 px per dp,
    // while the user's font scale is kept.
    val density = LocalDensity.current

    // The content is laid out at 85% of the device density.
    CompositionLocalProvider(
        LocalDensity provides Density(
            density = density.density * 0.85f,
            fontScale = density.fontScale,
        )
    ) {
        ScreenFrame(
            title = stringResource(R.string.screen_adjustment),
            onBack = { activity.go(LauncherActivity.Screen.Display) },
            trailing = {
                QuietButton(stringResource(R.string.adjust_reset), {
                    // 100 lies inside every slider range and is the lowest gamma allowed (100..250),
                    // so a reset also puts gamma at its minimum.
                    gamma = 100
                    brightness = 100
                    contrast = 100
                    save()
                })
            },
            scrollable = false,
        ) {
            TwoPanes(first = { m, narrow ->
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
                        stringResource(R.string.gamma_label), gamma, 100..250, { "$it%" },
                        onChange = { gamma = it; save() })
                    SliderRow(
                        stringResource(R.string.brightness_label), brightness, 50..150,
                        { "$it%" }, onChange = { brightness = it; save() })
                    SliderRow(
                        stringResource(R.string.contrast_label), contrast, 50..200, { "$it%" },
                        onChange = { contrast = it; save() })
                }
            }, second = { m, narrow ->
                adjustmentScreenContent(
                    sampleLabels, pagerState, previewBitmaps, previewDrawn, scope, m.clickable(onClick = onPreviewTap), narrow)
            })
        }
    }
}

// --- Dot pager ---------------------------------------------------------------

/** Adjustment screen body: page title, image pager and the little dots under it. */
@Composable
private fun adjustmentScreenContent(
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
        // Titles and images must both have an entry for every page the pager can show, or indexing
        // throws.
        Text(text = titles[pagerState.currentPage], style = MaterialTheme.typography.titleMedium, color = GameColors.gold, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        // Weight gives the pager all height left over after the title and dots.
        HorizontalPager(state = pagerState, modifier = Modifier.fillMaxWidth().weight(1f)) { page ->
            key(refresh.intValue) {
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
            // Always draws exactly two dots, whatever the size of images; each dot scrolls to the
            // page with its own index.
            repeat(2) { index ->
                val pageIndex = index
                // Remembered per scope, pager state and index so each dot keeps the same click
                // lambda across recompositions; the trailing Unit makes it fit onClick, since
                // launch returns a Job.
                val select = remember(scope, pagerState, index) {
                    { scope.launch { animateToPage(pagerState, pageIndex) }; Unit }
                }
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
private fun AdvancedScreen(activity: LauncherActivity) {
    // Fetched once and kept across recompositions.
    val prefs = remember { GamePreferences.get(activity) }
    // Starts at zero and is passed down so the content can bump it to redraw images.
    val refresh = remember { mutableIntStateOf(0) }
    // Caps the width at 720dp on wide screens.
    val modifier = Modifier.widthIn(max = 720.dp).fillMaxWidth()
    ScreenFrame(stringResource(R.string.advanced_title), { activity.go(LauncherActivity.Screen.Main) }) {
        advancedScreenContent(modifier, activity, prefs, refresh, this)
    }
}

/**
 * Draws the debug-mode switch, then, only while debug mode is on, the debug option groups, the
 * 16-bit depth choice and the reset button. The state holds the key counter that forces those
 * options to rebuild.
 */
@Composable
private fun advancedScreenContent(
    modifier: Modifier,
    activity: LauncherActivity,
    preferences: SharedPreferences,
    state: MutableIntState,
    columnScope: ColumnScope,
) {
    Panel(modifier) {
        val debugModeTitle = stringResource(R.string.debug_mode)
        val debugMode = activity.debugMode;                                      // Switch for debug mode
        // The callback is remembered per preferences and activity so the same instance is passed
        // on each recomposition. It persists the flag, then switches logging, then updates the
        // activity.
        val onDebugModeChange = remember(preferences, activity) {
            { enabled: Boolean ->
                preferences.edit().putBoolean("debug_mode", enabled).apply()
                AppLog.setEnabled(enabled)
                activity.debugMode = enabled
            }
        }
        SwitchRow(
            debugModeTitle,                // Title
            debugMode,                     // Current state
            onDebugModeChange,             // Callback when toggled
            stringResource(R.string.debug_mode_note) // Description
        )
    }
    // Show debug options only if debug mode is enabled
    if (activity.debugMode) {
        // Every state remembered inside this block is dropped and rebuilt when the key changes, so
        // the depth selection reads preferences again after a reset.
        key(advancedKey(state)) {
            val list = listOf(
                R.string.debug_traces to DebugOptions.TRACES,
                R.string.debug_code to DebugOptions.CODE,
                R.string.debug_picture to DebugOptions.PICTURE
            )
            // Each title gets its own panel listing that group's options.
            for ((titleRes, options) in list) {
                Panel(modifier) {
                    Label(stringResource(titleRes))
                    // Create a boolean switch in settings for each option
                    for (option in options) {
                        BooleanSetting(
                            preferences,
                            option.preference(),  // Preference key
                            option.byDefault,     // Default value
                            option.description,   // Description
                            option.name,
                            remember { {} }
                        )
                    }
                }
            }
            // 16-bit color depth
            Panel(modifier) {
                Label(stringResource(R.string.debug_depth16))
                // This shadows the state parameter: the depth calls below use this selection
                // index, not the key counter.
                val state = remember {
                    // indexOf gives -1 for a stored string not found in DEPTH16_VALUES, so such a
                    // value falls back to the first entry.
                    mutableIntStateOf(
                        DebugOptions.DEPTH16_VALUES.indexOf(
                            preferences.getString("debug_depth16", "")
                        ).coerceAtLeast(0)
                    )
                }
                // Labels must stay in the same order as DEPTH16_VALUES, because one index picks
                // both the label and the stored string.
                val list = listOf(
                    stringResource(R.string.debug_depth16_auto),
                    stringResource(R.string.debug_depth16_off),
                    stringResource(R.string.debug_depth16_on),
                    stringResource(R.string.debug_depth16_ab),
                )
                val selected = depth16Index(state)
                // This is keyed on preferences only. The captured state is new whenever the keyed
                // block is rebuilt, since this remember is rebuilt with it.
                val onDepth16Change = remember(preferences) {
                    { index: Int -> updateDepth16(preferences, state, index) }
                }
                ChoiceList(
                    list,
                    selected,
                    onDepth16Change
                )
            }
        }
        // Reset button
        val resetTitle = stringResource(R.string.debug_reset)
        val onReset = remember(preferences) {
            {
                // Preferences are reset before the key is bumped, so the rebuilt block reads the
                // reset values rather than the old ones.
                DebugOptions.reset(preferences)
                // This uses the outer state, because the depth state declared inside the keyed
                // block is out of scope here.
                setAdvancedKey(state, advancedKey(state) + 1) // increment key to force UI recomposition
            }
        }
        // Button to reset all debug settings
        MenuButton(
            resetTitle,    // Button label
            onReset,
            modifier
        )
    }
}

private fun depth16Index(state: MutableIntState) : Int {
    return state.intValue
}

/** The key counter of the option block; setAdvancedKey bumps it. */
private fun advancedKey(state: MutableIntState): Int {
    return state.intValue
}

/**
 * The index must lie within DEPTH16_VALUES, or the lookup throws. The selection is updated before
 * the preference is written.
 */
private fun updateDepth16(preferences: SharedPreferences, state: MutableIntState, index: Int) {
    setDepth16Index(state, index)
    preferences.edit()
        .putString("debug_depth16", DebugOptions.DEPTH16_VALUES[index])
        .apply()
}

private fun setForceFeedbackScreenIndex(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun setTouchScreenIndexA(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun setTouchScreenIndexB(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun setIntSettingValue(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun setTouchKeysIndex(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun setGamepadsIndex(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun setGamepadButtonsIndexA(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun setGamepadButtonsIndexB(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun setDisplayIndexA(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun setDisplayIndexB(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun setNetworkIndex(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun setAdjustmentIndexA(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun setAdjustmentIndexB(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun setAdjustmentIndexC(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun setAdjustmentIndexD(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun setDepth16Index(state: MutableIntState, value: Int) {
    state.intValue = value
}

/**
 * Bumping this counter changes the key read by the option block, which rebuilds it.
 */
private fun setAdvancedKey(state: MutableIntState, value: Int) {
    state.intValue = value
}

// Each of these composes its screen or element again with the same arguments.
@Composable
fun AdjustmentScreenRestart(activity: LauncherActivity) {
    AdjustmentScreen(activity)
}

@Composable
fun AdvancedScreenRestart(activity: LauncherActivity) {
    AdvancedScreen(activity)
}

@Composable
fun BooleanSettingRestart(
    preferences: SharedPreferences,
    key: String,
    byDefault: Boolean,
    description: String,
    name: String,
    onChange: () -> Unit
) {
    BooleanSetting(preferences, key, byDefault, description, name, onChange)
}

@Composable
fun ControlsHelpScreenRestart(activity: LauncherActivity) {
    ControlsHelpScreen(activity)
}

@Composable
fun ControlsScreenRestart(activity: LauncherActivity) {
    ControlsScreen(activity)
}

@Composable
fun DataScreenRestart(activity: LauncherActivity) {
    DataScreen(activity)
}

@Composable
fun DataSetsScreenRestart(activity: LauncherActivity) {
    DataSetsScreen(activity)
}

@Composable
fun DialogForRestart(
    activity: LauncherActivity,
    dialog: LauncherActivity.Dialog
) {
    DialogFor(activity, dialog)
}

@Composable
fun DisplayScreenRestart(activity: LauncherActivity) {
    DisplayScreen(activity)
}

@Composable
fun FaqScreenRestart(activity: LauncherActivity) {
    FaqScreen(activity)
}

@Composable
fun ForceFeedbackScreenRestart(activity: LauncherActivity) {
    ForceFeedbackScreen(activity)
}

@Composable
fun GameDataScreenRestart(activity: LauncherActivity) {
    GameDataScreen(activity)
}

@Composable
fun GameTitleRestart() {
    GameTitle()
}

@Composable
fun GamepadButtonsScreenRestart(activity: LauncherActivity) {
    GamepadButtonsScreen(activity)
}

@Composable
fun GamepadsScreenRestart(activity: LauncherActivity) {
    GamepadsScreen(activity)
}

@Composable
fun IntSettingRestart(
    preferences: SharedPreferences,
    key: String,
    byDefault: Int,
    range: IntRange,
    title: String,
    mapValue: (Int) -> String,
    onValueChange: ((Int) -> String)?,
    onChange: () -> Unit
) {
    IntSetting(
        preferences,
        key,
        byDefault,
        range,
        title,
        mapValue,
        onValueChange,
        onChange
    )
}

@Composable
fun LanguageScreenRestart(activity: LauncherActivity) {
    LanguageScreen(activity)
}

@Composable
fun LauncherScreensRestart(activity: LauncherActivity) {
    LauncherScreens(activity)
}

@Composable
fun LauncherSettingsScreenRestart(activity: LauncherActivity) {
    LauncherSettingsScreen(activity)
}

@Composable
fun LogsScreenRestart(activity: LauncherActivity) {
    LogsScreen(activity)
}

@Composable
fun MainMenuButtonRestart(
    text: String,
    modifier: Modifier,
    onClick: () -> Unit
) {
    MainMenuButton(text, modifier, onClick)
}

@Composable
fun MainScreenRestart(activity: LauncherActivity) {
    MainScreen(activity)
}

@Composable
fun NetworkScreenRestart(activity: LauncherActivity) {
    NetworkScreen(activity)
}

@Composable
fun OperationStatusRestart(activity: LauncherActivity) {
    OperationStatus(activity)
}

@Composable
fun SavesScreenRestart(activity: LauncherActivity) {
    SavesScreen(activity)
}

@Composable
fun ScreenRestart(
    activity: LauncherActivity,
    screen: LauncherActivity.Screen
) {
    Screen(activity, screen)
}

@Composable
fun TouchKeysScreenRestart(activity: LauncherActivity) {
    TouchKeysScreen(activity)
}
