/*
 * Confirmation dialog for deleting one task list. newInstance stores the list in the fragment
 * arguments, onCreate reads it back, and onCreateView colors the dialog with that list's scheme
 * and wires both buttons to onClick. Only the confirm button asks the host TaskableActivity to
 * remove the list; both buttons close the dialog and reapply fullscreen.
 */
package ca.rentatia.taskableandroid.android;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import ca.rentatia.taskableandroid.R;
import ca.rentatia.taskableandroid.api.ColorScheme;
import ca.rentatia.taskableandroid.api.TaskColors;
import ca.rentatia.taskableandroid.api.TaskList;

/**
 * Dialog for confirming if the user really wants to remove a task list
 */
public class DeleteTaskListDialog extends DialogFragment implements View.OnClickListener {
    private TaskList taskList;
    private Button cancelButton;
    private Button confirmButton;

    /**
     * The list goes into the arguments bundle, not a field, so it is restored when the framework
     * re-creates the fragment.
     */
    static DeleteTaskListDialog newInstance(TaskList list) {
        DeleteTaskListDialog dialog = new DeleteTaskListDialog();

        Bundle args = new Bundle();
        args.putParcelable("taskList", list);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Dialog_NoActionBar);

        // Without arguments taskList stays null, and onCreateView dereferences it, so the dialog
        // must be made through newInstance.
        this.taskList = (this.getArguments() != null) ? this.getArguments().getParcelable("taskList") : null;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = layoutInflater.inflate(R.layout.delete_task_list_dialog_layout, container, false);

        //set correct color for the dialog
        ColorScheme scheme = TaskColors.getInstance().findScheme(this.taskList.getColorSchemeName());
        // baseColor is a resource id; getColor turns it into the int that setBackgroundColor
        // takes.
        rootView.setBackgroundColor(this.getActivity().getApplicationContext().getResources().getColor(scheme.baseColor));

        this.cancelButton = (Button) rootView.findViewById(R.id.cancelDeleteTaskListButton);
        this.cancelButton.setOnClickListener(this);

        this.confirmButton = (Button) rootView.findViewById(R.id.confirmDeleteTaskListButton);
        this.confirmButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Buttons are told apart by identity, so the fields must hold the same views that got this
        // listener.
        if(view == this.cancelButton) {
            // Cancel leaves the list untouched.
            this.dismiss();

            ((TaskableActivity) this.getActivity()).applyFullscreen();
        } else if(view == this.confirmButton) {
            ((TaskableActivity) this.getActivity()).removeTaskList(this.taskList);

            // Removal is requested while the activity is still reached through getActivity; the
            // dialog is closed only afterwards.
            this.dismiss();

            //hide the system UI again
            ((TaskableActivity) this.getActivity()).applyFullscreen();
        }
    }
}
