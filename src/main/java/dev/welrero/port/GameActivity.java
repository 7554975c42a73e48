package dev.welrero.port;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The activity Play starts: reads the launch intent and the preferences, builds the engine's
 * environment from the debug options and hands it, the data set and the configuration file to
 * the engine. Back finishes it, which returns to the launcher.
 */
public final class GameActivity extends Activity {

    /** True from onCreate to onDestroy; the launcher reads it. */
    static volatile boolean running;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        running = true;
        AppLog.configure(this);
        Intent intent = getIntent();
        String dataSet = intent.getStringExtra("data_set");
        String config = intent.getStringExtra("config");
        if (dataSet == null || config == null) {
            AppLog.w("GameActivity", "started without data set or configuration");
            finish();
            return;
        }
        Map<String, String> environment = environment(GamePreferences.get(this), intent);
        Engine.start(this, new File(dataSet), new File(config), environment);
    }

    @Override
    protected void onDestroy() {
        running = false;
        super.onDestroy();
    }

    /**
     * With debug mode on, the environment pairs of each option whose value differs from its
     * default, then depth16 as DEPTH16 when set; empty otherwise. A later pair of the same name
     * replaces an earlier one.
     */
    static Map<String, String> environment(SharedPreferences prefs, Intent intent) {
        Map<String, String> environment = new LinkedHashMap<>();
        if (!DebugOptions.enabled(prefs, intent)) return environment;
        for (DebugOptions.Option[] group : DebugOptions.ALL) {
            for (DebugOptions.Option option : group) {
                if (DebugOptions.value(prefs, intent, option) == option.byDefault) continue;
                for (int i = 0; i < option.environment.length; i += 2) {
                    environment.put(option.environment[i], option.environment[i + 1]);
                }
            }
        }
        String depth16 = DebugOptions.depth16(prefs, intent);
        if (!depth16.isEmpty()) {
            environment.put(DebugOptions.DEPTH16.toUpperCase(Locale.ROOT), depth16);
        }
        return environment;
    }
}
