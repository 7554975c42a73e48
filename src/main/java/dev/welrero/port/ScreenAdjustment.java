package dev.welrero.port;

import android.content.SharedPreferences;
import android.graphics.Bitmap;

/**
 * The picture adjustment the engine applies (gamma, brightness, contrast, in percent) and the
 * same curve applied to the launcher's preview pictures.
 */
final class ScreenAdjustment {

    private ScreenAdjustment() {
    }

    static int gammaPercent(SharedPreferences prefs) {
        return prefs.getInt("display_gamma", 100);
    }

    static int brightnessPercent(SharedPreferences prefs) {
        return prefs.getInt("display_brightness", 100);
    }

    static int contrastPercent(SharedPreferences prefs) {
        return prefs.getInt("display_contrast", 100);
    }

    /**
     * The 256-entry table for one colour channel. Gamma is a power curve,
     * out = 255 * (in / 255) ^ (100 / gamma), so a gamma above 100 brightens the mid-tones while
     * black and white stay; contrast then scales the distance from middle grey (128); brightness
     * then scales the value. Results are rounded and clamped to 0..255; 100/100/100 is the identity.
     */
    static int[] curve(int gamma, int brightness, int contrast) {
        int[] curve = new int[256];
        for (int in = 0; in < 256; in++) {
            double v = 255 * Math.pow(in / 255.0, 100.0 / gamma);
            v = (v - 128) * contrast / 100 + 128;
            v = v * brightness / 100;
            curve[in] = (int) Math.max(0, Math.min(255, Math.round(v)));
        }
        return curve;
    }

    /**
     * Writes source's pixels into target (same size) with the curve applied to red, green and
     * blue; alpha is kept. scratch holds at least width * height pixels.
     */
    static void apply(Bitmap source, Bitmap target, int[] curve, int[] scratch) {
        int width = source.getWidth();
        int height = source.getHeight();
        source.getPixels(scratch, 0, width, 0, 0, width, height);
        for (int i = width * height - 1; i >= 0; i--) {
            int p = scratch[i];
            scratch[i] = (p & 0xff000000) | curve[(p >> 16) & 0xff] << 16
                    | curve[(p >> 8) & 0xff] << 8 | curve[p & 0xff];
        }
        target.setPixels(scratch, 0, width, 0, 0, width, height);
    }
}
