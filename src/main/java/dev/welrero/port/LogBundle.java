package dev.welrero.port;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The log files in the launcher's log folder (the engine writes there too), and the zip of them
 * that is exported or shared.
 */
final class LogBundle {

    private LogBundle() {
    }

    /** filesDir/logs, created when absent. */
    static File folder(Context context) {
        File folder = new File(context.getFilesDir(), "logs");
        folder.mkdirs();
        return folder;
    }

    /** The log files, newest first (same time: by name). */
    static List<File> files(Context context) {
        List<File> files = new ArrayList<>();
        File[] all = folder(context).listFiles();
        if (all == null) return files;
        // Times are read once: a log being written must not change the order while sorting.
        Map<File, Long> times = new HashMap<>();
        for (File file : all) {
            if (file.isFile()) {
                files.add(file);
                times.put(file, file.lastModified());
            }
        }
        Collections.sort(files, (a, b) -> {
            int order = Long.compare(times.get(b), times.get(a));
            return order != 0 ? order : a.getName().compareTo(b.getName());
        });
        return files;
    }

    /** Their total size in bytes. */
    static long bytes(List<File> files) {
        long total = 0;
        for (File file : files) total += file.length();
        return total;
    }

    /** Writes the log files to out as a zip, one entry each by file name; out stays open. */
    static void zip(Context context, OutputStream out) throws IOException {
        DataSetManager.writeZip(folder(context), files(context), out);
    }

    /** Zips the log files to cacheDir/shared/logs.zip (shared through the FileProvider). */
    static File pack(Context context) throws IOException {
        File folder = new File(context.getCacheDir(), "shared");
        folder.mkdirs();
        File zip = new File(folder, "logs.zip");
        try (OutputStream out = new FileOutputStream(zip)) {
            zip(context, out);
        }
        return zip;
    }

    /** Deletes the log files; returns how many went. */
    static int clear(Context context) {
        int deleted = 0;
        for (File file : files(context)) {
            if (file.delete()) deleted++;
        }
        return deleted;
    }
}
