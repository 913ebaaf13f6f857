package ca.rentatia.taskableandroid.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver that hides the host fragment's new task entry when a reload is announced.
 */
class ReloadReceiver extends BroadcastReceiver {

    final TaskListFragment host;

    ReloadReceiver(TaskListFragment host) {
        this.host = host;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        host.hideNewTaskEntry();
    }

}
