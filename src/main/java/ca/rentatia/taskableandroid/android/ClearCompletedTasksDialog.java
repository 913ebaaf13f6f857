/*
 * Shows a confirmation dialog for clearing the completed tasks of one task list, with a background
 * in that list's colour scheme. The list travels in the fragment arguments from newInstance to
 * onCreate, and onCreateView reads its scheme. onClick either just closes the dialog, or asks the
 * task store to clear completed tasks and then sends a local broadcast carrying the list's id and
 * device id so listeners can refresh. Both buttons end by restoring fullscreen on the host, which
 * must be a TaskableActivity.
 */
package ca.rentatia.taskableandroid.android;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import ca.rentatia.taskableandroid.R;
import ca.rentatia.taskableandroid.api.TaskColors;
import ca.rentatia.taskableandroid.api.TaskList;
import ca.rentatia.taskableandroid.api.TaskListStore;

public class ClearCompletedTasksDialog
    extends DialogFragment
    implements OnClickListener {

    private TaskList taskList;

    private Button cancelButton;
    private Button confirmButton;

    /**
     * The list goes into the arguments bundle rather than a field, so it is restored from there
     * when the fragment is recreated.
     */
    static ClearCompletedTasksDialog newInstance(final TaskList taskList) {
        ClearCompletedTasksDialog clearCompletedTasksDialog = new ClearCompletedTasksDialog();

        Bundle bundle = new Bundle();

        bundle.putParcelable("taskList", taskList);

        clearCompletedTasksDialog.setArguments(bundle);

        return clearCompletedTasksDialog;
    }

    @Override
    @SuppressLint("InlinedApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Dialog_NoActionBar);

        // Only newInstance sets arguments, and onCreateView reads the colour scheme name from the
        // list, so the dialog has to be created through newInstance.
        if (getArguments() != null) {
            this.taskList = getArguments().getParcelable("taskList");
        } else {
            this.taskList = null;
        }
    }

    @Override
    public View onCreateView(
        LayoutInflater layoutInflater,
        ViewGroup container,
        Bundle savedInstanceState) {

        View v =
            layoutInflater.inflate(
                R.layout.clear_completed_tasks_dialog_layout,
                container, false
            );

        // The scheme's base colour is a resource id; the next statement resolves it to an actual
        // colour value.
        int colorResourceId =
            TaskColors.getInstance().findScheme(taskList.getColorSchemeName()).baseColor;

        v.setBackgroundColor(getActivity().getApplicationContext().getResources().getColor(colorResourceId));

        cancelButton =
            (Button) v.findViewById(R.id.cancelClearCompletedTasksButton);
        cancelButton.setOnClickListener(this);

        confirmButton =
            (Button) v.findViewById(R.id.confirmClearCompletedTasksButton);
        confirmButton.setOnClickListener(this);

        return v;
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by reference against the fields set in onCreateView, so those
        // fields must hold the inflated views.
        if (v == cancelButton) {
            dismiss();
            ((TaskableActivity) getActivity()).applyFullscreen();
        } else if (v == confirmButton) {
            // The store is changed first; the broadcast then names the changed list by its id and
            // device id pair.
            TaskListStore.getInstance(getActivity()).clearCompletedTasks(taskList);

            Intent localIntent = new Intent("ca.rentatia.taskableandroid.android.TaskListFragment#notifyDataSetChanged");
            localIntent.putExtra("currentTaskListId", taskList.getId());
            localIntent.putExtra("currentTaskListDeviceId", taskList.getDeviceId());
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(localIntent);

            dismiss();
            ((TaskableActivity) getActivity()).applyFullscreen();
        }
    }

}
