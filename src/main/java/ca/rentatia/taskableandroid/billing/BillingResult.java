/*
 * Wraps a billing response code; isSuccess and isFailure both come from it, so exactly one of them
 * is true for any code.
 */
package ca.rentatia.taskableandroid.billing;

/**
 * The response code of a billing request; 0 is success.
 */
public class BillingResult {

    private int response;

    public BillingResult(int response) {
        this.response = response;
    }

    public int getResponse() {
        return this.response;
    }

    public boolean isSuccess() {
        return this.response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

}
