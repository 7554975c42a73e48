/*
 * Reports desktop mode by reading two vendor fields of the current Configuration through
 * reflection. It counts as active only when the instance field equals the static constant.
 */
package dev.welrero.port;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Samsung DeX detection.
 */
final class DesktopMode {
    private DesktopMode() {
    }

    static boolean active(Context context) {
        if (context == null) return false;
        Configuration c = context.getResources().getConfiguration();
        try {
            Class<?> cc = c.getClass();
            int enabled = cc.getField("SEM_DESKTOP_MODE_ENABLED").getInt(cc);
            int current = cc.getField("semDesktopModeEnabled").getInt(c);
            return enabled == current;
        } catch (ReflectiveOperationException | IllegalArgumentException ignored) {
            // Devices whose Configuration lacks these fields end here, so they report false.
            return false;
        }
    }
}
