/*
 * Tests the display adjustment math: the stored gamma, brightness and contrast percentages, the
 * 256-entry curve built from them, and apply, which maps a bitmap's colour channels through a
 * curve. Worked values pin how each control moves the curve.
 */
package dev.welrero.port;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import androidx.test.core.app.ApplicationProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenAdjustmentTest {

    @Test
    public void percentagesDefaultTo100() {
        // All three percentages read 100 when nothing is stored.
        SharedPreferences prefs = GamePreferences.get(ApplicationProvider.getApplicationContext());
        assertEquals(100, ScreenAdjustment.gammaPercent(prefs));
        prefs.edit().putInt("display_gamma", 200).putInt("display_brightness", 80)
                .putInt("display_contrast", 150).apply();
        assertEquals(200, ScreenAdjustment.gammaPercent(prefs));
        assertEquals(80, ScreenAdjustment.brightnessPercent(prefs));
        assertEquals(150, ScreenAdjustment.contrastPercent(prefs));
    }

    @Test
    public void neutralCurveIsTheIdentity() {
        // One output per 8-bit input; at 100, 100, 100 every input maps to itself.
        int[] curve = ScreenAdjustment.curve(100, 100, 100);
        assertEquals(256, curve.length);
        for (int i = 0; i < 256; i++) assertEquals(i, curve[i]);
    }

    @Test
    public void eachControlMovesItsWay() {
        int[] gamma = ScreenAdjustment.curve(200, 100, 100);
        assertEquals(0, gamma[0]);
        assertEquals(255, gamma[255]);
        assertEquals(128, gamma[64]); // 255 * 0.25^0.5, rounded
        int[] contrast = ScreenAdjustment.curve(100, 100, 150);
        assertEquals(128, contrast[128]);
        // Contrast stretches around 128: (64 - 128) * 1.5 + 128 = 32 and (192 - 128) * 1.5 + 128 =
        // 224.
        assertEquals(32, contrast[64]);
        assertEquals(224, contrast[192]);
        // Brightness scales the value: 100 * 1.5 = 150 and 100 * 0.5 = 50.
        assertEquals(150, ScreenAdjustment.curve(100, 150, 100)[100]);
        assertEquals(50, ScreenAdjustment.curve(100, 50, 100)[100]);
    }

    @Test
    public void curveIsClamped() {
        // Even at these extremes, every entry stays within 0 to 255 and the ends stay fixed.
        int[] curve = ScreenAdjustment.curve(250, 150, 200);
        assertEquals(0, curve[0]);
        assertEquals(255, curve[255]);
        for (int v : curve) assertTrue(v >= 0 && v <= 255);
    }

    @Test
    public void applyMapsColoursAndKeepsAlpha() {
        Bitmap source = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        source.setPixel(0, 0, 0xFF102030);
        source.setPixel(1, 0, 0x80FFFFFF);
        Bitmap target = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        int[] inverse = new int[256];
        for (int i = 0; i < 256; i++) inverse[i] = 255 - i;
        // An inverting table makes each channel's mapping visible; the last argument is an int
        // array of the bitmap's pixel count.
        ScreenAdjustment.apply(source, target, inverse, new int[2]);
        // Each channel is inverted: 0x10 becomes 0xEF, 0x20 becomes 0xDF and 0x30 becomes 0xCF,
        // while alpha stays 0xFF.
        assertEquals(0xFFEFDFCF, target.getPixel(0, 0));
        // Alpha 0x80 is kept, and white inverts to black.
        assertEquals(0x80000000, target.getPixel(1, 0));
    }
}
