package ca.rentatia.taskableandroid.android;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import ca.rentatia.taskableandroid.R;
import ca.rentatia.taskableandroid.analytics.Analytics;
import ca.rentatia.taskableandroid.api.Task;
import ca.rentatia.taskableandroid.api.TaskStore;

import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Listens for interactions with rows (from a row adapter view) in the app
 */
public class TaskRowListener implements View.OnLongClickListener, View.OnTouchListener, CompoundButton.OnCheckedChangeListener {
    private Context context;
    private BaseAdapter adapter; //Used for updating data in the adapter
    /**
     * The row whose context menu is open, or null when none is. onLongClick only acts while it is
     * null, and only an up or cancel on this same row clears it.
     */
    private View longPressedView;
    /**
     * Holds the latest slide animator built by onLongClick, so a later long press or release can
     * deal with it before starting another.
     */
    private ObjectAnimator currentAnimator;

    //These are set by the onLongClick and cleared by the onTouch event from the
    //same row
    private int optionCount;
    /**
     * iconWidth comes from a dimension resource in pixels; columnWidth is the content width split
     * evenly across optionCount columns.
     */
    private float iconWidth;
    private float columnWidth;
    //The position where the press down begins
    private float touchDownX;
    /**
     * Column under the touch-down point; it gets no icon and acts as the neutral area on release.
     */
    private int touchedOption;

    /**
     * Initializes this row listener
     *
     * @param context The context to use, expected to be a FragmentActivity
     * @param adapter The adapter (for the view) to be able to call notifyDataSetChanged on it
     */
    public TaskRowListener(Context context, BaseAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
    }


    /**
     * Opens the context menu for a row: locks the pager, sizes the menu, slides the content down
     * and spreads the icons around the pressed column. Returns true only when another row's menu
     * is already open, otherwise false.
     */
    @Override
    public boolean onLongClick(View rowView) {
        //don't do additional processing if they're already showing the context menu
        //for another row
        if(this.longPressedView == null) {
            //the content container is what we animate
            View colorContentContainer = rowView.findViewById(R.id.taskColorContentContainer);
            // The row's tag must hold its Task; any other tag fails this cast.
            Task task = (Task) rowView.getTag();

            //stop the pager from swiping while the context menu is shown
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ca.rentatia.taskableandroid.android.TaskableActivity#lockPager"));

            TaskDetailsTextView taskDetailsTextView = (TaskDetailsTextView) rowView.findViewById(R.id.taskDetails);
            taskDetailsTextView.lockTouches();

            if(currentAnimator != null) {
                if (currentAnimator.isRunning()) {
                    currentAnimator.reverse();
                }
            }

            //get the context menu icon container
            View contextMenuContainer = rowView.findViewById(R.id.taskMenu);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contextMenuContainer.getLayoutParams();
            // The menu takes the content's current height, so for an incomplete task it fills
            // exactly the space the slide uncovers.
            layoutParams.height = colorContentContainer.getHeight();
            contextMenuContainer.setLayoutParams(layoutParams);

            //If the task is completed then only slide 1/4 of the height, else slide the full height
            if(!task.isCompleted()) {
                this.currentAnimator = ObjectAnimator.ofFloat(colorContentContainer, "translationY", 0.0f, (colorContentContainer.getHeight()));
            } else {
                // Integer division: a 122 px content height slides 30 px.
                this.currentAnimator = ObjectAnimator.ofFloat(colorContentContainer, "translationY", 0.0f, (colorContentContainer.getHeight()/4));
            }
            this.currentAnimator.setInterpolator(new BounceInterpolator());
            this.currentAnimator.setDuration(500L);

            // Set before the icons move, so any long press that follows returns early until the
            // release clears it.
            this.longPressedView = rowView;

            // The star shows the current important state before the menu appears.
            View starredButton = contextMenuContainer.findViewById(R.id.importantToggleOption);

            if(task.getMarkedImportantDate() != null) {
                starredButton.setBackgroundResource(R.drawable.rating_important);
            } else {
                starredButton.setBackgroundResource(R.drawable.rating_not_important);
            }

            //the option icons in the order of ContextMenuOption
            View[] contextMenuOptionIcons = new View[] {
              contextMenuContainer.findViewById(R.id.reminderOption),
              contextMenuContainer.findViewById(R.id.editOption),
              starredButton,
              contextMenuContainer.findViewById(R.id.shareOption)
            };

            this.optionCount = contextMenuOptionIcons.length + 1; //have to include self
            // Integer division before widening to float: 1003 px / 5 columns gives 200.
            this.columnWidth = colorContentContainer.getWidth() / optionCount;
            this.iconWidth = context.getResources().getDimensionPixelSize(R.dimen.task_context_menu_icon_width);

            // Column under the touch-down point, clamped to the last one. With 200 px columns, x =
            // 450 gives 2, and x = 1000 gives 5, clamped to 4.
            int selectedOptionIndex = Math.min((int) (this.touchDownX / this.columnWidth), (optionCount - 1));
            // Padding that centres an icon in its column: (200 - 48) / 2 = 76.
            float spaceSpread = (columnWidth - iconWidth) / 2.0f;

            int animatedIconIndex = 0;
            float previousX = 0.0f;

            // The pressed column stays empty and the four icons fill the rest in ContextMenuOption
            // order. Pressing column 1 puts REMIND at 76, EDIT at 476, IMPORTANT at 676 and SHARE
            // at 876.
            for(int i = 0; i < optionCount; i++) {
                if(i != selectedOptionIndex) {
                    ObjectAnimator.ofFloat(contextMenuOptionIcons[animatedIconIndex], "translationX",
                            0.0f, (previousX + spaceSpread)).start();
                    animatedIconIndex++;
                } else {
                    this.touchedOption = i;
                }

                // Advances for the skipped column too, so later icons still land in their own
                // columns.
                previousX += columnWidth;
            }

            this.currentAnimator.start();
        } else {
            return true;
        }
        return false;
    }

