/*
 * Broadcast receiver that switches the activity's analytics on or off from the boolean "enabled"
 * extra of each intent it gets.
 */
package ca.rentatia.taskableandroid.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for turning analytics on or off
 */
class ToggleReceiver extends BroadcastReceiver {
    final TaskableActivity activity;

    ToggleReceiver(TaskableActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing "enabled" key counts as true and enables analytics; the intent must carry an
        // extras bundle, because getExtras is dereferenced directly.
        if(intent.getExtras().getBoolean("enabled", true)) {
            this.activity.analytics.enable();
        } else {
            this.activity.analytics.disable();
        }
    }
}
