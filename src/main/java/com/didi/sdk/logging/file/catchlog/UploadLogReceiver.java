/*
 * Turns two broadcast actions into work for CatchLogUploader.instance. Each reads a JSON payload
 * from the "im_message_extra" extra, parses it with Gson, and does nothing when the payload is
 * empty or fails to parse. "bamai_upload_log" yields a CatchLogRequest whose operate code selects
 * upload or deletion; "bamai_get_tree" yields a ReportTask that is acted on only while it is
 * fresh.
 */
package com.didi.sdk.logging.file.catchlog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.didichuxing.omega.sdk.init.OmegaSDK;
import com.google.gson.Gson;

public class UploadLogReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("bamai_upload_log".equals(action)){
                String content = intent.getStringExtra("im_message_extra");
                if (!TextUtils.isEmpty(content)) {
                    OmegaSDK.trackEvent("tone_p_x_catchdata_file_receive_socket");
                    CatchLogRequest request = parseCatchLogRequest(content);
                    if (request != null) {
                        // Operate 0 uploads and 1 deletes; any other value is ignored without an
                        // event.
                        if (request.getOperate() == 0) {
                            CatchLogUploader.instance.upload(request);
                        } else if (request.getOperate() == 1) {
                            CatchLogUploader.instance.deleteFiles(request);
                        }
                    }
                }
            }
            else if ("bamai_get_tree".equals(action)){
                String content = intent.getStringExtra("im_message_extra");
                if (!TextUtils.isEmpty(content)) {
                    OmegaSDK.trackEvent("tone_p_x_catchdata_tree_receive_socket");
                    ReportTask task = parseReportTask(content);
                    if (task != null) {
                        // Tasks 10 seconds old or more are dropped with a timeout event, e.g. a
                        // timestamp 12,000 ms old gives diff 12000, not below 10000. A timestamp
                        // ahead of the device clock gives a negative diff and is accepted.
                        long diff = System.currentTimeMillis() - task.getTimestamp();
                        if (diff < 10*1000L){
                            CatchLogUploader.instance.upload(task);
                        }else {
                            OmegaSDK.trackEvent("tone_p_x_catchdata_tree_timeout_sw");
                        }
                    }
                }
            }
        }
    }

    /**
     * A parse exception is printed and turned into null, which the caller treats as no request.
     */
    private CatchLogRequest parseCatchLogRequest(String content) {
        CatchLogRequest request = null;
        try {
            request = new Gson().fromJson(content, CatchLogRequest.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request;
    }

    /**
     * Same pattern as parseCatchLogRequest: malformed JSON becomes null and the task is skipped.
     */
    private ReportTask parseReportTask(String content) {
        ReportTask task = null;
        try {
            task = new Gson().fromJson(content, ReportTask.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return task;
    }
}
