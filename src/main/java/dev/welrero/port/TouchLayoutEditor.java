/*
 * Builds the touch-layout editor screen around a new overlay in editing mode. The overlay goes
 * into the editor canvas through TouchPreviewFrame, and the selection label, size slider, snap
 * checkbox, done button and reset button are all wired to it. One shared refresh runnable copies
 * the overlay's current selection into the label and the slider. It runs after every selection
 * change, resize and reset. The overlay is returned to the caller.
 */
package dev.welrero.port;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

final class TouchLayoutEditor {
    static TouchControlsOverlay attach(Activity activity, Runnable doneAction) {
        TouchControlsOverlay overlay = new TouchControlsOverlay(activity, true);
        FrameLayout canvas = activity.findViewById(R.id.editor_canvas);
        TouchPreviewFrame.attach(activity, canvas, overlay);

        SeekBar sizeBar = activity.findViewById(R.id.editor_visual);
        TextView selected = activity.findViewById(R.id.editor_selection);
        // The slider range is the overlay's size limits, so every progress value handed to
        // resizeSelected lies between MIN_SIZE and MAX_SIZE.
        sizeBar.setMin(TouchControlsOverlay.MIN_SIZE);
        sizeBar.setMax(TouchControlsOverlay.MAX_SIZE);
        // With nothing selected, the slider is disabled but still shows whatever
        // selectedVisualSize returns.
        Runnable refresh = () -> {
            selected.setText(overlay.selectedLabel());
            sizeBar.setEnabled(overlay.selectedAction() != null);
            sizeBar.setProgress(overlay.selectedVisualSize());
            ((TextView) activity.findViewById(R.id.editor_visual_label)).setText(
                    activity.getString(R.string.editor_button_size, sizeBar.getProgress()));
        };
        overlay.setEditing(true, value -> {
            selected.setText(value);
            refresh.run();
        });
        // The first run sets the label and slider before the user makes any selection.
        refresh.run();
        sizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // refresh calls setProgress, which also fires this listener with fromUser false.
                // Ignoring those calls keeps refresh from resizing the selection and calling
                // itself again.
                if (fromUser) {
                    overlay.resizeSelected(progress);
                    refresh.run();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });

        SharedPreferences prefs = GamePreferences.get(activity);
        CheckBox snap = activity.findViewById(R.id.editor_snap);
        // If no choice has been saved yet, snapping defaults to on. Each toggle is written back at
        // once.
        snap.setChecked(prefs.getBoolean("touch_editor_snap", true));
        snap.setOnCheckedChangeListener((button, checked) ->
                prefs.edit().putBoolean("touch_editor_snap", checked).apply());

        overlay.setMenuMode(false);

        activity.findViewById(R.id.editor_done).setOnClickListener(view -> doneAction.run());
        activity.findViewById(R.id.editor_reset).setOnClickListener(view ->
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.editor_reset_title)
                        .setMessage(R.string.editor_reset_message)
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            // refresh runs after the reset so the label and slider match the reset
                            // layout.
                            overlay.resetLayout();
                            refresh.run();
                        })
                        .show());
        return overlay;
    }

}
