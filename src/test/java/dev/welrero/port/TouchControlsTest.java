/*
 * Robolectric tests that drive the touch-control overlay directly and check GamePreferences'
 * helpers. Each overlay is laid out at half its 2000x1000 reference size, so view pixels double
 * when stored. Positions are saved in the shared preferences as fractions of the reference width
 * and height. Tests change settings by writing preferences and calling refreshSettings, or by
 * feeding MotionEvents through dispatchTouchEvent. The editor reports its selection label through
 * a callback into picked, and every overlay reads the same store, which is how one overlay's edits
 * show up in another.
 */
package dev.welrero.port;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The touch preview, the layout editor, the touch keys and GamePreferences' rules. */
@RunWith(RobolectricTestRunner.class)
public class TouchControlsTest {
    private Activity activity;
    private SharedPreferences prefs;
    /**
     * Last label the editor passed to its selection callback; it stays null until an editor
     * overlay reports one.
     */
    private String picked;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The store the overlays read; tests write keys here, then call refreshSettings or build a
        // new overlay so the change takes effect.
        prefs = GamePreferences.get(activity);
    }

    /** An overlay for a 2000x1000 game area, laid out at half that size (no letterbox). */
    private TouchControlsOverlay overlay(boolean editing) {
        TouchControlsOverlay overlay = new TouchControlsOverlay(activity, true);
        // The reference is twice the view size on both axes, so the scale is 0.5 with no
        // letterbox; every expected pixel value below rests on that ratio.
        overlay.setPreviewReference(2000, 1000);
        overlay.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        // Layout gives the overlay its 1000x500 bounds before any rectangle is read.
        overlay.layout(0, 0, 1000, 500);
        // Only editor overlays get the callback; it records each label the selection reports,
        // including the prompt shown when nothing is selected.
        if (editing) overlay.setEditing(true, label -> picked = label);
        return overlay;
    }

    private static void touch(View view, int action, float x, float y) {
        // Times and meta state are zero; only the action and position vary between calls.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** Drags gas by (-103, -47) view pixels from its centre. */
    private static void dragGas(TouchControlsOverlay overlay) {
        RectF gas = overlay.controlRect("gas");
        float x = gas.centerX();
        float y = gas.centerY();
        // Starting on the centre selects gas, so later calls such as resizeSelected act on it.
        touch(overlay, MotionEvent.ACTION_DOWN, x, y);
        touch(overlay, MotionEvent.ACTION_MOVE, x - 50, y - 20);
        // The release lands where the last move ended, so the total offset is (-103, -47)
        // whichever of these events sets the position.
        touch(overlay, MotionEvent.ACTION_MOVE, x - 103, y - 47);
        touch(overlay, MotionEvent.ACTION_UP, x - 103, y - 47);
    }

    @Test
    public void previewDrawsWhatTheSettingsSay() {
        TouchControlsOverlay overlay = overlay(false);
        RectF gas = overlay.controlRect("gas");
        // Defaults: pedals bottom right, steering left, 2000 px scaled to 1000.
        assertEquals(900, gas.centerX(), 0.5);
        assertEquals(400, gas.centerY(), 0.5);
        assertTrue(overlay.controlRect("steering").centerX() < 500);
        // Alpha before the change, to compare with after opacity drops to 40.
        int alpha = overlay.controlAlpha();
        prefs.edit().putInt("touch_size", 115).putInt("touch_opacity", 40)
                .putInt("touch_edge_spacing", 32).apply();
        overlay.refreshSettings();
        RectF changed = overlay.controlRect("gas");
        // Size is a percentage: 115 makes the rectangle 1.15 times its default width.
        assertEquals(gas.width() * 1.15f, changed.width(), 0.5);
        assertTrue(overlay.controlAlpha() < alpha);
        // A larger edge spacing pushes the bottom-right pedal away from the right edge, so its
        // centre moves left.
        assertTrue(changed.centerX() < gas.centerX());
        prefs.edit().putBoolean("touch_enabled", false).apply();
        overlay.refreshSettings();
        // With touch off, refreshSettings drops the game controls and controlRect gives null.
        assertNull(overlay.controlRect("gas"));
        // Menu mode keeps gas hidden even once touch is on again, while the pause control is still
        // drawn.
        overlay.setMenuMode(true);
        prefs.edit().putBoolean("touch_enabled", true).apply();
        overlay.refreshSettings();
        assertNull(overlay.controlRect("gas"));
        assertNotNull(overlay.controlRect("pause"));
    }

    @Test
    public void editorSelectsByTap() {
        TouchControlsOverlay overlay = overlay(true);
        assertNull(overlay.selectedAction());
        assertEquals(activity.getString(R.string.editor_select_control), overlay.selectedLabel());
        RectF gas = overlay.controlRect("gas");
        tap(overlay, gas.centerX(), gas.centerY());
        assertEquals("gas", overlay.selectedAction());
        assertEquals(activity.getString(R.string.control_gas), picked);
        assertEquals(picked, overlay.selectedLabel());
        // A newly selected control with no stored size reports 100 percent.
        assertEquals(100, overlay.selectedVisualSize());
        // The view centre holds no control, so tapping there clears the selection and the callback
        // receives the prompt text again.
        tap(overlay, 500, 250);
        assertNull(overlay.selectedAction());
        assertEquals(activity.getString(R.string.editor_select_control), picked);
    }

    @Test
    public void editorMovesByDrag() {
        // Snapping off, so the stored position is exactly the dragged one.
        prefs.edit().putBoolean("touch_editor_snap", false).apply();
        TouchControlsOverlay overlay = overlay(true);
        RectF gas = overlay.controlRect("gas");
        dragGas(overlay);
        RectF moved = overlay.controlRect("gas");
        assertEquals(gas.centerX() - 103, moved.centerX(), 0.5);
        assertEquals(gas.centerY() - 47, moved.centerY(), 0.5);
        // Gas starts at 1800,800 reference pixels; the drag's (-103, -47) view pixels double to
        // (-206, -94), giving 1594,706, stored as fractions of 2000 and 1000.
        assertEquals(1594 / 2000f, prefs.getFloat("touch_pos_gas_x", 0), 1e-4);
        assertEquals(706 / 1000f, prefs.getFloat("touch_pos_gas_y", 0), 1e-4);
    }

    @Test
    public void dragSnapsToGrid() {
        TouchControlsOverlay overlay = overlay(true);
        // Snapping is on by default: 1594/40 = 39.85 rounds to 40 steps, 1600; 706/40 = 17.65
        // rounds to 18, 720; halved, these are 800 and 360 in the view.
        dragGas(overlay);
        // The grid step is 2% of the 2000 px width: 40 px, 20 px in the view.
        assertEquals(1600 / 2000f, prefs.getFloat("touch_pos_gas_x", 0), 1e-4);
        assertEquals(720 / 1000f, prefs.getFloat("touch_pos_gas_y", 0), 1e-4);
        assertEquals(800, overlay.controlRect("gas").centerX(), 0.5);
        assertEquals(360, overlay.controlRect("gas").centerY(), 0.5);
    }

    @Test
    public void resizeThenReset() {
        TouchControlsOverlay overlay = overlay(true);
        RectF gas = overlay.controlRect("gas");
        dragGas(overlay);
        // The drag left gas selected; 150 is stored per control as touch_size_gas and scales the
        // width by 1.5.
        overlay.resizeSelected(150);
        assertEquals(150, overlay.selectedVisualSize());
        assertEquals(150, prefs.getInt("touch_size_gas", 0));
        assertEquals(gas.width() * 1.5f, overlay.controlRect("gas").width(), 0.5);
        // Sizes past the top of the range are clamped: 300 comes back as 180.
        overlay.resizeSelected(300);
        assertEquals(180, overlay.selectedVisualSize());
        // Reset removes the stored size and position keys, so gas returns to its default rectangle
        // and size 100.
        overlay.resetLayout();
        assertFalse(prefs.contains("touch_size_gas"));
        assertFalse(prefs.contains("touch_pos_gas_x"));
        assertEquals(gas, overlay.controlRect("gas"));
        assertEquals(100, overlay.selectedVisualSize());
    }

    @Test
    public void storedLayoutIsSharedAndMirrored() {
        TouchControlsOverlay editor = overlay(true);
        dragGas(editor);
        RectF moved = editor.controlRect("gas");
        // A new overlay built from the same preferences places gas where the editor left it.
        TouchControlsOverlay preview = overlay(false);
        assertEquals(moved, preview.controlRect("gas"));
        // Mirroring reflects x about the view width: a centre at x becomes 1000 - x, with y
        // unchanged.
        prefs.edit().putString("touch_layout", "mirrored").apply();
        preview.refreshSettings();
        assertEquals(1000 - moved.centerX(), preview.controlRect("gas").centerX(), 0.5);
        assertEquals(moved.centerY(), preview.controlRect("gas").centerY(), 0.5);
        // A default place is mirrored as well: steering moves to the right.
        assertTrue(preview.controlRect("steering").centerX() > 500);
    }

    @Test
    public void touchKeyIsStoredAndReadBack() {
        assertEquals(KeyEvent.KEYCODE_DPAD_UP, GamePreferences.getTouchKey(prefs, "gas"));
        // touchKey gives the preference name for an action; a key code written there overrides the
        // default.
        prefs.edit().putInt(GamePreferences.touchKey("gas"), KeyEvent.KEYCODE_SPACE).apply();
        assertEquals(KeyEvent.KEYCODE_SPACE, GamePreferences.getTouchKey(prefs, "gas"));
        assertEquals(KeyEvent.KEYCODE_DPAD_DOWN, GamePreferences.getTouchKey(prefs, "brake"));
    }

    @Test
    public void everyActionHasALabelAndAListedDefaultKey() {
        // The label arrays run parallel to ACTION_IDS and KEY_VALUES, so their lengths must match.
        assertEquals(GamePreferences.ACTION_IDS.length, GamePreferences.actionLabels(activity).length);
        assertEquals(GamePreferences.KEY_VALUES.length, GamePreferences.keyLabels(activity).length);
        for (String action : GamePreferences.ACTION_IDS) {
            int key = GamePreferences.getTouchKey(prefs, action);
            // Each action's default key must appear in KEY_VALUES; the action id is the failure
            // message.
            assertTrue(action, GamePreferences.indexOf(GamePreferences.KEY_VALUES, key) >= 0);
        }
        assertEquals(activity.getString(R.string.control_keyboard),
                GamePreferences.actionLabels(activity)[GamePreferences.indexOf(GamePreferences.ACTION_IDS, "keyboard")]);
    }

    @Test
    public void indexOfFallsBackAndForceFeedbackIsStored() {
        // indexOf gives -1 for a missing value and the position otherwise, for both String and int
        // arrays.
        assertEquals(-1, GamePreferences.indexOf(new String[] {"a", "b"}, "c"));
        assertEquals(1, GamePreferences.indexOf(new String[] {"a", "b"}, "b"));
        assertEquals(-1, GamePreferences.indexOf(new int[] {1, 2}, 3));
        assertEquals(0, GamePreferences.indexOf(new int[] {1, 2}, 1));
        // Force feedback defaults to off; the stored value is read back through a fresh
        // GamePreferences.get call.
        assertEquals("off", GamePreferences.forceFeedback(prefs));
        GamePreferences.setForceFeedback(prefs, "phone");
        assertEquals("phone", GamePreferences.forceFeedback(GamePreferences.get(activity)));
    }
}
