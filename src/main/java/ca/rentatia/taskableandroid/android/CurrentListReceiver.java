/*
 * Listens for a broadcast naming a task list by id and device id. When it names the list the host
 * fragment shows, it opens that fragment's new-task entry, filled with any shared text.
 */
package ca.rentatia.taskableandroid.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class CurrentListReceiver extends BroadcastReceiver {

    final TaskListFragment host;

    CurrentListReceiver(TaskListFragment host) {
        this.host = host;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing id extra reads as -1. The device id must also match, so two lists with the
        // same id but different device ids stay apart.
        if ( (host.taskList.getId() == intent.getLongExtra("currentTaskListId", -1L)) &&
                host.taskList.getDeviceId().equals(intent.getStringExtra("currentTaskListDeviceId"))) {
            if (intent.hasExtra("sharedText")) {
                host.showNewTaskEntry(intent.getStringExtra("sharedText"));
            } else {
                host.showEmptyNewTaskEntry();
            }
        }
    }

}
