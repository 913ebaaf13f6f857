/*
 * Feeds a list view with the tasks of one task list, loaded from the task store when built and
 * reloaded on every notifyDataSetChanged. getView fills each recycled row: checkbox state,
 * background and link colors from the list's color scheme (completed, important or plain), due
 * date, a collapsed menu, and listeners. One shared TaskRowListener handles checkbox changes and
 * long clicks and touches on the row, while per-row listeners on the details text hand their
 * events on. addTask saves a new task and then refreshes through the same reload path.
 */
package ca.rentatia.taskableandroid.android;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.rentatia.taskableandroid.R;
import ca.rentatia.taskableandroid.api.Task;
import ca.rentatia.taskableandroid.api.TaskColors;
import ca.rentatia.taskableandroid.api.TaskList;
import ca.rentatia.taskableandroid.api.TaskStore;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * An adapter for rendering a task list of tasks as a list-based view.
 */
public class TaskAdapter extends BaseAdapter {

    private Context context;
    private TaskList taskList;
    private List<Task> tasks;
    /**
     * Shared by every row, and visible in the package so the long-click listener on the details
     * text can forward events to it.
     */
    TaskRowListener listener;
    /**
     * Holds only the most recently started bounce animation; a later bounce replaces it.
     */
    private ObjectAnimator animator;

    public TaskAdapter(Context context, TaskList taskList) {
        this.context = context;
        this.taskList = taskList;
        listener = new TaskRowListener(context, this);

        loadTasks();
    }

    /**
     * Replaces the whole list with a fresh query on this list's id and device id; the positions
     * getTask uses refer to this snapshot until the next reload.
     */
    private void loadTasks() {
        tasks = TaskStore.getInstance(context).getTasksInList(
                taskList.getId(), taskList.getDeviceId());
    }

    @Override
    public int getCount() {
        return tasks.size();
    }

