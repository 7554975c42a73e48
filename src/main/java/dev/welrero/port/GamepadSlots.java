package dev.welrero.port;

import android.content.SharedPreferences;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's two pad slots. A slot holds the pad assigned to it while that pad is connected;
 * slots without an assignment take the remaining game controllers in the system's order.
 */
final class GamepadSlots {

    private static final int COUNT = 2;

    /** Axes whose deflection past half way counts as a press while capturing. */
    private static final int[] PRESS_AXES = {
            MotionEvent.AXIS_X, MotionEvent.AXIS_Y, MotionEvent.AXIS_Z, MotionEvent.AXIS_RZ,
            MotionEvent.AXIS_HAT_X, MotionEvent.AXIS_HAT_Y, MotionEvent.AXIS_LTRIGGER,
            MotionEvent.AXIS_RTRIGGER, MotionEvent.AXIS_GAS, MotionEvent.AXIS_BRAKE,
    };

    /** A connected game controller, known by its stable descriptor. */
    static final class Pad {

        final String name;
        final String descriptor;

        Pad(String name, String descriptor) {
            this.name = name;
            this.descriptor = descriptor;
        }
    }

    private GamepadSlots() {
    }

    /** Preference keys; slots count from 0. */
    private static String descriptorKey(int slot) {
        return "pad_slot_" + slot + "_descriptor";
    }

    private static String nameKey(int slot) {
        return "pad_slot_" + slot + "_name";
    }

    /** The pad of each slot, null where a slot has none (or its assigned pad is absent). */
    static Pad[] resolve(SharedPreferences prefs) {
        List<Pad> free = connected();
        Pad[] slots = new Pad[COUNT];
        for (int slot = 0; slot < COUNT; slot++) {
            String wanted = assigned(prefs, slot);
            for (int i = 0; i < free.size() && !wanted.isEmpty(); i++) {
                if (free.get(i).descriptor.equals(wanted)) {
                    slots[slot] = free.remove(i);
                    break;
                }
            }
        }
        // An assigned slot whose pad is absent stays empty rather than borrowing another pad.
        for (int slot = 0; slot < COUNT; slot++) {
            if (assigned(prefs, slot).isEmpty() && !free.isEmpty()) {
                slots[slot] = free.remove(0);
            }
        }
        return slots;
    }

    /** The connected game controllers, one entry per descriptor, in device id order. */
    private static List<Pad> connected() {
        List<Pad> pads = new ArrayList<>();
        for (int id : InputDevice.getDeviceIds()) {
            InputDevice device = InputDevice.getDevice(id);
            if (!isController(device)) continue;
            boolean known = false;
            for (Pad pad : pads) {
                known |= pad.descriptor.equals(device.getDescriptor());
            }
            if (!known) pads.add(new Pad(device.getName(), device.getDescriptor()));
        }
        return pads;
    }

    /** The descriptor assigned to the slot, "" when it is automatic. */
    static String assigned(SharedPreferences prefs, int slot) {
        return prefs.getString(descriptorKey(slot), "");
    }

    /** The name the assigned pad had when it was assigned. */
    static String assignedName(SharedPreferences prefs, int slot) {
        return prefs.getString(nameKey(slot), "");
    }

    static void useAutomatic(SharedPreferences prefs, int slot) {
        prefs.edit().remove(descriptorKey(slot)).remove(nameKey(slot)).apply();
    }

    /**
     * Assigns the pad that sent the event to the slot when the event is a button press or a
     * clear axis movement from a game controller; the pad leaves any other slot it had.
     */
    static boolean capture(SharedPreferences prefs, int slot, InputEvent event) {
        InputDevice device = InputDevice.getDevice(event.getDeviceId());
        if (!isController(device) || !isPress(event)) return false;
        SharedPreferences.Editor edit = prefs.edit();
        for (int other = 0; other < COUNT; other++) {
            if (other != slot && assigned(prefs, other).equals(device.getDescriptor())) {
                edit.remove(descriptorKey(other)).remove(nameKey(other));
            }
        }
        edit.putString(descriptorKey(slot), device.getDescriptor())
                .putString(nameKey(slot), device.getName())
                .apply();
        return true;
    }

    private static boolean isPress(InputEvent event) {
        if (event instanceof KeyEvent) {
            return ((KeyEvent) event).getAction() == KeyEvent.ACTION_DOWN;
        }
        if (event instanceof MotionEvent) {
            MotionEvent motion = (MotionEvent) event;
            if (!motion.isFromSource(InputDevice.SOURCE_CLASS_JOYSTICK)) return false;
            for (int axis : PRESS_AXES) {
                if (Math.abs(motion.getAxisValue(axis)) > 0.5f) return true;
            }
        }
        return false;
    }

    /** A real (not virtual) device with gamepad buttons or a joystick. */
    private static boolean isController(InputDevice device) {
        if (device == null || device.isVirtual() || device.getDescriptor() == null) return false;
        int sources = device.getSources();
        return (sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                || (sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK;
    }
}
