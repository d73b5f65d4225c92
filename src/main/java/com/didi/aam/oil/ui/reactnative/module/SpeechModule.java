/*
 * Exposes a "Speech" module to JavaScript that reads text aloud through the app's shared speech
 * player and settles the JS promise when playback ends. play queues a TextSpeechTask tagged with
 * the caller's order id. The anonymous SpeechCallback then turns the outcome into a map of result
 * code, message and that same order id. Success and failure both resolve the promise and it is
 * never rejected, so JS must inspect the result field rather than rely on catch.
 */
package com.didi.aam.oil.ui.reactnative.module;

import android.support.annotation.NonNull;

import com.didi.aam.App;
import com.didi.aam.common.ui.util.jsbridge.ResponseStatus;
import com.didi.aam.oil.service.speech.SpeechCallback;
import com.didi.aam.oil.service.speech.TextSpeechTask;
import com.didi.aam.common.log.CommonUtils;
import com.didi.aam.common.log.Logger;
import com.didichuxing.omega.sdk.init.OmegaSDK;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;

@ReactModule(name = SpeechModule.NAME)
public class SpeechModule extends ReactContextBaseJavaModule {

    /**
     * The name JavaScript uses to reach this module, shared by the annotation and getName().
     */
    protected static final String NAME = "Speech";

    public SpeechModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void play(final String orderId, String text, final Promise promise) {
        // A muted media stream does not stop playback. It only records an analytics event so
        // silent plays can be counted.
        if (CommonUtils.getMediaVolume(getCurrentActivity()) == 0) {
            OmegaSDK.trackEvent("mute_play");
        }

        Logger.log("test", "播报内容" + text);

        // The callback closes over orderId and promise. Whichever of its two methods the player
        // calls resolves the promise for this one play request.
        App.getInstance().getSpeechPlayer().play(
                new TextSpeechTask(text, orderId),
                new SpeechCallback() {
                    @Override
                    public void onSpeechComplete() {
                        promise.resolve(createSpeechResult(ResponseStatus.OK, orderId));
                        Logger.log("test", "播报成功");
                    }

                    @Override
                    public void onSpeechFailed(final String text) {
                        // Failure resolves rather than rejects. The text handed to onSpeechFailed
                        // is not used, and the order id comes from the original call.
                        promise.resolve(createSpeechResult(ResponseStatus.FAILED, orderId));
                        Logger.log("test", "播报失败");
                    }
                });
    }

    /**
     * Builds the reply for one play call. For example, a successful play for an order gives result
     * set to the OK code, msg set to the OK message, and orderId set to the id passed to play.
     */
    private WritableMap createSpeechResult(@NonNull ResponseStatus status, String orderId) {
        WritableMap writableMap = Arguments.createMap();
        writableMap.putInt("result", status.getCode());
        writableMap.putString("msg", status.getMessage());
        writableMap.putString("orderId", orderId);
        return writableMap;
    }

    @Override
    public String getName() {
        return NAME;
    }
}
