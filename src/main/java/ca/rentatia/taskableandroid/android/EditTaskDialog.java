/*
 * Dialog for editing the text of one task. The task travels through the fragment arguments, the
 * view is colored by the scheme of the task's list looked up in TaskListStore, and the Done button
 * writes the edited text back. When the text changed it is saved, logged to analytics and
 * announced with a local broadcast naming the list, so a task list fragment showing that list can
 * refresh.
 */
package ca.rentatia.taskableandroid.android;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import ca.rentatia.taskableandroid.R;
import ca.rentatia.taskableandroid.analytics.Analytics;
import ca.rentatia.taskableandroid.api.ApiException;
import ca.rentatia.taskableandroid.api.ColorScheme;
import ca.rentatia.taskableandroid.api.Task;
import ca.rentatia.taskableandroid.api.TaskColors;
import ca.rentatia.taskableandroid.api.TaskList;
import ca.rentatia.taskableandroid.api.TaskListStore;
import ca.rentatia.taskableandroid.api.TaskStore;

/**
 * Reached from TaskRowListener.showEditDialog, which always passes a task.
 */
public class EditTaskDialog extends DialogFragment implements View.OnClickListener {
    private Task task;
    private Button doneButton;
    private EditText descriptionEditText;

    /**
     * A null task leaves the "task" key out, so onCreate reads null; onCreateView and onClick both
     * dereference the task, so callers must pass one.
     */
    static EditTaskDialog newInstance(Task task) {
        EditTaskDialog dialog = new EditTaskDialog();

        Bundle arguments = new Bundle();

        if(task != null) {
            arguments.putParcelable("task", task);
        }

        dialog.setArguments(arguments);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Dialog_NoActionBar);

        // Restores the task from the arguments on every creation, including re-creation by the
        // framework.
        this.task = (this.getArguments() != null) ? this.getArguments().getParcelable("task") : null;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = layoutInflater.inflate(R.layout.edit_task_dialog_layout, container, false);

        //set correct color for the dialog, falling back to the first scheme
        ColorScheme scheme = TaskColors.getInstance().schemes[0];

        // If the list lookup throws ApiException the trace is printed and the dialog keeps the
        // first scheme instead of failing.
        try {
            TaskList taskList = TaskListStore.getInstance(this.getActivity().getApplicationContext()).getTaskList(this.task.getTaskListId(), this.task.getTaskListDeviceId());
            scheme = TaskColors.getInstance().findScheme(taskList.getColorSchemeName());
        } catch(ApiException e) {
            e.printStackTrace();
        }

        // Resolves the chosen scheme's color resource id to a color int.
        rootView.setBackgroundColor(this.getActivity().getApplicationContext().getResources().getColor(scheme.baseColor));

        this.doneButton = (Button) rootView.findViewById(R.id.doneEditTaskButton);
        this.doneButton.setOnClickListener(this);

        //setup text on the edit text view
        this.descriptionEditText = (EditText) rootView.findViewById(R.id.editTaskDetails);

        //setup font from assets
        Typeface taskTypeface = Typeface.createFromAsset(this.getActivity().getApplicationContext().getAssets(), "fonts/Roboto/Roboto-Thin.ttf");

        this.descriptionEditText.setTypeface(taskTypeface);
        // Shows the task's current text in the edit field.
        this.descriptionEditText.setText(this.task.getDetails());
        // Places the cursor after the last character, for example at 5 for "Milk.", so typing
        // appends.
        this.descriptionEditText.setSelection(this.descriptionEditText.getText().length());

        return rootView;
    }

    @Override
    public void onClick(View view) {
        if(view == this.doneButton) {
            // Captured before setDetails overwrites it, so the change check below compares old and
            // new text.
            String oldDetails = this.task.getDetails();

            this.task.setDetails(this.descriptionEditText.getText().toString());

            // The task is saved on every Done, even when the text is unchanged.
            TaskStore.getInstance(this.getActivity()).saveTask(this.task);

            // Only a real change triggers the second save, the analytics event and the refresh
            // broadcast.
            if(!oldDetails.equals(this.task.getDetails())) {
                TaskStore.getInstance(this.getActivity().getApplicationContext()).saveTask(this.task);
                Analytics.getInstance(this.getActivity()).logEvent("Task_Was_Edited", null);

                //tell task list fragment (if it exists) to update it so that we can see the edit
                Intent intent = new Intent("ca.rentatia.taskableandroid.android.TaskListFragment#notifyDataSetChanged");
                //set attributes to restrict what the set message will change.
                intent.putExtra("currentTaskListId", this.task.getTaskListId());
                // Together with the list id, the device id identifies the list, so only a fragment
                // showing that list needs to refresh.
                intent.putExtra("currentTaskListDeviceId", this.task.getTaskListDeviceId());
                //now send it
                LocalBroadcastManager.getInstance(this.getActivity()).sendBroadcast(intent);
            }

            // Dismissed on every Done; fullscreen is reapplied afterwards to hide the system UI
            // again.
            this.dismiss();

            ((TaskableActivity) this.getActivity()).applyFullscreen();
        }
    }

}
