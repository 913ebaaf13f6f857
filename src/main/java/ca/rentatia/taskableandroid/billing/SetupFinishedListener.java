/*
 * Callback given the billing client's setup result, which counts as success when its code is 0.
 */
package ca.rentatia.taskableandroid.billing;

/**
 * Told when the billing client's setup ends.
 */
public interface SetupFinishedListener {

    void onSetupFinished(BillingResult result);

}
