/*
 * Puts the overlay into a frame, filling it, and gives the overlay the screen size its layout is
 * measured against. windowArea measures the usable window and orders the sides long side first.
 * attach prefers a game-area size saved in preferences when that size is landscape or square and
 * close in shape to the window. Otherwise it keeps the window size.
 */
package dev.welrero.port;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowMetrics;
import android.widget.FrameLayout;

final class TouchPreviewFrame {
    static void attach(Activity activity, FrameLayout frame, TouchControlsOverlay overlay) {
        float[] area = windowArea(activity);
        float previewWidth = area[0];
        float previewHeight = area[1];
        SharedPreferences prefs = GamePreferences.get(activity);
        // A stored zero means no size was saved, and the window size is kept.
        int savedWidth = prefs.getInt("touch_game_area_width", 0);
        int savedHeight = prefs.getInt("touch_game_area_height", 0);
        // windowArea always returns landscape order, so a saved portrait area never passes this
        // check.
        boolean compatibleOrientation = savedWidth >= savedHeight;
        // Use the saved game area only if its aspect ratio is within 20% of the window's.
        boolean sameShape =
                savedHeight > 0
                        && Math.abs((savedWidth / (float) savedHeight) - (previewWidth / previewHeight))
                                < 0.20f * previewWidth / previewHeight;
        // Example: a window of 2000x1000 has ratio 2.0. A saved 1920x1080 area has ratio 1.78, a
        // difference of 0.22, which is under 0.40, so it is used. A saved 1000x1000 area differs
        // by 1.0 and is rejected.
        if (savedWidth > 0 && savedHeight > 0 && compatibleOrientation && sameShape) {
            previewWidth = savedWidth;
            previewHeight = savedHeight;
        }
        overlay.setPreviewReference(previewWidth, previewHeight);
        frame.addView(overlay, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    // Returns the usable window size as landscape: longer side first.
    static float[] windowArea(Activity activity) {
        float width;
        float height;
        if (Build.VERSION.SDK_INT >= 30) {
            WindowMetrics metrics = activity.getWindowManager().getCurrentWindowMetrics();
            Rect bounds = metrics.getBounds();
            // The window bounds cover the whole window, so the insets are subtracted from each
            // side to leave the usable area.
            Rect insets = AndroidWindowCompat.safeInsets(metrics.getWindowInsets());
            width = bounds.width() - insets.left - insets.right;
            height = bounds.height() - insets.top - insets.bottom;
        } else {
            // Before API 30 the display metrics are used as they are, with no insets removed.
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        }
        // A portrait measurement is swapped so the width is always the longer side.
        if (height > width) {
            float oldWidth = width;
            width = height;
            height = oldWidth;
        }
        return new float[] {width, height};
    }
}
