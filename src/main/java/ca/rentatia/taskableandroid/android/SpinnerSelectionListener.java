/*
 * Recolours a ReceiveShareDialogFragment's view to match the task list selected in its spinner,
 * reading the fragment's package-private spinner and view fields.
 */
package ca.rentatia.taskableandroid.android;

import android.view.View;
import android.widget.AdapterView;

import ca.rentatia.taskableandroid.R;
import ca.rentatia.taskableandroid.api.TaskColors;
import ca.rentatia.taskableandroid.api.TaskList;

/**
 * Sets the background color of the dialog to the color of the selected task list.
 */
class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    final ReceiveShareDialogFragment fragment;

    SpinnerSelectionListener(ReceiveShareDialogFragment frag) {
        fragment = frag;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        TaskList taskList = (TaskList)fragment.taskListSpinner.getSelectedItem();
        // The scheme is looked up by the list's stored name, and its baseColor is resolved as a
        // colour resource through the activity's resources.
        fragment.dialogView.setBackgroundColor(fragment.getActivity().getResources().getColor(
                TaskColors.getInstance().findScheme(taskList.getColorSchemeName()).baseColor));
    }

    public void onNothingSelected(AdapterView<?> parent) {
        // With no selection the dialog falls back to black.
        fragment.dialogView.setBackgroundColor(fragment.getActivity().getResources().getColor(R.color.black));
    }
}
