/*
 * Calls the upgrade server over OkHttp. get builds a GET URL from a path and a query map, enqueues
 * it, and reduces any reply to either the "data" object of an errno-0 answer or one error code,
 * both on OkHttp's worker thread. execute runs "check" through get, parses the data into an
 * UpdateResponse with Gson, and posts success or failure to the main looper.
 */
package com.didichuxing.upgrade.request;

import android.os.Handler;
import android.os.Looper;

import com.didichuxing.upgrade.bean.UpdateResponse;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the update server whether a newer version is out; the callback comes on the main thread.
 * Failure codes: the server's errno, the HTTP status, or -1 when no answer could be read.
 */
public class UpdateRequest {

    static final String BASE_URL = "http://upgrade.example/upgrade/";
    private static final OkHttpClient client = new OkHttpClient();

    private final Map<String, String> params;
    private final Callback callback;

    public UpdateRequest(Map<String, String> params, Callback callback) {
        this.params = params;
        this.callback = callback;
    }

    public void execute() {
        // Created up front and captured by both callbacks, which run on a worker thread and need
        // this to reach the main thread.
        final Handler main = new Handler(Looper.getMainLooper());
        get("check", params, new Answer() {
            @Override
            public void onData(JSONObject data) {
                final UpdateResponse response;
                // A parse error becomes the same -1 as an unreadable answer, and it goes through
                // this Answer's own onFailure so it is still posted to the main thread.
                try {
                    response = new Gson().fromJson(data.toString(), UpdateResponse.class);
                } catch (RuntimeException e) {
                    onFailure(-1);
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(response);
                    }
                });
            }

            @Override
            public void onFailure(final int errorCode) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(errorCode);
                    }
                });
            }
        });
    }

    /** GETs BASE_URL + path with params and hands on the "data" of an answer whose errno is 0. */
    static void get(String path, Map<String, String> params, final Answer answer) {
        HttpUrl.Builder url = HttpUrl.parse(BASE_URL + path).newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            url.addQueryParameter(param.getKey(), param.getValue());
        }
        client.newCall(new Request.Builder().url(url.build()).build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer.onFailure(-1);
            }

            @Override
            public void onResponse(Call call, Response response) {
                JSONObject data = null;
                int errorCode = -1;
                // try-with-resources closes the response on every path, including the exceptions
                // caught below.
                try (Response closing = response) {
                    if (!response.isSuccessful()) {
                        errorCode = response.code();
                    } else {
                        JSONObject json = new JSONObject(response.body().string());
                        errorCode = json.optInt("errno", -1);
                        // For example, {"errno":0,"data":{}} hands on data and {"errno":3} reports
                        // 3. An answer without errno reports -1, and an HTTP 500 reports 500.
                        // errno 0 without a "data" object throws and ends as -1.
                        data = errorCode == 0 ? json.getJSONObject("data") : null;
                    }
                } catch (Exception e) {
                    errorCode = -1;
                }
                // The answer is called outside the try, so an exception thrown by the answer
                // itself is not caught and turned into a second, failure call.
                if (data != null) {
                    answer.onData(data);
                } else {
                    answer.onFailure(errorCode);
                }
            }
        });
    }

    interface Answer {
        void onData(JSONObject data);

        void onFailure(int errorCode);
    }

    public interface Callback {
        void onSuccess(UpdateResponse response);

        void onFailure(int errorCode);
    }
}