    public Task getTask(int position) {
        return tasks.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getTask(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever the list reloads and does not follow
        // a task across reloads.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Task task = getTask(position);

        if (convertView == null) {
            // Let's render our custom view for the task.
            convertView = LayoutInflater.from(context).inflate(R.layout.task_layout,
                    parent, false);
        }

        // Set the completion checkbox state.
        CheckBox taskCheckbox = (CheckBox) convertView
                .findViewById(R.id.completionCheckbox);
        // Detaching before the setChecked calls below stops a recycled view from reporting the
        // binding as a user toggle.
        taskCheckbox.setOnCheckedChangeListener(null); // reset to prevent toggling
        // Lets the listener read the row's task from the checkbox tag.
        taskCheckbox.setTag(task); // track the task on the checkbox

        // Select the action view for the current state of the task (governs the background color)
        View rowActionView = convertView.findViewById(R.id.taskColorContentContainer);

        // Completed wins over important: a completed important task gets the dark color and a
        // checked box, and only open important tasks get the light color.
        if (task.isCompleted()) {
            rowActionView.setBackgroundColor(this.context.getResources().getColor(
                    TaskColors.getInstance().findScheme(taskList.getColorSchemeName()).darkColor));
            taskCheckbox.setChecked(true);
        } else if (task.isImportant()) {
            rowActionView.setBackgroundColor(this.context.getResources().getColor(
                    TaskColors.getInstance().findScheme(taskList.getColorSchemeName()).lightColor));
            taskCheckbox.setChecked(false);
        } else {
            rowActionView.setBackgroundColor(this.context.getResources().getColor(
                    TaskColors.getInstance().findScheme(taskList.getColorSchemeName()).baseColor));
            taskCheckbox.setChecked(false);
        }

        taskCheckbox.setOnCheckedChangeListener(listener);

        // Render the due date, in the date format.
        TextView dueDateDay = (TextView) convertView
                .findViewById(R.id.taskDueDateDay);
        TextView dueDateDate = (TextView) convertView.findViewById(R.id.taskDueDateDate);

        // Completed tasks hide the due date even when one is set.
        if (!task.isCompleted() && task.hasDueDate()) {
            dueDateDay.setVisibility(View.VISIBLE);
            dueDateDate.setVisibility(View.VISIBLE);

            // The same formatter first gives an English weekday abbreviation such as Mon, and is
            // then switched to the full month name and two-digit day.
            SimpleDateFormat formatter = new SimpleDateFormat("EEE", Locale.ENGLISH);
            Date date = new Date(task.getDueDate());

            dueDateDay.setText(formatter.format(date));
            Typeface dueDateFont = Typeface.createFromAsset(context.getApplicationContext()
                    .getAssets(), "fonts/bebas_neue/BebasNeue.otf");
            dueDateDay.setTypeface(dueDateFont);
            formatter.applyPattern("MMMM dd");
            dueDateDate.setText(formatter.format(date));
        } else {
            dueDateDay.setVisibility(View.GONE);
            dueDateDate.setVisibility(View.GONE);
        }

        // Render the task details.
        TextView taskTextView = (TextView) convertView.findViewById(R.id.taskDetails);
        Typeface typeface = Typeface.createFromAsset(this.context.getAssets(),
                "fonts/Roboto/Roboto-Thin.ttf");
        taskTextView.setTypeface(typeface);
        // Completed rows, with the dark background, get light links; every other row gets dark
        // links.
        if (task.isCompleted()) {
            taskTextView.setLinkTextColor(this.context.getResources().getColor(
                    TaskColors.getInstance().findScheme(taskList.getColorSchemeName()).lightColor));
        } else {
            taskTextView.setLinkTextColor(this.context.getResources().getColor(
                    TaskColors.getInstance().findScheme(taskList.getColorSchemeName()).darkColor));
        }

        taskTextView.setText(task.getDetails());

        // Clear out the expanded (visible) menu options by default.
        View taskMenuView = convertView.findViewById(R.id.taskMenu);
        // Height 0 collapses the menu, so a row recycled from an expanded one starts closed. The
        // cast requires the menu to sit in a RelativeLayout.
        RelativeLayout.LayoutParams taskMenuParams = (RelativeLayout.LayoutParams)
                taskMenuView.getLayoutParams();
        taskMenuParams.height = 0;
        taskMenuView.setLayoutParams(taskMenuParams);

        // Set the long click and touch listeners on the details TextView.
        taskTextView.setOnLongClickListener(new TaskLongClickListener(this));
        taskTextView.setOnTouchListener(new ParentTouchListener(this));

        // Set the click listener on the list and the model of the data.
        convertView.setOnLongClickListener(listener);
        convertView.setOnTouchListener(listener);
        // The row tag carries its task for the shared listener.
        convertView.setTag(task);

        // Show/hide menu options for completed items or not?
        if (task.isCompleted()) {
            // Completed tasks hide the reminder, important, share and edit options; the else
            // branch shows them again because the view may be recycled from a completed row.
            convertView.findViewById(R.id.reminderOption).setVisibility(View.GONE);
            convertView.findViewById(R.id.importantToggleOption).setVisibility(View.GONE);
            convertView.findViewById(R.id.shareOption).setVisibility(View.GONE);
            convertView.findViewById(R.id.editOption).setVisibility(View.GONE);
        } else {
            convertView.findViewById(R.id.reminderOption).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.importantToggleOption).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.shareOption).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.editOption).setVisibility(View.VISIBLE);
        }

        // If this is the only task, it hasn't been completed and it was created recently,
        // then let it bounce.
        if ((getCount() == 1) && !task.isCompleted() &&
                (System.currentTimeMillis() - task.getCreationDate()) < 5000) {
            // Only when the single task was created under 5000 ms ago: the row drops by a quarter
            // of its height and bounces back, with a 750 ms delay, 750 ms down and one reverse
            // repeat. A 200 px row moves 50 px; a row not yet laid out has height 0 and does not
            // move.
            animator = ObjectAnimator.ofFloat(rowActionView, "translationY",
                    new float[]{0, rowActionView.getHeight() / 4});
            animator.setInterpolator(new BounceInterpolator());
            animator.setStartDelay(750L);
            animator.setDuration(750L);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.setRepeatCount(1);
            animator.start();
        }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Reloads before notifying so the views redraw from the new query rather than the old
        // snapshot.
        loadTasks();
        super.notifyDataSetChanged();
    }

    /**
     * The new task takes its list id and device id from this adapter's list, and appears wherever
     * the store's query places it after the refresh.
     */
    public void addTask(String taskText) {
        // Create and save our new task.
        Task t = new Task(taskText, taskList);
        TaskStore.getInstance(context).saveTask(t);
        this.notifyDataSetChanged();
    }

}
