/*
 * Counterpart to ActivityLockReceiver: on any broadcast it calls unlockSwiping on the pager of the
 * activity given at construction, ignoring the intent's contents.
 */
package ca.rentatia.taskableandroid.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Unlocks the activity's pager when received
 */
class ActivityUnlockReceiver extends BroadcastReceiver {
    /**
     * Held so onReceive can reach the pager.
     */
    final TaskableActivity activity;

    ActivityUnlockReceiver(TaskableActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.activity.pager.unlockSwiping();
    }
}