    /**
     * Records the touch-down x while no menu is open. On up or cancel over the open row, it closes
     * the menu, unlocks the pager and runs the option under the release point. Always returns
     * false, so the row still handles its own touches and long press.
     */
    @Override
    public boolean onTouch(View rowView, MotionEvent event) {
        // Only a touch-down while no menu is open is stored; onLongClick reads it to pick the
        // empty column.
        if(event.getAction() == MotionEvent.ACTION_DOWN && this.longPressedView == null) {
            //Store the location where we pushed down so that we can decide where to go by where
            //the up action takes place. Without this allows the user to drag the animation and
            //pick where his animation should go. Like a menu that is blocked off into smaller
            //options.
            this.touchDownX = event.getX();
        } else if(longPressedView == rowView && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
            //There's an up or cancel action
            if(currentAnimator != null && currentAnimator.isRunning()) {
                currentAnimator.reverse();
            } else {
                View colorContentContainer = rowView.findViewById(R.id.taskColorContentContainer);

                ObjectAnimator animator;

                Task task = (Task) rowView.getTag();

                //If the task is completed then only slide back 1/4 of the height, else slide back the full height
                if(!task.isCompleted()) {
                    // Reverse of the slide in onLongClick: from the full height, or height/4 for a
                    // completed task, back to 0.
                    animator = ObjectAnimator.ofFloat(colorContentContainer, "translationY", (colorContentContainer.getHeight()), 0.0f);
                } else {
                    animator = ObjectAnimator.ofFloat(colorContentContainer, "translationY", (colorContentContainer.getHeight()/4), 0.0f);
                }
                animator.setInterpolator(new BounceInterpolator());
                animator.setDuration(500L);
                animator.start();
            }
            // Cleared on every up or cancel for this row, even when no option is chosen, so the
            // next long press can open a menu.
            this.longPressedView = null;

            // Pairs with the lockPager broadcast sent in onLongClick.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ca.rentatia.taskableandroid.android.TaskableActivity#unlockPager"));

            Task task = (Task) rowView.getTag();

            // Options run only for incomplete tasks; for a completed task, releasing just closes
            // the menu.
            if(!task.isCompleted()) {
                // Column under the release point, using the width stored by onLongClick: x = 650
                // with 200 px columns is column 3. It is not clamped, so a release past the last
                // column matches no option.
                int optionIndex = (int) (event.getX() / this.columnWidth);

                //if it isn't the option we touched down on (to create a neutral area)
                if (optionIndex != this.touchedOption) {
                    //and then also adjust for the fact that the icon array doesn't have the
                    //space for the current clicked option.
                    if (optionIndex > this.touchedOption) {
                        // The empty column shifts later icons down one slot: with touchedOption 1,
                        // column 3 becomes index 2, which is IMPORTANT.
                        optionIndex--;
                    }

                    //based on the final location of the animation, start an activity or whatever has to be done
                    if (optionIndex == ContextMenuOption.REMIND.ordinal()) {
                        showRemindDialog(task);
                    } else if (optionIndex == ContextMenuOption.EDIT.ordinal()) {
                        showEditDialog(task);
                    } else if (optionIndex == ContextMenuOption.IMPORTANT.ordinal()) {
                        toggleImportant(task);
                    } else if (optionIndex == ContextMenuOption.SHARE.ordinal()) {
                        shareTask(task);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Updates the record of the Task in whether it is completed or not. Happens when the check box is clicked.
     *
     * @param completedCheckbox The checkbox that was updated, we change the value of the task related to the checkbox
     * @param checked The value we changed to state that it is completed or not
     */
    @Override
    public void onCheckedChanged(CompoundButton completedCheckbox, boolean checked) {
        // The checkbox tag must hold the Task.
        Task task = (Task) completedCheckbox.getTag();
        
        if(checked) {
            // Completion is a millisecond timestamp; null marks the task incomplete.
            task.setCompletionDate(System.currentTimeMillis());
            Analytics.getInstance(context).logEvent("Task_Was_Completed", null);
        } else {
            task.setCompletionDate(null);
            Analytics.getInstance(context).logEvent("Task_Was_Marked_Incomplete", null);
        }
        // The tag is replaced with the Task that saveTask returns, so later toggles work on that
        // object.
        completedCheckbox.setTag(TaskStore.getInstance(context).saveTask(task));

        this.adapter.notifyDataSetChanged();
    }

    /**
     * Any fragment already tagged "dialog" is removed in the same transaction, so only one is
     * shown. The back stack entry lets Back undo it.
     */
    private void showRemindDialog(Task task) {
        // context must be a FragmentActivity or this cast throws.
        FragmentTransaction transaction = ((FragmentActivity)this.context).getSupportFragmentManager().beginTransaction();
        Fragment previousDialogFragment = ((FragmentActivity)this.context).getSupportFragmentManager().findFragmentByTag("dialog");

        if(previousDialogFragment != null) {
            transaction.remove(previousDialogFragment);
        }
        transaction.addToBackStack(null);

        SetReminderDialogFragment setReminderDialogFragment = SetReminderDialogFragment.newInstance(task);
        setReminderDialogFragment.show(transaction, "dialog");
    }

    /**
     * A non-null important date means the task is important. Toggling either clears it or sets it
     * to now in milliseconds, then saves and refreshes the list.
     */
    private void toggleImportant(Task task) {
        if(task.getMarkedImportantDate() != null) {
            Log.i(this.getClass().getSimpleName(), "Revoking important status of task id=" + task.getId() + " deviceId='" + task.getDeviceId() + "'");
            Analytics.getInstance(this.context).logEvent("Task_Was_Marked_Unimportant", null);
            task.setMarkedImportantDate(null);
            TaskStore.getInstance(this.context).saveTask(task);

            this.adapter.notifyDataSetChanged();
        } else {
            Log.i(this.getClass().getSimpleName(), "Marking task id=" + task.getId() + " deviceId='" + task.getDeviceId() + "' important");
            Analytics.getInstance(this.context).logEvent("Task_Was_Marked_Important", null);
            task.setMarkedImportantDate(System.currentTimeMillis());
            TaskStore.getInstance(this.context).saveTask(task);

            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends the task details as plain text through a chooser, then records the share time and
     * saves. The time is stored once the chooser is started, whether or not anything is sent.
     */
    private void shareTask(Task task) {
        Log.i(this.getClass().getSimpleName(), "Sharing task id=" + task.getId() + " deviceId='" + task.getDeviceId() + "'...");
        Analytics.getInstance(this.context).logEvent("Task_Was_Shared", null);

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
        sendIntent.putExtra(Intent.EXTRA_TEXT, task.getDetails());
        context.startActivity(Intent.createChooser(sendIntent, context.getResources().getString(R.string.task_menu_share_task_description)));
        task.setLastShareDate(System.currentTimeMillis());

        TaskStore.getInstance(this.context).saveTask(task);
    }

    /**
     * Same single-"dialog" pattern as showRemindDialog.
     */
    private void showEditDialog(Task task) {
        FragmentTransaction transaction = ((FragmentActivity)this.context).getSupportFragmentManager().beginTransaction();
        Fragment previousDialogFragment = ((FragmentActivity)this.context).getSupportFragmentManager().findFragmentByTag("dialog");

        if(previousDialogFragment != null) {
            transaction.remove(previousDialogFragment);
        }
        transaction.addToBackStack(null);

        EditTaskDialog editTaskDialog = EditTaskDialog.newInstance(task);
        editTaskDialog.show(transaction, "dialog");
    }
}
