package dev.welrero.port;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Which game action each pad button triggers, per slot. In analog mode the stick steers and the
 * triggers give gas and brake; in digital mode the d-pad steers and A and B give full gas and
 * brake, and those four buttons are fixed.
 */
final class GamepadButtons {

    /** Order of R.array.pad_button_labels. */
    static final String[] BUTTON_IDS = {
            "a", "b", "x", "y", "l1", "r1", "l2", "r2", "select", "start",
            "dpad_up", "dpad_down", "dpad_left", "dpad_right",
    };

    /** Order of R.array.pad_action_labels; "none" leaves a button unused. */
    static final String[] ACTION_IDS = {
            "gas", "brake", "left", "right", "handbrake", "gear_up", "gear_down", "horn", "lights",
            "look_back", "camera", "recover", "spikes", "pause", "back", "none",
    };

    /** The default action of each button, in BUTTON_IDS order. */
    private static final String[] DEFAULTS = {
            "gas", "brake", "handbrake", "look_back", "gear_down", "gear_up", "brake", "gas",
            "camera", "pause", "horn", "lights", "recover", "spikes",
    };

    /** The fixed actions of digital mode, in BUTTON_IDS order; null where the user chooses. */
    private static final String[] DIGITAL = {
            "gas", "brake", null, null, null, null, null, null, null, null,
            null, null, "left", "right",
    };

    private GamepadButtons() {
    }

    private static String key(int slot, int index) {
        return "pad_" + slot + "_button_" + BUTTON_IDS[index];
    }

    private static String digitalKey(int slot) {
        return "pad_" + slot + "_digital";
    }

    /** The stored action of the button, else its default. */
    static String action(SharedPreferences prefs, int slot, int index) {
        String stored = prefs.getString(key(slot, index), DEFAULTS[index]);
        return GamePreferences.indexOf(ACTION_IDS, stored) >= 0 ? stored : DEFAULTS[index];
    }

    static void setAction(SharedPreferences prefs, int slot, int index, String actionId) {
        prefs.edit().putString(key(slot, index), actionId).apply();
    }

    /** Puts every button of the slot back to its default action. */
    static void reset(SharedPreferences prefs, int slot) {
        SharedPreferences.Editor edit = prefs.edit();
        for (int index = 0; index < BUTTON_IDS.length; index++) {
            edit.remove(key(slot, index));
        }
        edit.apply();
    }

    static boolean digital(SharedPreferences prefs, int slot) {
        return prefs.getBoolean(digitalKey(slot), false);
    }

    static void setDigital(SharedPreferences prefs, int slot, boolean digital) {
        prefs.edit().putBoolean(digitalKey(slot), digital).apply();
    }

    /** The action the button is fixed to in digital mode, else null. */
    static String digitalAction(int index) {
        return DIGITAL[index];
    }

    static String[] buttonLabels(Context context) {
        return context.getResources().getStringArray(R.array.pad_button_labels);
    }

    static String[] actionLabels(Context context) {
        return context.getResources().getStringArray(R.array.pad_action_labels);
    }
}
