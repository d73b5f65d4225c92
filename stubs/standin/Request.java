// Stand-in server: one request the stand-in for the maker's servers received.
package standin;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Request {
    public final String method;
    /** The Host header without its port, e.g. "gateway.example" or "127.0.0.1". */
    public final String host;
    /** The port the server received it on. */
    public final int port;
    /** Decoded path, e.g. "/ratchet2/update/check". */
    public final String path;
    /** Raw query string, or null. */
    public final String query;
    /** Header names in lower case. */
    public final Map<String, List<String>> headers;
    public final byte[] body;

    // Built from JDK types only, so that a copy of this class in another class loader (Robolectric's
    // sandbox) reads what the server recorded.
    @SuppressWarnings("unchecked")
    Request(Object[] raw) {
        method = (String) raw[0];
        host = (String) raw[1];
        port = (Integer) raw[2];
        path = (String) raw[3];
        query = (String) raw[4];
        headers = Collections.unmodifiableMap((Map<String, List<String>>) raw[5]);
        body = (byte[]) raw[6];
    }

    public String header(String name) {
        List<String> values = headers.get(name.toLowerCase());
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** Query parameters, then those of a form-encoded body (a body value wins). */
    public Map<String, String> params() {
        Map<String, String> params = new LinkedHashMap<>();
        decode(query, params);
        String type = header("content-type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            decode(text(), params);
        }
        return params;
    }

    private static void decode(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    @Override
    public String toString() {
        return method + " " + host + ":" + port + path + (query == null ? "" : "?" + query);
    }
}
