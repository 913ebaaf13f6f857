/*
 * Passes the list carried in a broadcast's "taskList" extra to the activity's showTaskList, always
 * with false as the second argument.
 */
package ca.rentatia.taskableandroid.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Shows the task list sent with the broadcast
 */
class ShowTaskListReceiver extends BroadcastReceiver {
    /**
     * Kept from construction; every later broadcast shows its list on this same activity.
     */
    final TaskableActivity activity;

    ShowTaskListReceiver(TaskableActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without a "taskList" extra are ignored; the extra must be a parcelable
        // TaskList or the cast fails.
        if(intent.hasExtra("taskList")) {
            this.activity.showTaskList(intent.getParcelableExtra("taskList"), false);
        }
    }
}
