/*
 * Composables that every launcher screen builds from: a Material theme, a screen frame with a
 * header row and a body column, panels, text styles, buttons and setting controls. ScreenFrame
 * places its body inside LauncherInsets, and the other pieces are meant to sit in that body. None
 * of the choice, switch or slider controls keeps the value it shows. Each draws the index, flag or
 * number it is given and reports a tap through its callback, so the caller must hold the state and
 * pass the new value back. DropdownPill keeps only whether its menu is open.
 */
package dev.welrero.port

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt

// The shared building blocks of the launcher screens, in the GameColors palette.

private val PILL = RoundedCornerShape(percent = 50)
/**
 * Panel uses this shape for both its clip and its border, so the fill and the outline share the
 * same rounded corners.
 */
private val PANEL = RoundedCornerShape(20.dp)

/** The window areas that launcher content keeps clear of: the system bars and the display cutout. */
val LauncherInsets: WindowInsets
    /**
     * The union takes the larger inset on each side. Content therefore clears whichever of the
     * system bars or the cutout reaches further in. The getter is composable and is re-read on
     * each use, so inset changes recompose the screens that use it.
     */
    @Composable get() = WindowInsets.systemBars.union(WindowInsets.displayCutout)

/** Material theme in the launcher palette, over a Night background. */
@Composable
fun LauncherTheme(content: @Composable () -> Unit) {
    // Mapping the palette onto Material colour roles lets stock components that get no explicit
    // colours, such as menus and buttons, draw in launcher colours too. For example,
    // surfaceContainerHigh becomes Royal.
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = GameColors.Gold,
            onPrimary = GameColors.Night,
            secondary = GameColors.MenuBlue,
            onSecondary = GameColors.Night,
            background = GameColors.Night,
            onBackground = GameColors.Silver,
            surface = GameColors.Deep,
            onSurface = GameColors.Silver,
            surfaceVariant = GameColors.Pill,
            onSurfaceVariant = GameColors.Muted,
            surfaceContainer = GameColors.Deep,
            surfaceContainerHigh = GameColors.Royal,
            outline = GameColors.PillEdge,
        ),
    ) {
        // The full-screen Surface sets Silver as the content colour, so any Text with no colour of
        // its own draws in Silver.
        Surface(Modifier.fillMaxSize(), color = GameColors.Night, contentColor = GameColors.Silver, content = content)
    }
}

/**
 * A sub-screen: the back button, the title and the trailing actions in a row, then the body in a
 * column inside LauncherInsets. The body scrolls, unless [scrollable] is false for a body that
 * fills the height and scrolls its own panes. The system back does what the back button does.
 */
@Composable
fun ScreenFrame(
    title: String,
    onBack: () -> Unit,
    backEnabled: Boolean = true,
    scrollable: Boolean = true,
    trailing: @Composable RowScope.() -> Unit = {},
    body: @Composable ColumnScope.() -> Unit,
) {
    // This uses the same enabled flag as the button. When backEnabled is false, the system back is
    // not intercepted here and falls through to other handlers.
    BackHandler(enabled = backEnabled, onBack = onBack)
    Column(
        Modifier.fillMaxSize().windowInsetsPadding(LauncherInsets).padding(horizontal = 20.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The string is read here in composable scope because the semantics block below is not
            // a composable lambda.
            val back = stringResource(R.string.control_back)
            IconButton(
                onClick = onBack,
                modifier = Modifier.semantics { contentDescription = back },
                enabled = backEnabled,
                content = LauncherThemeLambdas.backArrow,
            )
            // weight(1f) gives the title only the width left after the back button and the
            // trailing actions. A long title is therefore cut to one ellipsized line instead of
            // pushing the actions off screen.
            Text(
                title,
                Modifier.weight(1f).padding(start = 8.dp),
                color = GameColors.Gold,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            trailing()
        }
        // weight(1f) bounds the body to the height under the header. When scrollable is true,
        // verticalScroll lets the content grow past that height. When it is false, the body keeps
        // a bounded height, so its children can fill it and scroll on their own.
        Column(
            Modifier.fillMaxWidth().weight(1f)
                .then(if (scrollable) Modifier.verticalScroll(rememberScrollState()) else Modifier),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = body,
        )
    }
}

/** A rounded, translucent panel whose content is laid out in a column. */
@Composable
fun Panel(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // The modifier order matters. The clip comes before the background so the fill is rounded, and
    // the padding comes last so it falls inside the border. The caller's modifier is applied
    // first, so its padding sits outside the panel.
    Column(
        modifier.fillMaxWidth()
            .clip(PANEL)
            .background(GameColors.PanelFill)
            .border(1.dp, GameColors.PillEdge.copy(alpha = 0.5f), PANEL)
            .padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        content = content,
    )
}

/** A line of explanatory text, muted unless another colour is given. */
@Composable
fun Hint(text: String, modifier: Modifier = Modifier, color: Color = GameColors.Muted) {
    // The style comes from the surrounding MaterialTheme, and only the colour is overridden.
    Text(text, modifier, color = color, style = MaterialTheme.typography.bodyMedium)
}

/** The heading of a group of settings. */
@Composable
fun Label(text: String) {
    Text(text, color = GameColors.MenuBlue, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
}

/** A pill-shaped menu button. */
@Composable
fun MenuButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    height: Dp = 48.dp,
) {
    // heightIn sets a minimum rather than a fixed height. A label that wraps to its two allowed
    // lines makes the button taller instead of being clipped.
    Button(
        onClick = onClick,
        modifier = modifier.heightIn(min = height),
        enabled = enabled,
        shape = PILL,
        colors = ButtonDefaults.buttonColors(
            containerColor = GameColors.Pill,
            contentColor = GameColors.MenuYellow,
            disabledContainerColor = GameColors.Pill.copy(alpha = 0.5f),
            disabledContentColor = GameColors.Muted,
        ),
        border = BorderStroke(1.dp, GameColors.PillEdge),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp),
    ) {
        Text(text, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center, maxLines = 2)
    }
}

