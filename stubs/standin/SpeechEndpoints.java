// Stand-in server: the CDN that the speech SDK downloads voice clips and model files from. A file is
// served from the store under "speech:" + its path (a byte[]), with Accept-Ranges; else 404.
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

public class SpeechEndpoints implements Endpoints {

    @Override
    public void register() {
        StandInServer.route(null, "GET", "/tts/", request -> {
            Object file = StandInServer.store().get("speech:" + request.path);
            if (!(file instanceof byte[])) {
                return Reply.text(404, "no file " + request.path);
            }
            Map<String, String> headers = new LinkedHashMap<>();
            headers.put("Content-Type", "application/octet-stream");
            headers.put("Accept-Ranges", "bytes");
            return new Reply(200, headers, (byte[]) file);
        });
    }
}
