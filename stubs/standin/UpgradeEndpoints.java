// Stand-in for the maker's upgrade server: the upgrade settings ("cube"), the update check and the package
// and patch downloads, answered from the release a run or test puts in the store under RELEASE.
package standin;

import java.security.MessageDigest;
import java.util.Map;

import org.json.JSONObject;

public class UpgradeEndpoints implements Endpoints {

    /**
     * A Map: "versionCode" (Integer), "versionName", "title", "desc", "button" (Strings), "apk" (byte[]),
     * optional "force" (Boolean), "updateType" and "interval" (Integers, interval in seconds) and "md5"
     * (the MD5 announced, else the apk's own), and "patch" (byte[], a bsdiff patch from the running
     * version's package to the apk), which the check then offers beside the apk.
     */
    public static final String RELEASE = "upgrade.release";

    private static final String HOST = "upgrade.example";

    @Override
    public void register() {
        StandInServer.route(HOST, "GET", "/upgrade/cube", request -> {
            Map<String, Object> release = release();
            JSONObject data = new JSONObject()
                    .put("grey", release != null && number(release, "updateType") == 2 ? 1 : 0)
                    .put("interval", release == null ? 0 : number(release, "interval"));
            return answer(data);
        });
        StandInServer.route(HOST, "GET", "/upgrade/check", request -> {
            Map<String, Object> release = release();
            int running = Integer.parseInt(request.params().getOrDefault("version_code", "0"));
            JSONObject data = new JSONObject();
            if (release == null || number(release, "versionCode") <= running) {
                return answer(data.put("needUpdate", false));
            }
            byte[] apk = (byte[]) release.get("apk");
            Object md5 = release.get("md5");
            data.put("needUpdate", true)
                    .put("isForce", Boolean.TRUE.equals(release.get("force")))
                    .put("apkUrl", "http://" + HOST + "/upgrade/apk/aam-" + release.get("versionName") + ".apk")
                    .put("apkMD5", md5 != null ? md5 : md5(apk))
                    .put("apkSize", apk.length)
                    .put("updateTitle", release.get("title"))
                    .put("updateDesc", release.get("desc"))
                    .put("updateBtn", release.get("button"))
                    .put("versionId", number(release, "versionCode"))
                    .put("updateType", number(release, "updateType"));
            if (release.get("patch") != null) {
                data.put("patchUrl", "http://" + HOST + "/upgrade/patch/aam-" + release.get("versionName") + ".patch")
                        .put("patchMD5", md5((byte[]) release.get("patch")));
            }
            return answer(data);
        });
        StandInServer.route(HOST, "GET", "/upgrade/apk/", request -> file(request, "apk"));
        StandInServer.route(HOST, "GET", "/upgrade/patch/", request -> file(request, "patch"));
    }

    /** The release's apk or patch, at the path the check names for it. */
    private static Reply file(Request request, String kind) {
        Map<String, Object> release = release();
        byte[] body = release == null ? null : (byte[]) release.get(kind);
        String name = "/upgrade/" + kind + "/aam-" + (release == null ? "" : release.get("versionName")) + "." + kind;
        return body != null && request.path.equals(name)
                ? Reply.of(200, "apk".equals(kind) ? "application/vnd.android.package-archive" : "application/octet-stream", body)
                : Reply.text(404, "no such " + kind);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> release() {
        return (Map<String, Object>) StandInServer.store().get(RELEASE);
    }

    private static int number(Map<String, Object> release, String key) {
        Object value = release.get(key);
        return value == null ? 0 : (Integer) value;
    }

    private static Reply answer(JSONObject data) throws Exception {
        return Reply.json(new JSONObject().put("errno", 0).put("data", data).toString());
    }

    static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
