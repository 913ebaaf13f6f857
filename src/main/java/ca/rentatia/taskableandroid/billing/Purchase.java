/*
 * Immutable holder of one purchase's fields, set once in the constructor and exposed only through
 * getters.
 */
package ca.rentatia.taskableandroid.billing;

/**
 * A purchase as the store reports it: its sku, the payload the app sent with it, and the signed
 * purchase data with its signature.
 */
public class Purchase {

    private String sku;
    private String developerPayload;
    /**
     * SignatureVerifier.verify takes these two as its signedData and signature; any change to
     * signedData makes that check fail.
     */
    private String signedData;
    private String signature;

    public Purchase(String sku, String developerPayload, String signedData, String signature) {
        this.sku = sku;
        this.developerPayload = developerPayload;
        this.signedData = signedData;
        this.signature = signature;
    }

    public String getSku() {
        return this.sku;
    }

    public String getDeveloperPayload() {
        return this.developerPayload;
    }

    public String getSignedData() {
        return this.signedData;
    }

    public String getSignature() {
        return this.signature;
    }

}
