/*
 * Chooses again which panel a NewTaskPromptFragment shows each time the purchase-status broadcast
 * arrives.
 */
package ca.rentatia.taskableandroid.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ca.rentatia.taskableandroid.api.TaskListStore;

class PremiumStatusReceiver extends BroadcastReceiver {
    final NewTaskPromptFragment fragment;

    PremiumStatusReceiver(NewTaskPromptFragment frag) {
        fragment = frag;
    }

    public void onReceive(Context context, Intent intent) {
        // Availability is checked first, so an unavailable store takes precedence. With fewer than
        // two lists neither premium branch applies and the new-list prompt shows.
        if (!PurchaseManager.available && TaskListStore.getInstance(context).getAllTaskLists().size() >= 2) {
            fragment.showPremiumUnavailable();
        } else if (!PurchaseManager.purchased && TaskListStore.getInstance(context).getAllTaskLists().size() >= 2) {
            fragment.showBuyPremium();
        } else {
            fragment.showNewTaskList();
        }
    }
}
