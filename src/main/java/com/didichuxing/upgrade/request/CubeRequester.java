package com.didichuxing.upgrade.request;

import android.content.Context;

import com.didichuxing.upgrade.controller.DownloadConfig;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the app's upgrade settings: whether a grey (staged) release is running and the least
 * time between automatic checks, in seconds. The callback comes on a worker thread.
 */
public class CubeRequester {

    public static void request(Context context, final Callback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("app_id", DownloadConfig.appId);
        params.put("package", context.getPackageName());
        UpdateRequest.get("cube", params, new UpdateRequest.Answer() {
            @Override
            public void onData(JSONObject data) {
                callback.onSuccess(data.optInt("grey"), data.optInt("interval"));
            }

            @Override
            public void onFailure(int errorCode) {
                callback.onFailure(errorCode);
            }
        });
    }

    public interface Callback {
        void onSuccess(int grey, int interval);

        void onFailure(int errorCode);
    }
}
