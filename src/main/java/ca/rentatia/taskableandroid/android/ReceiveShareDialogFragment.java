/*
 * Dialog that lets the user pick one of the stored task lists for text shared into the app.
 * newInstance packs the text and an optional list into arguments, and onCreate unpacks them.
 * onCreateView fills a spinner with every stored list and recolours the dialog through
 * SpinnerSelectionListener as the selection changes. Done broadcasts the chosen list and the text
 * toward the new-task input, and both buttons then dismiss the dialog and restore fullscreen.
 */
package ca.rentatia.taskableandroid.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import ca.rentatia.taskableandroid.R;
import ca.rentatia.taskableandroid.api.TaskList;
import ca.rentatia.taskableandroid.api.TaskListStore;

public class ReceiveShareDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Package-private so SpinnerSelectionListener can read the spinner and recolour this view.
     */
    View dialogView;
    Spinner taskListSpinner;
    private EditText taskListNameField;
    private Button cancelButton;
    private Button doneButton;

    private TaskList taskList;
    private String sharedText;

    static ReceiveShareDialogFragment newInstance (TaskList taskList, String sharedText) {
        ReceiveShareDialogFragment frag = new ReceiveShareDialogFragment();
        Bundle args = new Bundle();
        // A null list is left out of the bundle, so onCreate reads it back as null.
        if (taskList != null) {
            args.putParcelable("taskList",taskList);
        }
        args.putString("sharedText",sharedText);
        frag.setArguments(args);
        return frag;
    }

    /** {@inheritDoc} */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is created, which is why it sits in onCreate rather
        // than onCreateView.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Dialog_NoActionBar);
        taskList = (getArguments() != null) ? getArguments().<TaskList>getParcelable("taskList") : null;
        sharedText = (getArguments() != null) ? getArguments().getString("sharedText") : null;
    }

    /** {@inheritDoc} */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        dialogView = inflater.inflate(R.layout.receive_share_dialog_layout, container, false);

        taskListSpinner = (Spinner)dialogView.findViewById(R.id.taskListSpinner);

        // The adapter gets the application context for resources but this fragment for inflating
        // rows, since rows are inflated with the activity's inflater.
        TaskListColorAdapter adapter = new TaskListColorAdapter(this, getActivity().getApplicationContext(), R.layout.color_selector_row, R.id.color_name,
                TaskListStore.getInstance(getActivity().getApplicationContext()).getAllTaskLists(), inflater);
        taskListSpinner.setAdapter(adapter);
        taskListSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this));

        taskListNameField = (EditText)dialogView.findViewById(R.id.taskListName);


        cancelButton = (Button)dialogView.findViewById(R.id.cancelNewTaskListButton);
        cancelButton.setOnClickListener(this);
        doneButton = (Button)dialogView.findViewById(R.id.doneNewTaskListButton);
        doneButton.setOnClickListener(this);
        return dialogView;
    }

    /** {@inheritDoc} */
    @Override public void onClick(View v) {
        if (v == cancelButton) {
            // Both branches dismiss first and then cast the host activity, which must be a
            // TaskableActivity.
            dismiss();
            ((TaskableActivity)getActivity()).applyFullscreen();
        } else if (v == doneButton) {
            // This local hides the taskList field, so the broadcast carries whatever the spinner
            // currently shows.
            TaskList taskList = (TaskList)taskListSpinner.getSelectedItem();
            final Intent showNewTaskIntent = new Intent("ca.rentatia.taskableandroid.android.TaskableActivity#showNewTaskInputForList");
            showNewTaskIntent.putExtra("taskList", taskList);
            showNewTaskIntent.putExtra("sharedText", sharedText);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(showNewTaskIntent);
            dismiss();
            ((TaskableActivity)getActivity()).applyFullscreen();
        }
    }
}
