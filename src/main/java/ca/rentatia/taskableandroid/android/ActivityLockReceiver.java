/*
 * Receiver that, on any broadcast it gets, calls lockSwiping on the pager of the activity given at
 * construction; it reads nothing from the intent.
 */
package ca.rentatia.taskableandroid.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Locks the activity's pager when received
 */
class ActivityLockReceiver extends BroadcastReceiver {
    /**
     * The receiver's only state; onReceive reaches the pager through it.
     */
    final TaskableActivity activity;

    ActivityLockReceiver(TaskableActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.activity.pager.lockSwiping();
    }
}
