// Stand-in for the maker's log servers: the upload of captured logs (multipart) and of the log folder's
// listing. It keeps what each task sent in the store; an upload whose token doesn't match its ts gets ret 1.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogEndpoints implements Endpoints {

    /** + task id: the upload's fields (Strings) and file parts (byte[]) by name, and its "token" header. */
    public static final String UPLOAD = "catchlog.upload.";
    /** + task id: the form fields of the listing, its "content" the listing itself. */
    public static final String TREE = "catchlog.tree.";

    private static final Pattern BOUNDARY = Pattern.compile("boundary=([^;]+)");
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

    @Override
    public void register() {
        StandInServer.route("logs.example", "POST", "/catch/log/upload", request -> {
            Matcher boundary = BOUNDARY.matcher(String.valueOf(request.header("content-type")));
            if (!boundary.find()) {
                return Reply.text(400, "not multipart");
            }
            Map<String, Object> parts = parts(request.body, boundary.group(1).trim());
            parts.put("token", request.header("token"));
            StandInServer.store().put(UPLOAD + request.header("taskid"), parts);
            String token = UpgradeEndpoints.md5(("omg" + parts.get("ts") + "api").getBytes(StandardCharsets.UTF_8));
            boolean valid = token.equals(request.header("token"));
            return Reply.json("{\"ret\":" + (valid ? 0 : 1) + "}");
        });
        StandInServer.route("internal.example", "POST", "/catch/upload_tree", request -> {
            Map<String, String> form = request.params();
            StandInServer.store().put(TREE + form.get("taskid"), new LinkedHashMap<>(form));
            return Reply.json("{\"ret\":0}");
        });
    }

    // Byte for byte through ISO-8859-1; a part with a filename keeps its bytes, a field becomes text.
    private static Map<String, Object> parts(byte[] body, String boundary) {
        Map<String, Object> parts = new LinkedHashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0 || !part.endsWith("\r\n")) {
                continue;
            }
            String headers = part.substring(0, split);
            Matcher name = NAME.matcher(headers);
            if (!name.find()) {
                continue;
            }
            byte[] content = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            parts.put(name.group(1), headers.contains("filename=") ? content : new String(content, StandardCharsets.UTF_8));
        }
        return parts;
    }
}
