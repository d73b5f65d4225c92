/*
 * Holds one log-catch command that Gson fills from its snake_case JSON keys, and turns it into a
 * look-back day count or a list of files under the log root dir.
 */
package com.didi.sdk.logging.file.catchlog;

import android.text.TextUtils;

import com.didi.sdk.logging.file.LogFileUtils;
import com.didichuxing.foundation.util.ContextUtils;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CatchLogRequest {

    @SerializedName("operate")
    private int operate;

    @SerializedName("event_id")
    private String eventId;

    @SerializedName("event_type")
    private int eventType;

    @SerializedName("log_path")
    private String logPath;

    @SerializedName("desc") // desc描述
    private String desc;

    @SerializedName("log_type")
    private int logType = 0;

    @SerializedName("task_id")
    private String taskId;

    public boolean hasTaskId() {
        return !TextUtils.isEmpty(taskId);
    }

    public String getTaskId() {
        return taskId;
    }

    public int getLogType() {
        return logType;
    }

    // logType 为 1 时回溯 7 天, 为 0 时回溯 1 天
    public int getReportType() {
        if (logType == 1) {
            return 7;
        }

        if (logType == 0) {
            return 1;
        }
        // Any other value, such as -1 for a request that names its own paths, is returned
        // unchanged.
        return logType;
    }

    /**
     * Splits the comma-separated logPath into names resolved against the log root dir. For example
     * "a.log,../x" yields only root/a.log, because the second name resolves outside the root. A
     * null or empty logPath gives an empty array, never null.
     */
    public File[] getLogFiles() {
        if (TextUtils.isEmpty(logPath)) {
            return new File[0];
        }
        String[] paths = logPath.split(",");

        if (paths.length > 0) {
            File dir = LogFileUtils.getRootDir(ContextUtils.getContext());
            List<File> files = new ArrayList<File>(paths.length);
            for (int i = 0; i < paths.length; i++) {
                File file = new File(dir, paths[i]);
                if (isInside(dir, file)) {
                    files.add(file);
                }
            }
            return files.toArray(new File[files.size()]);
        }

        return new File[0];
    }

    private static boolean isInside(File dir, File file) {
        try {
            // Canonical paths resolve .. segments and symlinks first. The separator is appended to
            // the base so a sibling such as /logs2 does not match /logs. An IOException counts as
            // outside.
            String base = (dir != null ? dir : new File("")).getCanonicalPath();
            String path = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.equals(base) || path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    public int getOperate() {
        return operate;
    }
}
