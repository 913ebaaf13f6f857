/*
 * Callback given an inventory query's result together with the inventory it produced.
 */
package ca.rentatia.taskableandroid.billing;

/**
 * Told when an inventory query ends.
 */
public interface BillingListener {

    void onQueryInventoryFinished(BillingResult result, Inventory inventory);

}
