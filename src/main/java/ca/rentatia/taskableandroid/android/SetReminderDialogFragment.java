/*
 * Dialog for setting or clearing a task's due date, coloured with its task list's scheme.
 * onCreateView presets the date and time pickers from the existing due date, or from the next
 * whole hour when there is none. onClick writes the picked moment or null into the task. Only when
 * the value actually changed does it save the task, broadcast a refresh for its list and
 * reschedule notifications. The task must be passed through newInstance, because both onCreateView
 * and onClick dereference it.
 */
package ca.rentatia.taskableandroid.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import ca.rentatia.taskableandroid.R;
import ca.rentatia.taskableandroid.analytics.Analytics;
import ca.rentatia.taskableandroid.api.ApiException;
import ca.rentatia.taskableandroid.api.Task;
import ca.rentatia.taskableandroid.api.TaskColors;
import ca.rentatia.taskableandroid.api.TaskList;
import ca.rentatia.taskableandroid.api.TaskListStore;
import ca.rentatia.taskableandroid.api.TaskStore;

import java.util.Calendar;

public class SetReminderDialogFragment extends DialogFragment implements View.OnClickListener {

    private Task task;
    private DatePicker datePicker;
    private TimePicker timePicker;
    private Button setReminderButton;
    private Button clearReminderButton;

    /**
     * A null task is left out of the arguments, which leaves the field null after onCreate.
     */
    static SetReminderDialogFragment newInstance (Task task) {
        SetReminderDialogFragment frag = new SetReminderDialogFragment();
        Bundle args = new Bundle();
        if (task != null) {
            args.putParcelable("task",task);
        }
        frag.setArguments(args);
        return frag;
    }

    /** {@inheritDoc} */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Dialog_NoActionBar);
        task = (getArguments() != null) ? getArguments().<Task>getParcelable("task") : null;
     }
    /** {@inheritDoc} */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.set_reminder_dialog_layout, container, false);

        // schemes[0] is the fallback colour when the list lookup throws ApiException; baseColor is
        // a colour resource id that is later passed to getColor.
        int baseColor = TaskColors.getInstance().schemes[0].baseColor;
        try{
            TaskList taskList = TaskListStore.getInstance(getActivity().getApplicationContext()).getTaskList(task.getTaskListId(),task.getTaskListDeviceId());
            baseColor = TaskColors.getInstance().findScheme(taskList.getColorSchemeName()).baseColor;
        } catch (ApiException exception) {
            // Ignore this exception and use the default color anyway.
            exception.printStackTrace();
        }

        view.setBackgroundColor(getActivity().getApplicationContext().getResources().getColor(baseColor));

        setReminderButton = (Button)view.findViewById(R.id.setReminderButton);
        setReminderButton.setOnClickListener(this);
        clearReminderButton = (Button)view.findViewById(R.id.clearReminderButton);
        clearReminderButton.setOnClickListener(this);

        timePicker = (TimePicker)view.findViewById(R.id.reminderTime);
        datePicker = (DatePicker)view.findViewById(R.id.reminderDate);

        Calendar calendar = Calendar.getInstance();

        if (task.getDueDate() != null) {
            calendar.setTimeInMillis(task.getDueDate());
        } else {
            // Without a due date, default to the start of the next hour.
            // For example, 14:37:12 becomes 14:00:00, then 15:00. At 23:37 the add rolls over to
            // 00:00 on the next day, and the date picker shows that day.
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.add(Calendar.HOUR, 1);
        }
        // HOUR_OF_DAY gives 0 to 23, so 15:00 sets the picker to hour 15, minute 0, whether or not
        // it displays 12-hour time.
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

        // Calendar.MONTH and DatePicker both count months from zero, so the value passes through
        // unchanged.
        datePicker.updateDate(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));

        return view;
    }

    /** {@inheritDoc} */
    @Override public void onClick(View v) {
        // Captured before either branch changes the task, so the comparison below can detect a
        // change.
        Long oldDueDate = task.getDueDate();
        if (v == setReminderButton) {
            Log.i(getClass().getSimpleName(), "Setting reminder for task id=" + task.getId()+" deviceId='"+task.getDeviceId()+"'");
            // Starting from now and overwriting every field down to milliseconds yields exactly
            // the picked minute; for example, 09:30 gives 09:30:00.000.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR,datePicker.getYear());
            calendar.set(Calendar.MONTH,datePicker.getMonth());
            calendar.set(Calendar.DAY_OF_MONTH,datePicker.getDayOfMonth());
            calendar.set(Calendar.HOUR_OF_DAY,timePicker.getCurrentHour());
            calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            task.setDueDate(calendar.getTimeInMillis());

            // The event is logged on every press of the set button, even when the picked time
            // equals the old one.
            Analytics.getInstance(getActivity()).logEvent("Task_Was_Given_DueDate",null);
        } else if (v == clearReminderButton) {
            Log.i(getClass().getSimpleName(), "Clearing reminder for task id="+task.getId()+" deviceId='"+task.getDeviceId()+"'");
            Analytics.getInstance(getActivity()).logEvent("Task_Had_DueDate_Cleared",null);
            task.setDueDate(null);
        }
        // Null-safe change test: going from null to a value counts as changed, and going from a
        // value to null fails equals and also counts. Setting the same minute again, or clearing
        // an already empty date, skips saving.
        if (oldDueDate == null ? task.getDueDate() != null : !oldDueDate.equals(task.getDueDate())) {
            TaskStore.getInstance(getActivity().getApplicationContext()).saveTask(task);
            final Intent taskListChange = new Intent("ca.rentatia.taskableandroid.android.TaskListFragment#notifyDataSetChanged");
            // These extra keys match the ones TaskListChangeReceiver reads to decide whether its
            // fragment shows this list.
            taskListChange.putExtra("currentTaskListId", task.getTaskListId());
            taskListChange.putExtra("currentTaskListDeviceId", task.getTaskListDeviceId());
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(taskListChange);
            // The notification alarm follows the changed due date.
            new ScheduleNotificationsTask((TaskableActivity) getActivity()).execute();
        }
        // The dialog closes on either button even when nothing changed, and the cast that follows
        // needs the host activity to be a TaskableActivity.
        dismiss();
        ((TaskableActivity)getActivity()).applyFullscreen();
    }
}
