// Stand-in for the maker's native signing library (no native code is loaded): each entry point is
// an HMAC-SHA256 of its input under a key kept here, not the maker's algorithm, so a server that
// checks the maker's signature rejects it. The Context is not used (callers may pass null).
package com.didi.security.wireless;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class SecurityLib {

    private static final byte[] KEY = "aam stand-in signing key, not the maker's".getBytes(StandardCharsets.UTF_8);

    private SecurityLib() {
    }

    /** The request signature (wsgsig): Base64 without padding or line breaks, so [A-Za-z0-9+/]. */
    public static String a(Context context, byte[] data) {
        if (data == null) {
            return null;
        }
        return Base64.encodeToString(hmac(data), Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /** The host/path token (wsgenv), lower-case hex so it can stand in a url unencoded. */
    public static String a(Context context, String host, String path) {
        if (host == null || path == null) {
            return null;
        }
        byte[] mac = hmac((host + "\n" + path).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder(mac.length * 2);
        for (byte b : mac) {
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }

    /** The report for a message: the HMAC of its fields and the info's token and version. */
    public static byte[] a(Context context, SecurityInfo info, SecurityMessage message) {
        if (info == null || message == null) {
            return null;
        }
        String canonical = message.code + "\n" + message.appId + "\n" + message.value + "\n"
                + message.encrypted + "\n" + message.enabled + "\n" + info.getToken() + "\n" + info.getVersion();
        return hmac(canonical.getBytes(StandardCharsets.UTF_8));
    }

    /** An event the library is told of (e.g. "onLocationChanged"); written to the log. */
    public static void a(String event) {
        Log.d("SecurityLib", "event " + event);
    }

    private static byte[] hmac(byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
            return mac.doFinal(data);
        } catch (Exception e) {
            // HmacSHA256 is always present on Android and the JVM
            throw new IllegalStateException(e);
        }
    }
}
