package ca.rentatia.taskableandroid.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver that makes the host fragment's task list view show its list again.
 */
class RefreshReceiver extends BroadcastReceiver {

    final TaskListFragment host;

    RefreshReceiver(TaskListFragment host) {
        this.host = host;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        host.taskListView.showList();
    }

}