/** The gold main action button. */
@Composable
fun GoldButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    height: Dp = 56.dp,
) {
    // When disabled, the button shows a faded GoldDim fill and Muted text, so an unavailable main
    // action still reads as the main action.
    Button(
        onClick = onClick,
        modifier = modifier.heightIn(min = height),
        enabled = enabled,
        shape = PILL,
        colors = ButtonDefaults.buttonColors(
            containerColor = GameColors.Gold,
            contentColor = GameColors.Night,
            disabledContainerColor = GameColors.GoldDim.copy(alpha = 0.35f),
            disabledContentColor = GameColors.Muted,
        ),
    ) {
        Text(text, fontSize = 24.sp, fontWeight = FontWeight.Black, letterSpacing = 2.sp)
    }
}

/** A borderless text button for side actions. */
@Composable
fun QuietButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    TextButton(onClick = onClick, modifier = modifier) {
        Text(text, color = GameColors.MenuBlue, textAlign = TextAlign.Center)
    }
}

/** A list of radio choices; [onSelect] gets the index of the chosen label. */
@Composable
fun ChoiceList(labels: List<String>, selectedIndex: Int, onSelect: (Int) -> Unit) {
    // selectableGroup marks the rows as one radio group for accessibility services.
    Column(Modifier.fillMaxWidth().selectableGroup()) {
        labels.forEachIndexed { index, label ->
            val selected = index == selectedIndex
            // The whole row is the selectable target, so a tap anywhere on it calls onSelect with
            // that row's index. If selectedIndex matches no row (for example -1), no row is
            // highlighted.
            Row(
                Modifier.fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(if (selected) GameColors.Royal else Color.Transparent)
                    .selectable(selected = selected, onClick = { onSelect(index) }, role = Role.RadioButton)
                    .padding(horizontal = 8.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // onClick is null, so the radio button only displays state. The row handles the
                // tap, and no second click target is created.
                RadioButton(
                    selected = selected,
                    onClick = null,
                    colors = RadioButtonDefaults.colors(
                        selectedColor = GameColors.Gold,
                        unselectedColor = GameColors.Muted,
                    ),
                )
                Text(
                    label,
                    Modifier.padding(start = 10.dp),
                    color = if (selected) GameColors.Gold else GameColors.Silver,
                    style = MaterialTheme.typography.bodyLarge,
                )
            }
        }
    }
}

/** A row of equal segments, one of them selected; [onSelect] gets the index of the chosen label. */
@Composable
fun SegmentedChoice(labels: List<String>, selectedIndex: Int, onSelect: (Int) -> Unit) {
    // The outer pill clips the row, so a selected segment's gold fill stays inside the rounded
    // ends at the first and last positions.
    Row(
        Modifier.fillMaxWidth()
            .clip(PILL)
            .background(GameColors.Pill)
            .border(1.dp, GameColors.PillEdge, PILL)
            .selectableGroup(),
    ) {
        labels.forEachIndexed { index, label ->
            val selected = index == selectedIndex
            // Every segment has weight 1, so segments share the width equally whatever their label
            // length. With three labels, each gets one third.
            Box(
                Modifier.weight(1f)
                    .clip(PILL)
                    .background(if (selected) GameColors.Gold else Color.Transparent)
                    .selectable(selected = selected, onClick = { onSelect(index) }, role = Role.Tab)
                    .padding(horizontal = 8.dp, vertical = 10.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    label,
                    color = if (selected) GameColors.Night else GameColors.Silver,
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}

/** A pill showing the selected label; a tap opens the list; [onSelect] gets the index of the chosen label. */
@Composable
fun DropdownPill(labels: List<String>, selectedIndex: Int, onSelect: (Int) -> Unit, modifier: Modifier = Modifier) {
    // Only the open/closed state is remembered here. It is reset if the pill leaves composition,
    // while the selection itself stays with the caller.
    var expanded by remember { mutableStateOf(false) }
    // The Box is the anchor that the DropdownMenu is positioned against, so the menu opens at the
    // pill.
    Box(modifier) {
        Row(
            Modifier.fillMaxWidth()
                .clip(PILL)
                .background(GameColors.Pill)
                .border(1.dp, GameColors.PillEdge, PILL)
                .clickable(role = Role.DropdownList) { expanded = true }
                .padding(start = 16.dp, end = 8.dp, top = 8.dp, bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // getOrElse shows a blank label instead of throwing when selectedIndex is out of
            // range, as with -1 or an empty list.
            Text(
                labels.getOrElse(selectedIndex) { "" },
                Modifier.weight(1f),
                color = GameColors.Silver,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The icon has no description of its own. The clickable row, with its dropdown role,
            // carries the meaning.
            Icon(Icons.Filled.ArrowDropDown, contentDescription = null, tint = GameColors.Gold)
        }
        // A tap outside the menu or a back press closes it through onDismissRequest. An item click
        // closes the menu first and then reports the index.
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }, containerColor = GameColors.Deep) {
            labels.forEachIndexed { index, label ->
                DropdownMenuItem(
                    text = { Text(label, color = if (index == selectedIndex) GameColors.Gold else GameColors.Silver) },
                    onClick = {
                        expanded = false
                        onSelect(index)
                    },
                )
            }
        }
    }
}

/** A setting that is on or off, with an optional note under its text; the whole row toggles it. */
@Composable
fun SwitchRow(text: String, checked: Boolean, onChange: (Boolean) -> Unit, note: String? = null) {
    // toggleable makes the whole row the target. A tap calls onChange with the opposite of
    // checked, and the row does not flip itself until the caller passes the new value.
    Row(
        Modifier.fillMaxWidth()
            .toggleable(value = checked, onValueChange = onChange, role = Role.Switch)
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) lets the text column take the spare width, so the switch stays at the end of
        // the row.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(text, color = GameColors.Silver, style = MaterialTheme.typography.bodyLarge)
            // When note is null, no hint line is added and the column holds only the text.
            if (note != null) Hint(note)
        }
        Spacer(Modifier.width(12.dp))
        // onCheckedChange is null, so the switch is only a display. Taps go to the toggleable row,
        // and no second toggle target is created.
        Switch(
            checked = checked,
            onCheckedChange = null,
            colors = SwitchDefaults.colors(
                checkedThumbColor = GameColors.Night,
                checkedTrackColor = GameColors.Gold,
                uncheckedThumbColor = GameColors.Muted,
                uncheckedTrackColor = GameColors.Pill,
                uncheckedBorderColor = GameColors.PillEdge,
            ),
        )
    }
}

/** A whole-number setting: its label and formatted value above a slider that stops at each integer of [range]. */
@Composable
fun SliderRow(label: String, value: Int, range: IntRange, format: (Int) -> String, onChange: (Int) -> Unit) {
    Column(Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(label, Modifier.weight(1f), color = GameColors.Silver, style = MaterialTheme.typography.bodyLarge)
            // An empty formatted string hides the value text, so a caller can show just the label.
            val shown = format(value)
            if (shown.isNotEmpty()) Text(shown, color = GameColors.Gold, fontWeight = FontWeight.Bold)
        }
        // The slider displays the caller's value. If onChange does not lead to a new value being
        // passed back, the thumb returns to the old position.
        Slider(
            value = value.toFloat(),
            onValueChange = { onChange(it.roundToInt()) },
            modifier = Modifier.fillMaxWidth().semantics { contentDescription = label },
            valueRange = range.first.toFloat()..range.last.toFloat(),
            steps = (range.last - range.first - 1).coerceAtLeast(0),
            colors = SliderDefaults.colors(
                thumbColor = GameColors.Gold,
                activeTrackColor = GameColors.Gold,
                inactiveTrackColor = GameColors.PillEdge,
                activeTickColor = Color.Transparent,
                inactiveTickColor = Color.Transparent,
            ),
        )
    }
}
