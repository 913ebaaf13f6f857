package ca.rentatia.taskableandroid.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes broadcasts that carry a task list on to the activity
 */
class TaskIntentReceiver extends BroadcastReceiver {
    final TaskableActivity activity;

    TaskIntentReceiver(TaskableActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only checks that the extra is present; the whole intent goes to the activity, which
        // reads it there.
        if(intent.hasExtra("taskList")) {
            this.activity.showTaskListFromIntent(intent);
        }
    }
}
