/*
 * Counterpart of the lock receiver: any broadcast it gets calls unlockTouch on the fragment's
 * current task list view, without reading the intent.
 */
package ca.rentatia.taskableandroid.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver that unlocks touches on the host fragment's task list view.
 */
class ListViewUnlockReceiver extends BroadcastReceiver {

    final TaskListFragment host;

    ListViewUnlockReceiver(TaskListFragment host) {
        this.host = host;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // taskListView is looked up on each delivery, so it must be non-null when the broadcast
        // arrives.
        host.taskListView.unlockTouch();
    }

}
