/*
 * A stand-in for the native game engine, which is not rebuilt here. It writes what it was handed
 * (the data set folder, the environment pairs, the configuration file's contents) as
 * engine-<time>.log into the launcher's log folder and shows a plain screen.
 */
package dev.welrero.port;

import android.app.Activity;
import android.view.Gravity;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

final class Engine {

    private Engine() {
    }

    static void start(Activity activity, File dataSet, File config,
            Map<String, String> environment) {
        File folder = LogBundle.folder(activity);
        String time = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.ROOT).format(new Date());
        File log = new File(folder, "engine-" + time + ".log");
        folder.mkdirs();
        try (Writer out = new OutputStreamWriter(new FileOutputStream(log),
                StandardCharsets.UTF_8)) {
            out.write("Engine stand-in\ndata set: " + dataSet.getAbsolutePath() + "\nenvironment:\n");
            for (Map.Entry<String, String> pair : environment.entrySet()) {
                out.write(pair.getKey() + "=" + pair.getValue() + "\n");
            }
            out.write("configuration: " + config.getAbsolutePath() + "\n");
            out.write(config.isFile()
                    ? new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8)
                    : "(absent)\n");
        } catch (IOException e) {
            AppLog.w("Engine", "cannot write " + log, e);
        }
        TextView text = new TextView(activity);
        text.setGravity(Gravity.CENTER);
        text.setText("The engine stand-in runs with the data set " + dataSet.getName() + ".");
        activity.setContentView(text);
    }
}
