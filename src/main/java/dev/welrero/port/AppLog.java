/*
 * Wraps android.util.Log so that every call is dropped unless one static flag is set. configure
 * reads that flag from the stored debug-mode preference, and setEnabled overrides it directly. The
 * flag is volatile, so a change made on one thread is seen by logging calls on others.
 */
package dev.welrero.port;

import android.content.Context;
import android.util.Log;

/**
 * The app's logger: lines reach logcat only while debug mode is on.
 */
public final class AppLog {

    private static volatile boolean on;

    private AppLog() {
    }

    /** Takes the on/off state from the debug-mode preference. */
    static void configure(Context context) {
        // A later setEnabled call replaces this value until configure runs again.
        on = DebugOptions.enabled(context);
    }

    static void setEnabled(boolean enable) {
        on = enable;
    }

    public static boolean enabled() {
        return on;
    }

    static void v(String tag, String msg) {
        if (on) Log.v(tag, msg);
    }

    static void d(String tag, String msg) {
        if (on) Log.d(tag, msg);
    }

    static void i(String tag, String msg) {
        if (on) Log.i(tag, msg);
    }

    static void w(String tag, String msg) {
        if (on) Log.w(tag, msg);
    }

    static void w(String tag, String msg, Throwable t) {
        if (on) Log.w(tag, msg, t);
    }

    static void e(String tag, String msg) {
        if (on) Log.e(tag, msg);
    }

    static void e(String tag, String msg, Throwable t) {
        if (on) Log.e(tag, msg, t);
    }
}
