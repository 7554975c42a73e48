/*
 * Tests controller slots, button mapping and control-file writing against devices faked into the
 * Robolectric input manager. Each test builds its devices with connect, drives GamepadSlots or
 * GamepadButtons through the shared preferences, and checks what resolve, capture and the mapping
 * getters read back. Slot choices, button actions and digital mode all live in the one preferences
 * object, so a test's edits stay visible to its later calls. The last test writes a data set's
 * controls file through ControlProfile and reads the text back.
 */
package dev.welrero.port;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.input.InputManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import androidx.test.core.app.ApplicationProvider;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInputDevice;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GamepadsTest {

    private final Context context = ApplicationProvider.getApplicationContext();
    /**
     * Every GamepadSlots and GamepadButtons call below reads and writes this one preferences
     * object.
     */
    private final SharedPreferences prefs = GamePreferences.get(context);

    /** InputDeviceBuilder.build() fails under Robolectric 4.18.1. */
    private void connect(int id, String name, int sources) {
        InputDevice device = ShadowInputDevice.makeInputDeviceNamed(name);
        ReflectionHelpers.setField(device, "mId", id);
        // Descriptor "d" + id is what capture stores for a slot, so pad id 2 shows up as "d2".
        ReflectionHelpers.setField(device, "mDescriptor", "d" + id);
        ReflectionHelpers.setField(device, "mSources", sources);
        shadowOf(context.getSystemService(InputManager.class)).addInputDevice(device);
    }

    /**
     * Only ids 2 and 3 count as controllers for resolve: the keyboard-only device is skipped,
     * while both the gamepad-plus-joystick and the joystick-only device are taken in id order.
     */
    private void connectPads() {
        connect(1, "Keyboard", InputDevice.SOURCE_KEYBOARD);
        connect(2, "Pad A", InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK);
        connect(3, "Pad B", InputDevice.SOURCE_JOYSTICK);
    }

    /**
     * Arguments are down time, event time, action, key code, repeat, meta state, device id, scan
     * code, flags and source, so only the device and action vary between calls.
     */
    private static KeyEvent key(int device, int action) {
        return new KeyEvent(0, 0, action, KeyEvent.KEYCODE_BUTTON_A, 0, 0, device, 0, 0,
                InputDevice.SOURCE_GAMEPAD);
    }

    /**
     * Renders both slots as one string, with "-" for an empty slot, for example "Pad B,Pad A".
     */
    private static String names(GamepadSlots.Pad[] pads) {
        return (pads[0] == null ? "-" : pads[0].name) + "," + (pads[1] == null ? "-" : pads[1].name);
    }

    @Test
    public void automaticSlotsTakeTheControllersInOrder() {
        // With no devices connected, both slots resolve empty.
        assertEquals("-,-", names(GamepadSlots.resolve(prefs)));
        connectPads();
        assertEquals("Pad A,Pad B", names(GamepadSlots.resolve(prefs)));
        // An absent assigned pad leaves its slot empty.
        prefs.edit().putString("pad_slot_0_descriptor", "gone")
                .putString("pad_slot_0_name", "Old pad").apply();
        // Slot 0 keeps its assignment to the absent descriptor and stays empty, while the
        // automatic slot 1 takes the first controller.
        assertEquals("-,Pad A", names(GamepadSlots.resolve(prefs)));
        // The stored name is still reported while its pad is absent.
        assertEquals("Old pad", GamepadSlots.assignedName(prefs, 0));
    }

    @Test
    public void captureAssignsThePressingPad() {
        connectPads();
        // A press from the keyboard device is refused, as is a key-up from a pad; only the
        // key-down from pad 2 is captured.
        assertFalse(GamepadSlots.capture(prefs, 1, key(1, KeyEvent.ACTION_DOWN)));
        assertFalse(GamepadSlots.capture(prefs, 1, key(2, KeyEvent.ACTION_UP)));
        assertTrue(GamepadSlots.capture(prefs, 1, key(2, KeyEvent.ACTION_DOWN)));
        assertEquals("d2", GamepadSlots.assigned(prefs, 1));
        assertEquals("Pad A", GamepadSlots.assignedName(prefs, 1));
        // Once Pad A is pinned to slot 1, the automatic slot 0 takes the remaining controller, Pad
        // B.
        assertEquals("Pad B,Pad A", names(GamepadSlots.resolve(prefs)));
        // It leaves slot 2.
        assertTrue(GamepadSlots.capture(prefs, 0, key(2, KeyEvent.ACTION_DOWN)));
        // Capturing the same pad into slot 0 clears slot 1's stored descriptor to an empty string.
        assertEquals("", GamepadSlots.assigned(prefs, 1));
        GamepadSlots.useAutomatic(prefs, 0);
        // useAutomatic also clears the stored descriptor, which returns both slots to id order.
        assertEquals("", GamepadSlots.assigned(prefs, 0));
        assertEquals("Pad A,Pad B", names(GamepadSlots.resolve(prefs)));
    }

    @Test
    public void buttonMappingAndReset() {
        // Each label array has one label per id, in the same order.
        assertEquals(GamepadButtons.BUTTON_IDS.length, GamepadButtons.buttonLabels(context).length);
        assertEquals(GamepadButtons.ACTION_IDS.length, GamepadButtons.actionLabels(context).length);
        // Button index 2 defaults to "handbrake"; setAction affects only player 0's map, and reset
        // restores that player's default.
        assertEquals("handbrake", GamepadButtons.action(prefs, 0, 2));
        GamepadButtons.setAction(prefs, 0, 2, "horn");
        assertEquals("horn", GamepadButtons.action(prefs, 0, 2));
        assertEquals("handbrake", GamepadButtons.action(prefs, 1, 2));
        GamepadButtons.reset(prefs, 0);
        assertEquals("handbrake", GamepadButtons.action(prefs, 0, 2));
    }

    @Test
    public void digitalModeFixesSteeringGasAndBrake() {
        assertFalse(GamepadButtons.digital(prefs, 1));
        GamepadButtons.setDigital(prefs, 1, true);
        assertTrue(GamepadButtons.digital(prefs, 1));
        // The array length proves there are 14 button ids; digital mode fixes index 0 to gas, 1 to
        // brake, 12 and 13 to left and right, and leaves the rest null.
        String[] fixed = new String[GamepadButtons.BUTTON_IDS.length];
        for (int i = 0; i < fixed.length; i++) {
            fixed[i] = GamepadButtons.digitalAction(i);
        }
        assertArrayEquals(new String[] {"gas", "brake", null, null, null, null, null, null, null,
                null, null, null, "left", "right"}, fixed);
    }

    @Test
    public void writeControls() throws Exception {
        File set = new File(context.getFilesDir(), "datasets/one");
        File controls = DataSetManager.controlsFile(set);
        // With no controls file yet, write returns false and creates none.
        assertFalse(ControlProfile.write(set, ControlProfile.Kind.GAMEPADS));
        assertFalse(controls.exists());
        controls.getParentFile().mkdirs();
        Files.write(controls.toPath(), "old".getBytes());
        // Once the file exists, write replaces its whole text, which is why "old" is gone
        // afterwards.
        assertTrue(ControlProfile.write(set, ControlProfile.Kind.GAMEPADS));
        String text = new String(Files.readAllBytes(controls.toPath()));
        // Lines are prefixed with the player number, and each player reads from its own joyN
        // device.
        assertTrue(text, text.contains("\n1.steer=joy1.axis_x\n1.gas=joy1.button1\n"));
        assertTrue(text, text.contains("\n2.brake=joy2.button2\n") && !text.contains("old"));
        assertTrue(ControlProfile.write(set, ControlProfile.Kind.KEYBOARD));
        text = new String(Files.readAllBytes(controls.toPath()));
        // The keyboard profile writes key bindings and no joystick line at all.
        assertTrue(text, text.contains("\n1.gas=key.up\n") && !text.contains("joy"));
    }
}
