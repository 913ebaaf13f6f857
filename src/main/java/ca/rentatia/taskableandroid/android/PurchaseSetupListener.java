/*
 * Receives the billing setup result for a PurchaseManager. On failure it drops the manager's
 * client so initBillingClient can create another, and responses 3 or 4 also mark billing
 * unavailable and send the manager's broadcast. On success it goes straight on to querying
 * purchases.
 */
package ca.rentatia.taskableandroid.android;

import android.content.Intent;

import ca.rentatia.taskableandroid.billing.BillingResult;
import ca.rentatia.taskableandroid.billing.SetupFinishedListener;

class PurchaseSetupListener implements SetupFinishedListener {

    final PurchaseManager owner;

    PurchaseSetupListener(PurchaseManager purchaseManager) {
        owner = purchaseManager;
    }

    @Override
    public void onSetupFinished(BillingResult result) {
        if (!result.isSuccess()) {
            owner.billingClient = null;
            if (result.getResponse() == 3 || result.getResponse() == 4) {
                PurchaseManager.available = false;
                Intent i = new Intent(PurchaseManager.broadcastAction);
                android.support.v4.content.LocalBroadcastManager.getInstance(owner.context).sendBroadcast(i);
            }
        } else {
            owner.queryPurchases();
        }
    }

}
