/*
 * Drives LauncherActivity's Controls > Touch screen in a landscape 900x480 dp configuration,
 * through Compose nodes and classic views. Helpers find nodes by their string resources, click
 * them or set slider progress through semantics, and send touches through the activity window so
 * they reach views by normal hit testing. Clicks and touches end by draining the main looper and
 * waiting for Compose, so the preview and preferences are settled before checks. The tests read
 * the preview's rectangles and the shared preferences to confirm that settings, layout edits and
 * chosen keys are applied and kept.
 */
package dev.welrero.port

import android.app.AlertDialog
import android.os.Looper
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

/** Controls > Touch: the preview, the layout editor and the touch keys. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w900dp-h480dp-land")
class TouchScreenTest {
    @get:Rule val rule = createAndroidComposeRule<LauncherActivity>()
    private val a get() = rule.activity
    /**
     * Fetched anew on each use, from whichever activity the rule holds at the time.
     */
    private val prefs get() = GamePreferences.get(a)

    private fun <T : View> v(id: Int): T = a.findViewById<T>(id)!!
    /**
     * View posts need the Robolectric main looper drained, and Compose needs its own wait for
     * recomposition.
     */
    private fun idle() { shadowOf(Looper.getMainLooper()).idle(); rule.waitForIdle() }
    private fun click(id: Int) { rule.onNodeWithText(a.getString(id)).performClick(); idle() }
    private fun press(id: Int) { v<View>(id).performClick(); idle() }
    /**
     * Sets a Compose slider's value directly through its SetProgress action, finding it by content
     * description.
     */
    private fun slide(label: Int, value: Float) = rule.onNodeWithContentDescription(a.getString(label))
        .performSemanticsAction(SemanticsActions.SetProgress) { it(value) }
    private fun openTouch() { click(R.string.controls_hub); click(R.string.controls_touch) }
    private fun text(id: Int) = v<TextView>(id).text

    /** A finger on a view (its own coordinates), through the window. */
    private fun touch(view: View, action: Int, x: Float, y: Float) {
        // Converts view-local coordinates to window coordinates, so the activity routes the event
        // to the view by hit testing.
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + x, at[1] + y, 0))
        idle()
    }

    @Test
    fun previewFollowsTheSettings() {
        openTouch()
        val p = a.touchPreview!!
        val gas = p.controlRect("gas")!!
        slide(R.string.size_label, 115f)
        assertEquals(gas.width() * 1.15f, p.controlRect("gas")!!.width(), 0.5f)
        slide(R.string.opacity_label, 40f)
        // 40 percent of 255 gives alpha 102.
        assertEquals(102, p.controlAlpha())
        val sized = p.controlRect("gas")!!
        slide(R.string.touch_edge_label, 32f)
        assertTrue(p.controlRect("gas")!!.centerX() < sized.centerX())
        click(R.string.layout_right_handed)
        click(R.string.layout_left_handed)
        // Left-handed mirrors the layout, putting steering in the right half of the preview.
        assertTrue(p.controlRect("steering")!!.centerX() > p.width / 2)
        // The switch starts on, so one click turns touch off and the preview drops gas.
        click(R.string.pref_touch_enabled)
        assertNull(p.controlRect("gas"))
    }

    @Test
    fun editorSelectsMovesResizesResetsAndReturns() {
        openTouch()
        val before = a.touchPreview!!.controlRect("gas")!!
        click(R.string.edit_touch_layout)
        // The editor's overlay is the first child of its canvas.
        val overlay = v<FrameLayout>(R.id.editor_canvas).getChildAt(0) as TouchControlsOverlay
        val (x, y) = overlay.controlRect("gas")!!.let { it.centerX() to it.centerY() }
        touch(overlay, MotionEvent.ACTION_DOWN, x, y)
        // Selection happens on ACTION_DOWN, before any move or release.
        assertEquals(a.getString(R.string.control_gas), text(R.id.editor_selection))
        touch(overlay, MotionEvent.ACTION_MOVE, x - 40, y - 20)
        touch(overlay, MotionEvent.ACTION_UP, x - 73, y - 31)
        // With snapping on by default, the stored fraction divided by GRID is a whole number of
        // grid steps.
        val step = prefs.getFloat("touch_pos_gas_x", 0f) / TouchControlsOverlay.GRID
        assertEquals(0f, step - Math.round(step), 1e-3f) // snapped to the grid
        val bar = v<SeekBar>(R.id.editor_visual)
        // A down and up at 75% of the bar's width set its progress; the value is read back, not
        // assumed.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) touch(bar, action, bar.width * .75f, 9f)
        val size = bar.progress
        assertEquals(size, overlay.selectedVisualSize())
        assertEquals(a.getString(R.string.editor_button_size, size), text(R.id.editor_visual_label))
        press(R.id.editor_done)
        assertEquals(LauncherActivity.Screen.Touch, a.screen)
        val edited = a.touchPreview!!.controlRect("gas")!!
        // The Touch screen's preview reads the stored size: its width is the width before editing
        // times size/100.
        assertEquals(before.width() * size / 100, edited.width(), 0.5f)
        // The drag went left, so the stored position moves gas left in the preview too.
        assertTrue(edited.centerX() < before.centerX())
        click(R.string.edit_touch_layout)
        press(R.id.editor_reset)
        assertTrue(prefs.contains("touch_size_gas")) // it asks first
        // Only the dialog's positive button carries out the reset.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertFalse(prefs.contains("touch_size_gas") || prefs.contains("touch_pos_gas_x"))
        // System back leaves the editor as Done does.
        a.onBackPressedDispatcher.onBackPressed()
        idle()
        // After the reset and back, the preview matches the one before any editing.
        assertEquals(before, a.touchPreview!!.controlRect("gas"))
    }

    @Test
    fun touchKeyIsStoredAndShownAfterRestart() {
        openTouch()
        click(R.string.touch_keys_button)
        // The entry showing Up opens the key list; choosing F1 stores KEYCODE_F1 for gas.
        rule.onNodeWithText("Up").performClick()
        rule.onNodeWithText("F1").performScrollTo().performClick()
        assertEquals(KeyEvent.KEYCODE_F1, GamePreferences.getTouchKey(prefs, "gas"))
        // Recreating the activity rebuilds the screen, so F1 must come from the stored preference.
        rule.activityRule.scenario.recreate()
        rule.onNodeWithText("F1").assertExists()
    }
}
