/*
 * Checks SignatureVerifier.verify against a fresh RSA key pair. Data signed with the private key
 * must pass under the Base64 public key, while changed data or an unreadable key must be refused.
 */
package ca.rentatia.taskableandroid.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The purchase check the premium job rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class SignatureVerifierTest {

    @Test
    public void acceptsOnlyDataSignedWithTheKeyAndRefusesAKeyItCannotRead() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A small key keeps generation quick in a unit test.
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        String data = "{\"productId\":\"premium\"}";
        // The verifier must check with this same algorithm, or the first assertion fails.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes("UTF-8"));
        // Base64.DEFAULT wraps long output with line breaks, so verify must decode text that
        // contains them.
        String signature = Base64.encodeToString(signer.sign(), Base64.DEFAULT);
        // getEncoded gives the X.509 form of the RSA public key, so verify must parse that form.
        String publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.DEFAULT);

        assertTrue(SignatureVerifier.verify(publicKey, signature, data));
        // The same signature over different data must fail.
        assertFalse(SignatureVerifier.verify(publicKey, signature, "{\"productId\":\"other\"}"));
        // An unparsable key must yield false rather than throw.
        assertFalse(SignatureVerifier.verify("", signature, data));
    }

}
