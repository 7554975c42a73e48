package dev.welrero.port;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * The engine's debugging switches: one row per switch, with its description
 * and the environment variables it sets for the engine. They come in three
 * groups: traces, code checks and picture options.
 */
final class DebugOptions {

    static final String DEPTH16 = "depth16";

    /** Preference key of debug mode itself. */
    static final String ENABLED = "debug_mode";

    /** A switch with its name, default and the legend of what it does. */
    static final class Option {

        final String name;
        final boolean byDefault;
        final String description;

        /** Environment variable names and values, in pairs. */
        final String[] environment;

        /**
         * Expects an even number of environment strings (name, value, name, value).
         */
        Option(String name, boolean byDefault, String description,
                String... environment) {
            this.name = name;
            this.byDefault = byDefault;
            this.description = description;
            this.environment = environment;
        }

        /**
         * Stored key is "debug_" plus the name, so "trace_ticks" becomes "debug_trace_ticks". An
         * option named "mode" would share its key with ENABLED ("debug_mode").
         */
        String preference() {
            return "debug_" + name;
        }
    }

    /** Traces written by the engine. */
    static final Option[] TRACES = {
            new Option("trace_ticks", false,
                "The game's clock against real time [TICKS]",
                "NFS_TICK_TRACE", "1"),
            new Option("trace_input", false,
                "What player one's car is driven with [INPUT]",
                "NFS_INPUT_TRACE", "1"),
            new Option("trace_pointer", false,
                "The game's cursor and the touch pointer",
                "NFS_POINTER_TRACE", "1"),
            new Option("trace_cars", false,
                "Every car's memory to cars.bin (with ticks)",
                "NFS_CAR_TRACE", "1"),
            new Option("live_counter", false,
                "Live functions log: writes which of the game's functions "
                + "are running to functions.bin as it plays",
                "NFS_FUNC_LOG", "1"),
            new Option("replay_trace", false,
                "Every car at every physics step, to logs/trace-*.bin",
                "NFS_REPLAY_TRACE", "1"),
            new Option("perf_trace", false,
                "Missing performance data logging [PERF] [PERFTIME]",
                "NFS_PERF_TRACE", "1"),
            new Option("net_trace", false,
                "EA's comm library, for network races [COMM]",
                "NFS_NET_TRACE", "1"),
            new Option("trace_api", false,
                "Every win32 call and file opened (very heavy)",
                "NFS_TRACE_API", "1",
                "SDL_LOGGING", "app=verbose,error=verbose"),
    };

    /** Which natives run, and the checks on them. */
    static final Option[] CODE = {
            new Option("natives", true,
                "Car specs native (off: generated code)",
                "NFS_NATIVES", "0"),
            new Option("load_check", false,
                "Check the loading natives [NATIVE]",
                "NFS_NATIVE_CHECK", "load"),
            new Option("native_check", false,
                "Check every checked native [NATIVE]",
                "NFS_NATIVE_CHECK", "1"),
            new Option("mad_check", false,
                "Check the movie decoder [MAD]",
                "NFS_MAD_CHECK", "1"),
    };

    /** Picture improvements; switching one off sets its variable to "0". */
    static final Option[] PICTURE = {
            new Option("mirror_full", true,
                "Full rear-view mirror (off: the original's)",
                "NFS_MIRROR_FULL", "0"),
            new Option("car_detail_full", true,
                "Full car detail",
                "NFS_CAR_DETAIL_FULL", "0"),
            new Option("textures32", true,
                "Full-colour textures",
                "NFS_TEXTURES32", "0"),
            new Option("widescreen", true,
                "Widescreen modes in the driver",
                "NFS_WIDESCREEN", "0"),
            new Option("track_neighbours", true,
                "Extended track neighbours",
                "NFS_TRACK_NEIGHBOURS", "0"),
            new Option("texcoord_rebase", true,
                "Texture coordinates brought near the origin",
                "NFS_TEXCOORD_REBASE", "0"),
            new Option("gl_thread", true,
                "OpenGL on its own thread",
                "NFS_GL_THREAD", "0"),
            new Option("perf_hint", true,
                "Android performance hint",
                "NFS_PERF_HINT", "0"),
    };

    /**
     * reset clears only the groups listed here. Options in an array left out would keep their
     * stored values.
     */
    static final Option[][] ALL = {TRACES, CODE, PICTURE};

    private DebugOptions() {
    }

    /** The launch intent's "debug" extra if given, else the stored preference. */
    static boolean enabled(SharedPreferences prefs, Intent intent) {
        // hasExtra is checked first because getBooleanExtra cannot tell an absent extra from
        // false. A present extra always overrides the stored preference.
        if (intent != null && intent.hasExtra("debug")) {
            return intent.getBooleanExtra("debug", false);
        }
        return prefs.getBoolean(ENABLED, false);
    }

    /** The stored debug-mode preference. */
    static boolean enabled(Context context) {
        return GamePreferences.get(context).getBoolean(ENABLED, false);
    }

    /** The intent's extra for this option if given, else the stored preference. */
    static boolean value(SharedPreferences prefs, Intent intent, Option option) {
        // The extra uses the bare name ("natives"), while the preference uses the prefixed key
        // ("debug_natives").
        if (intent != null && intent.hasExtra(option.name)) {
            // byDefault is used here only when the extra is present but not a boolean.
            return intent.getBooleanExtra(option.name, option.byDefault);
        }
        return prefs.getBoolean(option.preference(), option.byDefault);
    }

    /**
     * The intent's depth16 extra if given, else the stored value, or ""
     * where nothing is stored.
     */
    static String depth16(SharedPreferences prefs, Intent intent) {
        // getStringExtra gives null only when the extra is absent. An extra of "" still overrides
        // the stored value.
        String extra = intent != null
                ? intent.getStringExtra(DEPTH16) : null;
        if (extra != null) return extra;
        // "" is the same as DEPTH16_VALUES[0], meaning unset.
        return prefs.getString("debug_depth16", "");
    }

    /** Removes every stored option and the depth16 setting. */
    static void reset(SharedPreferences prefs) {
        // A single editor collects every removal so one apply writes them all together.
        SharedPreferences.Editor edit = prefs.edit();
        for (Option[] group : ALL) {
            for (Option option : group) {
                edit.remove(option.preference());
            }
        }
        // depth16 is not an Option, so it is removed by hand. ENABLED is not removed, so debug
        // mode itself survives a reset.
        edit.remove("debug_depth16").apply();
    }

    /** The choices for depth16; "" leaves it unset. */
    static final String[] DEPTH16_VALUES = {"", "off", "on", "ab"};
}
