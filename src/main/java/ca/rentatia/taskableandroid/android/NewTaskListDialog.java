/*
 * Dialog for creating a task list from a name and a color scheme. While started it listens for
 * PurchaseManager's broadcast action; TaskListCountReceiver then dismisses it when nothing is
 * purchased and two or more lists exist. The spinner lists every scheme and recolors the root view
 * as a preview. Done, with a non-empty name, asks the host TaskableActivity to create the list
 * with the selected scheme's name.
 */
package ca.rentatia.taskableandroid.android;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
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
import ca.rentatia.taskableandroid.api.ColorScheme;
import ca.rentatia.taskableandroid.api.TaskColors;

/**
 * rootView is package-visible so NewTaskListColorListener can repaint it.
 */
public class NewTaskListDialog extends DialogFragment implements View.OnClickListener {
    View rootView;
    private EditText nameEditText;
    private Button cancelButton;
    private Button doneButton;
    private Spinner colorSpinner;
    /**
     * Created with the field so the same instance can be registered in onStart and unregistered in
     * onStop.
     */
    private BroadcastReceiver listCountReceiver = new TaskListCountReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Dialog_NoActionBar);
    }

    @Override
    public void onStart() {
        // Registering here and unregistering in onStop keeps the receiver active only while the
        // dialog is started, and avoids a second registration of the same receiver.
        super.onStart();

        //register for receiver and either continue or forcefully end this dialog due to already
        //having 2 or more lists
        LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(this.listCountReceiver, new IntentFilter(PurchaseManager.broadcastAction));
    }

    @Override
    public void onStop() {
        super.onStop();

        // Without this the local broadcast manager would keep a reference to a stopped dialog and
        // could still dismiss it.
        LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(this.listCountReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = layoutInflater.inflate(R.layout.new_task_list_dialog_layout, container, false);

        this.colorSpinner = (Spinner) this.rootView.findViewById(R.id.taskListColor);
        // The adapter is built over the full schemes array, so getSelectedItem later returns a
        // ColorScheme.
        this.colorSpinner.setAdapter(new ColorOptionAdapter(this.getActivity(), R.layout.color_selector_row, R.id.color_name, TaskColors.getInstance().schemes, layoutInflater));
        // The listener only repaints the preview; the chosen scheme is read from the spinner when
        // Done is pressed.
        this.colorSpinner.setOnItemSelectedListener(new NewTaskListColorListener(this));

        this.nameEditText = (EditText) this.rootView.findViewById(R.id.taskListName);

        this.cancelButton = (Button) this.rootView.findViewById(R.id.cancelNewTaskListButton);
        this.cancelButton.setOnClickListener(this);

        this.doneButton = (Button) this.rootView.findViewById(R.id.doneNewTaskListButton);
        this.doneButton.setOnClickListener(this);

        return this.rootView;
    }

    @Override
    public void onClick(View view) {
        // Cancel creates nothing.
        if(view == this.cancelButton) {
            this.dismiss();

            ((TaskableActivity) this.getActivity()).applyFullscreen();
        } else if(view == this.doneButton) {
            //create new task list on main activity
            if(this.nameEditText.getText() != null && this.nameEditText.getText().toString().length() > 0) {
                // Clears an error left by an earlier empty attempt.
                this.nameEditText.setError(null);

                ((TaskableActivity) this.getActivity()).createTaskList(this.nameEditText.getText().toString(), ((ColorScheme) this.colorSpinner.getSelectedItem()).name);

                // Closed only after a successful create, so an empty name keeps the dialog open
                // for a retry.
                this.dismiss();

                ((TaskableActivity) this.getActivity()).applyFullscreen();
            } else {
                // Shown for an empty name; a name of only spaces has length above zero and is
                // accepted.
                this.nameEditText.setError(this.getActivity().getApplicationContext().getResources().getString(R.string.new_task_list_name_warning_hint));
            }
        }
    }
}
