/*
 * Any broadcast this receiver gets becomes a lockTouch call on the task list view of the fragment
 * given at construction; the intent is not read.
 */
package ca.rentatia.taskableandroid.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver that locks touches on the host fragment's task list view while a row's menu
 * is open.
 */
class ListViewLockReceiver extends BroadcastReceiver {

    final TaskListFragment host;

    ListViewLockReceiver(TaskListFragment host) {
        this.host = host;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // taskListView is read on each delivery, so it must already be set when the broadcast
        // arrives.
        host.taskListView.lockTouch();
    }

}
