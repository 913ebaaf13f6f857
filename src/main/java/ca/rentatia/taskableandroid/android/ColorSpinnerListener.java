/*
 * Previews a color scheme choice by repainting the root view of a TaskListSettingsDialog as the
 * spinner selection changes. It changes nothing stored; the dialog reads the spinner itself when
 * saving.
 */
package ca.rentatia.taskableandroid.android;

import android.view.View;
import android.widget.AdapterView;

import ca.rentatia.taskableandroid.R;
import ca.rentatia.taskableandroid.api.TaskColors;

/**
 * Implements a spinner listener for selecting a color
 */
class ColorSpinnerListener implements AdapterView.OnItemSelectedListener {
    final TaskListSettingsDialog dialog;

    ColorSpinnerListener(TaskListSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
        // The item id is used as an index into schemes, so the adapter must report ids equal to
        // positions in that array: id 2 gives schemes[2].baseColor, a color resource resolved to
        // an int here.
        int updatedColor = this.dialog.getActivity().getResources().getColor(TaskColors.getInstance().schemes[(int) id].baseColor);
        this.dialog.rootView.setBackgroundColor(updatedColor);
    }

    @Override
    public void onNothingSelected(AdapterView adapterView) {
        // With no item selected the preview falls back to black instead of keeping the last scheme
        // color.
        this.dialog.rootView.setBackgroundColor(this.dialog.getActivity().getResources().getColor(R.color.black));
    }
}
