/*
 * Drives the Display and Screen adjustment screens through their Compose semantics and checks both
 * the stored gamma value and the pixels actually drawn. previewPixel renders the whole window into
 * a bitmap, so what is checked is what is drawn, not node state; NATIVE graphics mode lets that
 * drawing carry the adjustment. The expected pixel is rebuilt from the sample drawable and
 * ScreenAdjustment.curve, then compared after a slider change. The test also recreates the
 * activity to check that the value persists, then resets it.
 */
package dev.welrero.port

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Display > Screen adjustment, as a user works it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w900dp-h480dp-land")
class AdjustmentScreenTest {
    @get:Rule val rule = createAndroidComposeRule<LauncherActivity>()
    private val a get() = rule.activity
    private fun s(id: Int) = a.getString(id)

    /** The centre pixel of the preview, as the window draws it. */
    private fun previewPixel(): Int {
        // The bright sample's node bounds are in window coordinates, which match the decor view
        // bitmap drawn below.
        val centre = rule.onNodeWithContentDescription(s(R.string.sample_bright)).fetchSemanticsNode().boundsInWindow.center
        val view = a.window.decorView
        // The full decor view is drawn rather than the node alone, so the pixel includes whatever
        // the window applies on top of the image.
        val image = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(image))
        return image.getPixel(centre.x.toInt(), centre.y.toInt())
    }

    @Test
    fun gammaIsStoredPreviewedKeptAndReset() {
        rule.onNodeWithText(s(R.string.display_settings)).performClick()
        rule.onNodeWithText(s(R.string.screen_adjustment)).performClick()
        val sample = BitmapFactory.decodeResource(a.resources, R.drawable.adjust_sample_bright)
            .let { it.getPixel(it.width / 2, it.height / 2) }
        // With default settings, the preview must show the drawable's own centre pixel unchanged.
        assertEquals(sample, previewPixel())
        rule.onNodeWithContentDescription(s(R.string.gamma_label))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(200f) }
        val prefs = GamePreferences.get(a)
        assertEquals(200, ScreenAdjustment.gammaPercent(prefs))
        // Each colour channel is looked up in the curve by its 0..255 value, and alpha is kept.
        // For example, red is (sample shr 16) and 0xff, and its mapped value is shifted back into
        // bits 16-23.
        val curve = ScreenAdjustment.curve(200, 100, 100)
        val expected = (sample and 0xff000000.toInt()) or (curve[sample shr 16 and 0xff] shl 16) or
            (curve[sample shr 8 and 0xff] shl 8) or curve[sample and 0xff]
        // This guards against a pixel the curve leaves unchanged, which would let the preview
        // check pass even if gamma did nothing.
        assertNotEquals(sample, expected)
        assertEquals(expected, previewPixel())
        rule.onNodeWithContentDescription(s(R.string.sample_dark)).assertDoesNotExist()
        // The dots are the only small clickable nodes; the second shows the dark sample.
        val clickable = rule.onAllNodes(hasClickAction())
        // indexOfLast picks the later of the small nodes, which is the dot for the dark sample;
        // only the dark description's appearance confirms the choice.
        clickable[clickable.fetchSemanticsNodes().indexOfLast { it.size.width < 20 }].performClick()
        rule.onNodeWithContentDescription(s(R.string.sample_dark)).assertExists()
        // After recreation the label must still read 200%, so the value comes from preferences,
        // not from in-memory state.
        rule.activityRule.scenario.recreate()
        rule.onNodeWithText("200%").assertExists()
        rule.onNodeWithText(s(R.string.adjust_reset)).performClick()
        rule.onNodeWithText("200%").assertDoesNotExist()
        // Reset restores all three settings, not just the gamma that was changed.
        assertEquals(listOf(100, 100, 100), listOf(ScreenAdjustment.gammaPercent(prefs),
            ScreenAdjustment.brightnessPercent(prefs), ScreenAdjustment.contrastPercent(prefs)))
    }
}
