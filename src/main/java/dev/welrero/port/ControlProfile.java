package dev.welrero.port;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * The default control sets written into a data set's control configuration. The format is one
 * binding a line, "player.action=device.input" (e.g. "1.gas=joy1.button1"), after "#" comment
 * lines. Gamepad sets bind both players to joysticks whose button numbers follow
 * GamepadButtons.ACTION_IDS (the launcher's button mapping feeds them); the keyboard set binds
 * player 1 to keys.
 */
final class ControlProfile {

    enum Kind { GAMEPADS, KEYBOARD }

    /** Keyboard actions and their keys, in pairs. */
    private static final String[] KEYS = {
            "gas", "up", "brake", "down", "left", "left", "right", "right",
            "handbrake", "space", "gear_up", "a", "gear_down", "z", "horn", "h", "lights", "l",
            "look_back", "b", "camera", "c", "recover", "r", "spikes", "s", "pause", "p",
            "back", "escape",
    };

    private ControlProfile() {
    }

    /**
     * Replaces the set's control configuration with the default set of that kind. Returns false,
     * writing nothing, when the set has no control configuration.
     */
    static boolean write(File setFolder, Kind kind) throws IOException {
        File target = DataSetManager.controlsFile(setFolder);
        if (target == null || !target.isFile()) return false;
        // Written beside it first, so a failed write leaves the old configuration whole.
        File temp = new File(target.getPath() + ".tmp");
        try (Writer out = new OutputStreamWriter(new FileOutputStream(temp),
                StandardCharsets.UTF_8)) {
            out.write(text(kind));
        }
        if (!temp.renameTo(target)) {
            temp.delete();
            throw new IOException("cannot replace " + target);
        }
        return true;
    }

    private static String text(Kind kind) {
        StringBuilder text = new StringBuilder("# Controls written by the launcher: ")
                .append(kind.name().toLowerCase(Locale.ROOT))
                .append("\n# player.action=device.input\n");
        if (kind == Kind.KEYBOARD) {
            for (int i = 0; i < KEYS.length; i += 2) {
                text.append("1.").append(KEYS[i]).append("=key.").append(KEYS[i + 1]).append('\n');
            }
            return text.toString();
        }
        for (int player = 1; player <= 2; player++) {
            text.append(player).append(".steer=joy").append(player).append(".axis_x\n");
            String[] actions = GamepadButtons.ACTION_IDS;
            for (int i = 0; i < actions.length; i++) {
                if (actions[i].equals("none")) continue;
                text.append(player).append('.').append(actions[i]).append("=joy").append(player)
                        .append(".button").append(i + 1).append('\n');
            }
        }
        return text.toString();
    }
}
