/*
 * Builds the body of the gamepads screen: a hint, then one panel per slot, then buttons that ask
 * to write a default control profile. Each panel has a status line, assign and automatic buttons,
 * a buttons editor and an analog or digital choice. The status line combines the pads resolved by
 * the caller with the assignments read from preferences on each composition. Actions write
 * preferences or activity state, and they bump the refresh counter where the resolved pads must be
 * rebuilt.
 */
package dev.welrero.port

import android.content.SharedPreferences
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width

/**
 * Below this width the two panels stack; at or above it they share a row.
 */
private val NARROW = 640.dp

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
        // Shown in gold when the caller passes true, which GamepadsScreen takes from
        // keyboardControlsInstalled.
        Hint(stringResource(R.string.gamepads_keyboard_note), color = GameColors.gold)
    }
    // One panel per slot; stacked in a column below NARROW width, side by side otherwise.
    val panels: @Composable (Modifier) -> Unit = { mod ->
        for (slot in 0 until 2) {
            val assigned = GamepadSlots.assigned(slotPrefs, slot)
            // Null when an automatic slot has no free pad, or when an assigned pad is absent,
            // since resolve never lends another pad to an assigned slot.
            val seen = pads[slot]
            // The first match wins. For example, if slot 0 is assigned to an unplugged pad and is
            // not capturing, assigned is non-empty and seen is null, so the third branch shows the
            // name stored at assignment time.
            val line = when {
                // Slots count from 0 but are shown from 1.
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
                            // -1 matches no slot, so any capture in progress ends, not only this
                            // slot's.
                            owner.capturingSlot = -1
                            GamepadSlots.useAutomatic(slotPrefs, slot)
                            // The preference change alone would not recompose. Bumping the counter
                            // changes tick in GamepadsScreen, which resolves the pads again so
                            // this slot can take a free pad.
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
                // digitalState mirrors the stored mode because preference reads are not observed.
                // onSelect writes the preference and then the state, so the segment and the note
                // below redraw at once.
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
                // minLines reserves three lines, so switching notes does not change the panel
                // height while both fit.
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
        // Example: at 800dp the row gives each panel (800 − 16) / 2 = 392dp; at 600dp the panels
        // stack at full width.
        if (maxWidth < NARROW) {
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) { panels(Modifier.fillMaxWidth()) }
        } else {
            Row(
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top,
            ) { panels(Modifier.weight(1f)) }
        }
    }

    // Write the default gamepad or keyboard controls, after confirmation.
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
        // Each button only asks the activity to confirm writing the given profile kind.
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
    // The write's result.
    OperationStatus(owner)
}
