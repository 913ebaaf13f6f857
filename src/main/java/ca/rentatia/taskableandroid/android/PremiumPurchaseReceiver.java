/*
 * A broadcast can start a premium purchase through this receiver: it keeps the activity it was
 * built with and hands that activity to the activity's own billing object.
 */
package ca.rentatia.taskableandroid.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PremiumPurchaseReceiver extends BroadcastReceiver {
    /**
     * Used both as the source of the billing object and as the argument to launchPurchase.
     */
    final TaskableActivity activity;

    PremiumPurchaseReceiver(TaskableActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every broadcast received calls launchPurchase on the activity's billing; the intent is
        // not read.
        this.activity.billing.launchPurchase(this.activity);
    }
}
