package ca.rentatia.taskableandroid.billing;

import java.nio.charset.Charset;

/**
 * STAND-IN for the decoder of the app's hidden strings. It decodes nothing: it gives back the
 * bytes of the text as written, so the hidden values stay hidden.
 */
public final class StringCodec {

    private StringCodec() {
    }

    public static byte[] decode(String text) throws BillingException {
        return text.getBytes(Charset.forName("UTF-8"));
    }

}
