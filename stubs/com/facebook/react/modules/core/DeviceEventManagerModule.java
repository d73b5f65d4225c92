// Stand-in for React Native's DeviceEventManagerModule: only its RCTDeviceEventEmitter type, which
// ReactContext.getJSModule hands out and which writes each emitted event to the log.
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

public final class DeviceEventManagerModule {

    private DeviceEventManagerModule() {
    }

    public interface RCTDeviceEventEmitter extends JavaScriptModule {

        void emit(String eventName, Object data);
    }
}
