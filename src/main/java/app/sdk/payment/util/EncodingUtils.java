package app.sdk.payment.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class EncodingUtils {

    private EncodingUtils() {
    }

    /**
     * The value of an HTTP Basic Authorization header, without the "Basic " prefix.
     */
    public static String encodeCredentials(String user, String password) {
        return encode(user + ":" + password);
    }

    /**
     * Base64 of the value's UTF-8 bytes, on one line.
     */
    public static String encode(String value) {
        // NO_WRAP keeps the output on one line. A line break inside a header value would break the
        // header.
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
