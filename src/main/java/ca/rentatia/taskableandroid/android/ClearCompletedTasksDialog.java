package ca.rentatia.taskableandroid.android;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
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
    extends android.support.v4.app.e
    implements OnClickListener {

    private TaskList taskList;

    private Button cancelButton;
    private Button confirmButton;

    static ClearCompletedTasksDialog newInstance(final TaskList taskList) {
        ClearCompletedTasksDialog clearCompletedTasksDialog = new ClearCompletedTasksDialog();

        Bundle bundle = new Bundle();

        bundle.putParcelable("taskList", taskList);

        clearCompletedTasksDialog.g(bundle);

        return clearCompletedTasksDialog;
    }

    @Override
    @SuppressLint("InlinedApi")
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

        // 1 = dialog style without a title
        a(1, android.R.style.Theme_Holo_Dialog_NoActionBar);

        if (h() != null) {
            this.taskList = (TaskList) h().getParcelable("taskList");
        } else {
            this.taskList = null;
        }
    }

    @Override
    public View a(
        LayoutInflater layoutInflater,
        ViewGroup container,
        Bundle savedInstanceState) {

        View v =
            layoutInflater.inflate(
                R.layout.clear_completed_tasks_dialog_layout,
                container, false
            );

        int colorResourceId =
            TaskColors.getInstance().findScheme(taskList.getColorSchemeName()).backgroundColorRes;

        v.setBackgroundColor(i().getApplicationContext().getResources().getColor(colorResourceId));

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
        if (v == cancelButton) {
            a();
            ((TaskableActivity) i()).applyFullscreen();
        } else if (v == confirmButton) {
            TaskListStore.getInstance(i()).clearCompletedTasks(taskList);

            Intent localIntent = new Intent("ca.rentatia.taskableandroid.android.TaskListFragment#notifyDataSetChanged");
            localIntent.putExtra("currentTaskListId", taskList.getId());
            localIntent.putExtra("currentTaskListDeviceId", taskList.getDeviceId());
            android.support.v4.a.i.a(i()).a(localIntent);

            a();
            ((TaskableActivity) i()).applyFullscreen();
        }
    }

}
