package com.didi.sdk.logging.file.catchlog;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * A request for the listing of the log folder; it is stale ten seconds after its timestamp.
 */
public class ReportTask {

    @SerializedName("task_id")
    private String taskId;

    @SerializedName("timestamp")
    private long timestamp;

    public boolean hasTaskId() {
        return !TextUtils.isEmpty(taskId);
    }

    public String getTaskId() {
        return taskId;
    }

    /** Epoch milliseconds of the request. */
    public long getTimestamp() {
        return timestamp;
    }
}
