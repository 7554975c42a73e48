/*
 * Starts GameActivity under Robolectric with an intent naming a data set folder and an engine
 * config file. It then reads the single log the engine writes in LogBundle's folder. The checks
 * cover the logged set path, the config content and the running flag through the lifecycle. They
 * also cover which debug environment lines appear for stored preferences and intent extras.
 * pairs() takes the expected lines from DebugOptions.ALL, so they follow the option table.
 */
package dev.welrero.port;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import androidx.test.core.app.ApplicationProvider;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    private final Context context = ApplicationProvider.getApplicationContext();
    private final SharedPreferences prefs = GamePreferences.get(context);
    private final File set = new File(context.getFilesDir(), "datasets/one");
    private final File config = new File(context.getFilesDir(), "engine.cfg");

    /**
     * Creates the set folder and a config holding "fps=60" before handing both absolute paths over
     * as extras.
     */
    private Intent intent() throws Exception {
        set.mkdirs();
        Files.write(config.toPath(), "fps=60\n".getBytes());
        return new Intent(context, GameActivity.class)
                .putExtra("data_set", set.getAbsolutePath())
                .putExtra("config", config.getAbsolutePath());
    }

    private String log() throws Exception {
        File[] logs = LogBundle.folder(context).listFiles();
        // Exactly one log file must exist, so each launch writes a single log.
        assertEquals(1, logs.length);
        return new String(Files.readAllBytes(logs[0].toPath()));
    }

    /** The environment lines of the engine's log. */
    private String play(Intent intent) throws Exception {
        // setup() runs the activity up to resumed, and destroy() ends it; the log is read only
        // after that.
        Robolectric.buildActivity(GameActivity.class, intent).setup().destroy();
        String log = log();
        // 13 is the length of "environment:\n", so only the lines between that heading and
        // "configuration:" are returned.
        return log.substring(log.indexOf("environment:\n") + 13, log.indexOf("configuration:"));
    }

    /**
     * Finds the option by name in any group and renders its environment key and value as one
     * "KEY=VALUE" line. An unknown name fails the test.
     */
    private static String pairs(String name) {
        for (DebugOptions.Option[] group : DebugOptions.ALL) {
            for (DebugOptions.Option option : group) {
                if (option.name.equals(name)) {
                    return option.environment[0] + "=" + option.environment[1] + "\n";
                }
            }
        }
        throw new AssertionError(name);
    }

    private void debugOptions() {
        // Debug mode is switched on, with trace_ticks set on and mirror_full set off; both values
        // are expected in the output.
        prefs.edit().putBoolean(DebugOptions.ENABLED, true).putBoolean("debug_trace_ticks", true)
                .putBoolean("debug_mirror_full", false).apply();
    }

    @Test
    public void engineLogsTheSetAndTheConfiguration() throws Exception {
        var game = Robolectric.buildActivity(GameActivity.class, intent()).setup();
        // The static flag is true while the activity lives and false once it is destroyed.
        assertTrue(GameActivity.running);
        String log = log();
        assertTrue(log, log.contains("data set: " + set.getAbsolutePath() + "\n"));
        // The config path is logged followed by the file's own content.
        assertTrue(log, log.contains("configuration: " + config.getAbsolutePath() + "\nfps=60\n"));
        game.pause().stop().destroy();
        assertFalse(GameActivity.running);
    }

    @Test
    public void debugModeAddsTheChangedOptions() throws Exception {
        debugOptions();
        assertEquals(pairs("trace_ticks") + pairs("mirror_full"), play(intent()));
    }

    @Test
    public void debugExtraFalseLeavesThemOut() throws Exception {
        debugOptions();
        // A false "debug" extra drops every debug line, even though the preferences enable debug
        // mode, and the depth16 extra is dropped with them.
        assertEquals("", play(intent().putExtra("debug", false).putExtra("depth16", "on")));
    }

    @Test
    public void optionExtrasAndDepth16() throws Exception {
        // This stored "off" is overridden by the intent's value.
        prefs.edit().putString("debug_depth16", "off").apply();
        Intent intent = intent().putExtra("debug", true).putExtra("mirror_full", false)
                .putExtra("depth16", "ab");
        // With debug turned on by the extra, only mirror_full was set, so only its line appears.
        // DEPTH16 carries the extra's text verbatim.
        assertEquals(pairs("mirror_full") + "DEPTH16=ab\n", play(intent));
    }
}
