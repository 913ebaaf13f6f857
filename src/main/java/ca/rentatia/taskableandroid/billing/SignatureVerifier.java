/*
 * Static-only helper: it decodes the key, checks a SHA1withRSA signature over the UTF-8 bytes of
 * the data, and turns every failure into false.
 */
package ca.rentatia.taskableandroid.billing;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the store's RSA signature over purchase data with the app's public key.
 */
public final class SignatureVerifier {

    /**
     * Private, so the class is used only through its static method.
     */
    private SignatureVerifier() {
    }

    /**
     * @param publicKey The Base64 X.509 encoded public key.
     * @param signature The Base64 signature of signedData.
     * @param signedData The purchase data as signed.
     * @return True only when the key can be read and the signature matches the data.
     */
    public static boolean verify(String publicKey, String signature, String signedData) {
        try {
            // The key text is Base64 of an X.509-encoded RSA public key; malformed Base64 or key
            // bytes throw and end as false below.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The data is hashed as UTF-8 bytes, so it must be the exact string that was signed.
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }

}
