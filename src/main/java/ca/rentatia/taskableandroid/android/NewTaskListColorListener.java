package ca.rentatia.taskableandroid.android;

import android.view.View;
import android.widget.AdapterView;

import ca.rentatia.taskableandroid.R;
import ca.rentatia.taskableandroid.api.TaskColors;

/**
 * Implements a spinner listener for selecting a color for a new task list
 */
class NewTaskListColorListener implements AdapterView.OnItemSelectedListener {
    /**
     * Recolors the dialog's root view to preview the chosen scheme; rootView is inflated before
     * this listener is attached.
     */
    final NewTaskListDialog dialog;

    NewTaskListColorListener(NewTaskListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
        //parameter id is the id of the item selected, but is instead really just the position in the dataset
        this.dialog.rootView.setBackgroundColor(this.dialog.getActivity().getResources().getColor(TaskColors.getInstance().schemes[(int) id].baseColor));
    }

    @Override
    public void onNothingSelected(AdapterView adapterView) {
        // With nothing selected, the background falls back to black, as in ColorSpinnerListener.
        this.dialog.rootView.setBackgroundColor(this.dialog.getActivity().getResources().getColor(R.color.black));
    }
}
