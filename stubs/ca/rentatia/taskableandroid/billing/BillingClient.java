package ca.rentatia.taskableandroid.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.List;

/**
 * STAND-IN for the app store's billing service, which can't be had here. Setup succeeds, the
 * inventory holds no purchase and no item details, and every purchase flow fails: the user stays
 * unpaid.
 */
public class BillingClient {

    // The store's "billing unavailable" response.
    private static final int BILLING_UNAVAILABLE = 3;

    public BillingClient(Context context, String publicKey) {
    }

    public void startSetup(SetupFinishedListener listener) {
        listener.onSetupFinished(new BillingResult(0));
    }

    public void queryInventory(boolean querySkuDetails, List<String> moreSkus,
            BillingListener listener) {
        listener.onQueryInventoryFinished(new BillingResult(0),
                new Inventory(new HashMap<String, Purchase>(), new HashMap<String, SkuDetails>()));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            BillingHandler handler, String developerPayload) {
        handler.onPurchaseFinished(new BillingResult(BILLING_UNAVAILABLE), null);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }

}
