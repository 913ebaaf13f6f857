/*
 * Any broadcast this receiver gets, whatever the intent holds, becomes a hideNewTaskEntry call on
 * the fragment it was built with.
 */
package ca.rentatia.taskableandroid.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver that hides the host fragment's new task entry when the pager moves.
 */
class HideInputReceiver extends BroadcastReceiver {

    final TaskListFragment host;

    HideInputReceiver(TaskListFragment host) {
        this.host = host;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Neither the context nor the intent is read, so every delivered broadcast triggers the
        // hide.
        host.hideNewTaskEntry();
    }

}
