// Stand-in for the Thanos bundle update server (https://thanos.example, and http://<aam.thanos.dev.host>:9006
// for the test environment): answers a client's update check from the module bundles kept in the store.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ThanosEndpoints implements Endpoints {

    /**
     * Store key prefix of what is published, by name: a module's bundle, a zip (byte[]) with its
     * info.conf (moduleName, thanosIdentifier) at the root, keyed by module code, or the String
     * "rollback" to have clients drop that module; or a page's bundle file (byte[]), for its
     * updatePath. Each is served at /api/thanos/bundle/name.
     */
    public static final String BUNDLE = "thanos.bundle.";
    public static final String ROLLBACK = "rollback";
    static final String ROLLBACK_VERSION = "10000000";
    private static final String BUNDLE_PATH = "/api/thanos/bundle/";

    @Override
    public void register() {
        StandInServer.listen(9006);
        StandInServer.route(null, "POST", "/api/thanos/update", ThanosEndpoints::update);
        StandInServer.route(null, "GET", BUNDLE_PATH, ThanosEndpoints::bundle);
    }

    /**
     * The form says which modules the client has (modules: {code: thanosIdentifier}); the reply lists
     * each published bundle newer than the client's, and a rollback for each module withdrawn that
     * the client has.
     */
    private static Reply update(Request request) throws Exception {
        Map<String, String> form = request.params();
        JsonObject reply = new JsonObject();
        if (isEmpty(form.get("app_key"))) {
            reply.addProperty("code", 1);
            reply.addProperty("errmsg", "app_key missing");
            return Reply.json(reply.toString());
        }
        JsonObject have = isEmpty(form.get("modules")) ? new JsonObject()
                : JsonParser.parseString(form.get("modules")).getAsJsonObject();
        String base = request.port == 443 ? "https://" + request.host : "http://" + request.host + ":" + request.port;
        Map<String, String> answered = new TreeMap<>();
        JsonArray data = new JsonArray();
        for (Map.Entry<String, Object> entry : StandInServer.store().entrySet()) {
            if (!entry.getKey().startsWith(BUNDLE)) {
                continue;
            }
            String code = entry.getKey().substring(BUNDLE.length());
            JsonElement current = have.get(code);
            String version;
            if (ROLLBACK.equals(entry.getValue())) {
                if (current == null) {
                    continue;
                }
                version = ROLLBACK_VERSION;
            } else {
                Long identifier = identifier(entry.getValue());
                if (identifier == null || current != null && current.getAsLong() >= identifier) {
                    continue;
                }
                version = String.valueOf(identifier);
            }
            JsonObject item = new JsonObject();
            item.addProperty("module_code", code);
            item.addProperty("bundle_version", version);
            item.addProperty("url", ROLLBACK_VERSION.equals(version) ? "" : base + BUNDLE_PATH + code + "?v=" + version);
            data.add(item);
            answered.put(code, version);
        }
        // the same answer gets the same key, so a client can tell that nothing changed
        String repeatKey = digest(answered.toString());
        reply.addProperty("code", 0);
        reply.addProperty("errmsg", "");
        reply.addProperty("repeat_key", repeatKey);
        reply.addProperty("repeat_key_update", !repeatKey.equals(form.get("repeat_key")));
        reply.add("data", data);
        return Reply.json(reply.toString());
    }

    private static Reply bundle(Request request) {
        Object zip = StandInServer.store().get(BUNDLE + request.path.substring(BUNDLE_PATH.length()));
        if (!(zip instanceof byte[])) {
            return Reply.text(404, "no bundle " + request.path);
        }
        return Reply.of(200, "application/zip", (byte[]) zip);
    }

    /**
     * The thanosIdentifier in a module zip's info.conf; null for what is no module zip (a page's
     * own bundle file is served too, for a page's updatePath).
     */
    private static Long identifier(Object value) {
        if (!(value instanceof byte[])) {
            return null;
        }
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream((byte[]) value))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                if ("info.conf".equals(entry.getName())) {
                    String conf = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    return JsonParser.parseString(conf).getAsJsonObject().get("thanosIdentifier").getAsLong();
                }
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
        return null;
    }

    private static String digest(String text) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            hex.append(String.format("%02x", hash[i]));
        }
        return hex.toString();
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
