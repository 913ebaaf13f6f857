package ca.rentatia.taskableandroid.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ca.rentatia.taskableandroid.api.TaskListStore;

/**
 * Receiver for the task list count
 */
class TaskListCountReceiver extends BroadcastReceiver {
    /**
     * Runs on each purchase broadcast while the dialog is started; the list count is read fresh
     * from the store every time.
     */
    final NewTaskListDialog dialog;

    TaskListCountReceiver(NewTaskListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(!PurchaseManager.purchased && TaskListStore.getInstance(context).getAllTaskLists().size() >= 2) {
            //not purchased and already at two or more lists, so close the dialog
            this.dialog.dismiss();
        }
    }
}
