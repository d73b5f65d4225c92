// Stand-in for the download engine's file manager: the file a url downloads to, named by the
// url's last path segment inside the engine's download folder.
package com.didichuxing.download.engine.base;

import com.didichuxing.download.core.engine.DownloadEngine;

import java.io.File;
import java.util.List;

import okhttp3.HttpUrl;

public final class DownloadFileManager {

    private static final DownloadFileManager INSTANCE = new DownloadFileManager();

    private DownloadFileManager() {
    }

    public static DownloadFileManager getInstance() {
        return INSTANCE;
    }

    /**
     * Null when the engine has no folder yet, or the url is not an http(s) url with a file name
     * (e.g. ""). The folder is made when missing.
     */
    public File getTargetFile(String url) {
        File dir = DownloadEngine.getInstance().getDownloadDir();
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (dir == null || httpUrl == null) {
            return null;
        }
        List<String> segments = httpUrl.pathSegments();
        String name = segments.get(segments.size() - 1);
        if (name.isEmpty() || name.equals(".") || name.equals("..")) {
            return null;
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, name);
    }
}
