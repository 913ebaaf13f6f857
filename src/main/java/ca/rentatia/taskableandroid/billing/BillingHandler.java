/*
 * Callback a purchase flow calls once it ends, with the result and, on success, the purchase.
 */
package ca.rentatia.taskableandroid.billing;

/**
 * Told when a purchase flow ends; the purchase is null when it failed.
 */
public interface BillingHandler {

    void onPurchaseFinished(BillingResult result, Purchase info);

}
