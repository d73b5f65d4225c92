// Stand-in for React Native's LifecycleEventListener: host activity events handed to modules.
package com.facebook.react.bridge;

public interface LifecycleEventListener {

    void onHostResume();

    void onHostPause();

    void onHostDestroy();
}
