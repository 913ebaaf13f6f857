/*
 * Refreshes a TaskListFragment when a data-change broadcast names the list that fragment shows.
 */
package ca.rentatia.taskableandroid.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class TaskListChangeReceiver extends BroadcastReceiver {
    final TaskListFragment fragment;

    TaskListChangeReceiver(TaskListFragment f) {
        fragment = f;
    }

    public void onReceive(Context context, Intent intent) {
        // A missing id extra reads as -1 and a missing device id as null, which equals rejects, so
        // both extras must be present and match.
        if ((fragment.taskList.getId() == intent.getLongExtra("currentTaskListId",-1)) &&
                (fragment.taskList.getDeviceId().equals(intent.getStringExtra("currentTaskListDeviceId")))) {
            fragment.adapter.notifyDataSetChanged();
            if (fragment.adapter.getCount() <= 0) {
                fragment.showEmptyHelp();
            } else {
                fragment.showList();
            }
        }
    }
}
