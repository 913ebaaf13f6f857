/*
 * Read-only view over two sku-keyed maps supplied by the caller: owned purchases and item details.
 */
package ca.rentatia.taskableandroid.billing;

import java.util.Map;

/**
 * The purchases the user owns and the details of the items for sale, each by sku.
 */
public class Inventory {

    /**
     * Used as passed in, not copied; for each map, get returns null wherever has returns false, so
     * callers can check with either.
     */
    private Map<String, Purchase> purchases;
    private Map<String, SkuDetails> details;

    public Inventory(Map<String, Purchase> purchases, Map<String, SkuDetails> details) {
        this.purchases = purchases;
        this.details = details;
    }

    public boolean hasPurchase(String sku) {
        return this.purchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return this.purchases.get(sku);
    }

    public boolean hasDetails(String sku) {
        return this.details.containsKey(sku);
    }

    public SkuDetails getDetails(String sku) {
        return this.details.get(sku);
    }

}
