// Stand-in for the maker's business servers (app-api, login-api, business-api, cdn and static-cdn .example):
// the app config, the business of a login and its React Native bundle, the index bundle's version file, the
// files the app downloads and any other business api, each answered from the store.
package standin;

import com.google.gson.Gson;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Store keys (JDK values): {@link #BUSINESS} + business id a map with "app_url" (where the app logs in to
 * the business) and "bundle_url" (its React Native bundle); {@link #FILE} + host + path the bytes served
 * there (e.g. a bundle zip); {@link #INDEX_BUNDLE} a map with the index bundle's "version" and "url";
 * {@link #API} + path the data of any other business-api call. Replies are the envelope (status 10000 on
 * success, msg, data); what nothing is kept for answers 404.
 */
public class BusinessEndpoints implements Endpoints {
    public static final String BUSINESS = "business.id.";
    public static final String FILE = "business.file.";
    public static final String INDEX_BUNDLE = "business.indexBundle";
    public static final String API = "business.api";
    public static final String VERSION_FILE = "/static/am/config/react-native/app/version.json";

    private static final Gson GSON = new Gson();

    @Override
    public void register() {
        StandInServer.route("app-api.example", "POST", "/ratchet2/update/initApp", BusinessEndpoints::appConfig);
        StandInServer.route("login-api.example", "POST", "/login/business/getBizUrl", BusinessEndpoints::businessInfo);
        StandInServer.route("business-api.example", "POST", "/", BusinessEndpoints::businessApi);
        StandInServer.route("static-cdn.example", "GET", VERSION_FILE, BusinessEndpoints::indexBundleVersion);
        StandInServer.route("static-cdn.example", "GET", "/", BusinessEndpoints::file);
        StandInServer.route("cdn.example", "GET", "/", BusinessEndpoints::file);
    }

    /** The app's config for its id: the server's time, in seconds. */
    private static Reply appConfig(Request request) {
        if (isEmpty(request.params().get("appid"))) {
            return envelope(10001, "appid不能为空", null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("server_time", System.currentTimeMillis() / 1000);
        return envelope(10000, "success", data);
    }

    /** The business the login named (its id comes as "ticket"): its id and where the app logs in to it. */
    private static Reply businessInfo(Request request) {
        String id = request.params().get("ticket");
        Map<?, ?> business = business(id);
        if (business == null) {
            return envelope(10001, "业务不存在", null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("business_id", id);
        data.put("app_url", business.get("app_url"));
        return envelope(10000, "success", data);
    }

    /** A login to a business at its app_url answers its bundle; any other path answers what is kept for it. */
    private static Reply businessApi(Request request) throws Exception {
        Map<String, String> params = request.params();
        Map<?, ?> business = business(params.get("ticket"));
        if (business != null && request.path.equals(new URI((String) business.get("app_url")).getPath())) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("bundle_url", business.get("bundle_url"));
            return envelope(10000, "success", data);
        }
        Object data = StandInServer.store().get(API + request.path);
        return data == null ? Reply.text(404, "no business api " + request.path) : envelope(10000, "success", data);
    }

    private static Reply indexBundleVersion(Request request) {
        Object sign = StandInServer.store().get(INDEX_BUNDLE);
        if (sign == null) {
            return Reply.text(404, "no index bundle");
        }
        Map<String, Object> version = new LinkedHashMap<>();
        version.put("sign", sign);
        return Reply.json(GSON.toJson(version));
    }

    private static Reply file(Request request) {
        Object bytes = StandInServer.store().get(FILE + request.host + request.path);
        return bytes instanceof byte[] ? Reply.of(200, "application/zip", (byte[]) bytes)
                : Reply.text(404, "no file " + request.host + request.path);
    }

    private static Map<?, ?> business(String id) {
        Object business = id == null ? null : StandInServer.store().get(BUSINESS + id);
        return business instanceof Map ? (Map<?, ?>) business : null;
    }

    private static Reply envelope(int status, String msg, Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", status);
        body.put("msg", msg);
        body.put("data", data);
        return Reply.json(GSON.toJson(body));
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
