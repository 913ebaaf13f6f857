/*
 * Holds one string the store gave for a sku, returned unchanged by getToken.
 */
package ca.rentatia.taskableandroid.billing;

/**
 * What the store tells of an item for sale; its token is the price text shown to the user.
 */
public class SkuDetails {

    private String token;

    public SkuDetails(String token) {
        this.token = token;
    }

    public String getToken() {
        return this.token;
    }

}
