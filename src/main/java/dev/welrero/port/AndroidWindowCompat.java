package dev.welrero.port;

import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.view.WindowInsets;

/**
 * Window helpers that differ between Android versions.
 */
final class AndroidWindowCompat {
    private AndroidWindowCompat() {
    }

    /**
     * The space that the system bars and the display cutout take on each side, whichever is
     * larger. Before Android 11 only the system window insets are known.
     */
    @SuppressWarnings("deprecation")
    static Rect safeInsets(WindowInsets insets) {
        Rect safe = new Rect();
        if (insets == null) return safe;
        if (Build.VERSION.SDK_INT >= 30) {
            Insets bars = insets.getInsets(WindowInsets.Type.systemBars());
            Insets cutout = insets.getInsets(WindowInsets.Type.displayCutout());
            safe.set(Math.max(bars.left, cutout.left), Math.max(bars.top, cutout.top),
                    Math.max(bars.right, cutout.right), Math.max(bars.bottom, cutout.bottom));
        } else {
            safe.set(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                    insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        }
        return safe;
    }
}
