package com.didi.security.wireless.adapter;

import android.text.TextUtils;

import com.didi.security.wireless.DAQException;
import com.didi.security.wireless.SecurityUtils;

import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Request signing helper that extracts query params and body data
 * and builds a sorted signature string.
 */
public class RequestSigner {

    /**
     * The value is used as it stands and has no meaning shown here.
     */
    private static final String TAG = "a";

    /**
     * Build the signature string from the request URL query and body.
     *
     * @param requestUrl raw request URL (may contain query string)
     * @param body request body bytes (may be null)
     * @return signature string, or null on error
     */
    public static String sign(String requestUrl, byte[] body) {
        // Signature string: the query pairs, plus the body as hex, sorted descending and
        // concatenated. Any exception yields null instead of a partial string.
        String result = null;
        try {
            String queryString = extractQuery(requestUrl);
            byte[] processedBody = truncateBody(body);

            Map<String, String> params = parseParams(queryString);

            String bodyHex = toHex(processedBody);
            if (!TextUtils.isEmpty(bodyHex)) {
                // The body's hex is sorted together with the query pairs as one more key, with an
                // empty value.
                params.put(bodyHex, "");
            }

            result = buildSignString(params);
        } catch (Exception e) {
            // silently ignore
        }
        return result;
    }

    /**
     * Process the given string with SecurityUtils, or return the error report
     * if the result is not a valid token.
     *
     * @param rawData data to process
     * @return token or error report
     */
    public static String normalizeOrDefault(String rawData) {
        String encrypted = SecurityUtils.encryptString(rawData);
        return SecurityUtils.isValidToken(encrypted)
                ? encrypted
                : SecurityUtils.buildErrorReport(DAQException.ERROR_CODE_196);
    }

    /**
     * Extract host and path from the URL and pass them to SecurityUtils.
     *
     * @param requestUrl raw request URL
     * @return processed host and path, or null on error
     */
    public static String extractHostPath(String requestUrl) {
        String result = null;
        try {
            URL parsedUrl = new URL(requestUrl);
            result = SecurityUtils.encryptWithKey(parsedUrl.getHost(), parsedUrl.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Extract the query string portion from a URL.
     */
    private static String extractQuery(String url) {
        try {
            // Returns null when there is no '?', when it is the first character, or when nothing
            // follows it. The null then makes parseParams return an empty map.
            int pos = url.indexOf("?");
            if (pos > 0 && pos + 1 < url.length()) {
                return url.substring(pos + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Truncate body to at most 4096 bytes.
     */
    private static byte[] truncateBody(byte[] body) {
        if (body == null) {
            return null;
        }
        // Only the first 4096 bytes are signed. A shorter body is cloned so the caller's array is
        // never shared.
        if (body.length > 4096) {
            byte[] truncated = new byte[4096];
            System.arraycopy(body, 0, truncated, 0, truncated.length);
            return truncated;
        }
        return body.clone();
    }

    /**
     * Parse key=value pairs from a query string.
     */
    private static Map<String, String> parseParams(String query) {
        Map<String, String> paramMap = new HashMap<>();
        try {
            String[] pairs = query.split("&");
            for (String pair : pairs) {
                if (TextUtils.isEmpty(pair)) {
                    continue;
                }
                // The limit of 2 keeps any further '=' inside the value. Only the value is
                // URL-decoded, and it is joined onto the raw key. For example, "a=x%20y" becomes
                // the key "ax y".
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    // Everything is stored as a map key, so identical pairs collapse into one. An
                    // exception stops parsing, but the pairs already added are kept.
                    paramMap.put(kv[0] + URLDecoder.decode(kv[1], "utf-8"), "");
                } else {
                    paramMap.put(URLDecoder.decode(kv[0], "utf-8"), "");
                }
            }
        } catch (Exception e) {
            // skip malformed params
        }
        return paramMap;
    }

    /**
     * Build a sorted signature string from param keys (descending).
     * Skips keys starting with "__x_" or equal to "wsgsig".
     */
    private static String buildSignString(Map<String, String> paramMap) {
        StringBuilder sb = new StringBuilder();
        try {
            List<String> keys = new ArrayList<>(paramMap.keySet());
            // This is reverse String natural order. For example, keys "a1" and "b2" give "b2a1",
            // because every value is empty.
            Collections.sort(keys, Collections.reverseOrder());

            for (int i = 0; i < keys.size(); i++) {
                String key = keys.get(i);
                // The "__x_" prefix test is case-sensitive, while "wsgsig" is skipped in any case.
                if (key.startsWith("__x_")) {
                    continue;
                }
                if ("wsgsig".equalsIgnoreCase(key)) {
                    continue;
                }
                sb.append(key).append(paramMap.get(key));
            }
        } catch (Exception e) {
            // return partial result
        }
        return sb.toString();
    }

    /**
     * Convert a byte array to a lowercase hex string.
     */
    private static String toHex(byte[] data) {
        // Returns null for an empty body, so sign adds no key for it.
        if (data == null || data.length <= 0) {
            return null;
        }
        char[] hexChars = "0123456789abcdef".toCharArray();
        char[] result = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The mask makes negative bytes map to 0..255. For example, the byte -1 becomes "ff".
            int v = data[i] & 0xFF;
            result[i * 2] = hexChars[v >>> 4];
            result[i * 2 + 1] = hexChars[v & 0x0F];
        }
        return new String(result);
    }
}
