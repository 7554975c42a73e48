/*
 * Registers a keyboard and two joystick devices with the shadow InputManager before launching
 * LauncherActivity. The Gamepads screen therefore lists those devices when it opens. Slot
 * assignment is driven by a button press from a given device id and checked again after
 * recreation. Button mapping, reset and digital mode are checked along with writing the controls
 * file of the active set. Results are read from on-screen text, from preferences and from the
 * activity's status field.
 */
package dev.welrero.port

import android.hardware.input.InputManager
import android.view.InputDevice
import android.view.KeyEvent
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowInputDevice
import org.robolectric.util.ReflectionHelpers.setField

/** Controls > Gamepads with a keyboard and two pads connected. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w900dp-h480dp-land")
class GamepadScreenTest {
    /**
     * An empty rule is used because the activity must be launched by hand after the devices are
     * registered.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    private val prefs = GamePreferences.get(context)
    private lateinit var scenario: ActivityScenario<LauncherActivity>

    private fun s(id: Int, vararg args: Any) = context.getString(id, *args)
    /**
     * The index picks among several nodes with the same label, one per slot.
     */
    private fun click(id: Int, index: Int = 0) = rule.onAllNodesWithText(s(id))[index].performClick()
    private fun shown(text: String) = rule.onNodeWithText(text).assertExists()
    /**
     * The write button lies below the fold and has to be scrolled into view before clicking.
     */
    private fun write() = rule.onNodeWithText(s(R.string.controls_write_gamepads)).performScrollTo().performClick()
    private fun ok() = rule.onNodeWithText(s(android.R.string.ok)).performClick()
    /**
     * The status is read inside onActivity so it is read on the activity's thread.
     */
    private fun status(): String { var v = ""; scenario.onActivity { v = it.status }; return v }

    private fun openGamepads() {
        for ((id, name) in listOf(1 to "Keyboard", 2 to "Pad A", 3 to "Pad B")) {
            val device = ShadowInputDevice.makeInputDeviceNamed(name)
            setField(device, "mId", id)
            setField(device, "mDescriptor", "d$id")
            // Only id 1 is a keyboard; ids 2 and 3, with descriptors d2 and d3, are joysticks.
            setField(device, "mSources", if (id == 1) InputDevice.SOURCE_KEYBOARD else InputDevice.SOURCE_JOYSTICK)
            shadowOf(context.getSystemService(InputManager::class.java)).addInputDevice(device)
        }
        scenario = ActivityScenario.launch(LauncherActivity::class.java)
        click(R.string.controls_hub)
        click(R.string.controls_gamepad)
    }

    @Test
    fun slotsAssignByAButtonPressAndHoldAfterRestart() {
        // A stored slot whose descriptor matches no connected device should show as absent under
        // its saved name.
        prefs.edit().putString("pad_slot_0_descriptor", "gone").putString("pad_slot_0_name", "Old pad").apply()
        openGamepads()
        shown(s(R.string.gamepad_slot_absent, "Old pad"))
        shown(s(R.string.gamepad_slot_auto_now, "Pad A"))
        // After the first slot goes to automatic, the pads each automatic slot shows are expected
        // to shift to Pad B.
        click(R.string.gamepad_use_auto, 0)
        shown(s(R.string.gamepad_slot_auto_now, "Pad B"))
        click(R.string.gamepad_assign, 1)
        // The prompt names the second slot as 2.
        shown(s(R.string.gamepad_assign_prompt, 2))
        scenario.onActivity {
            // The seventh argument is the device id: 2 is Pad A, so its A button claims the slot
            // being assigned.
            it.dispatchKeyEvent(KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 2, 0))
        }
        shown("Pad A")
        shown(s(R.string.gamepad_slot_auto_now, "Pad B"))
        // The assignment must come back from preferences after recreation.
        scenario.recreate()
        shown("Pad A")
        click(R.string.gamepad_use_auto, 1)
        shown(s(R.string.gamepad_slot_auto_now, "Pad A"))
        // An Assign left unused ends with the screen: a later press elsewhere reassigns nothing.
        click(R.string.gamepad_assign, 0)
        rule.onNodeWithContentDescription(s(R.string.control_back)).performClick()
        // Device 3 presses A after Back has closed the screen, so no pending Assign may record it.
        scenario.onActivity {
            it.dispatchKeyEvent(KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 3, 0))
        }
        assertNull(prefs.getString("pad_slot_0_descriptor", null))
    }

    @Test
    fun buttonsMapResetAndDigitalMode() {
        openGamepads()
        click(R.string.gamepad_buttons)
        rule.onNodeWithText("Handbrake").performClick()
        rule.onNodeWithText("Steer left").performClick()
        // Two clicks map the Handbrake entry to "left", stored under indices 0 and 2.
        assertEquals("left", GamepadButtons.action(prefs, 0, 2))
        click(R.string.gamepad_buttons_reset)
        shown("Handbrake")
        // Reset restores the Handbrake label and removes the mapping.
        rule.onNodeWithText("Steer left").assertDoesNotExist()
        rule.onNodeWithContentDescription(s(R.string.control_back)).performClick()
        click(R.string.gamepad_mode_digital)
        click(R.string.gamepad_buttons)
        shown(s(R.string.gamepad_buttons_digital_note))
        // In digital mode, the steering entries are listed but cannot be remapped.
        rule.onNodeWithText("Steer left").assertHasNoClickAction()
    }

    @Test
    fun writeControlsAsksThenWritesOrReportsNoConfig() {
        val controls = DataSetManager.controlsFile(File(context.filesDir, "datasets/one"))
        controls.parentFile!!.mkdirs()
        controls.writeText("old")
        // The active set "one" is the folder whose controls file was just written.
        prefs.edit().putString("active_data_set", "one").apply()
        openGamepads()
        write()
        shown(s(R.string.controls_write_gamepads_message))
        // The file is untouched until the dialog is confirmed.
        assertEquals("old", controls.readText())
        ok()
        // The written file holds the gamepad mapping as lines such as "1.gas=joy1.button1".
        assertTrue(controls.readText().contains("1.gas=joy1.button1"))
        assertEquals(s(R.string.controls_write_done), status())
        controls.delete()
        // With the controls file removed, confirming reports that there is no config instead of
        // creating one.
        write(); ok()
        assertEquals(s(R.string.controls_write_no_config), status())
    }
}
