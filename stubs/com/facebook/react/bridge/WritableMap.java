// Stand-in for React Native's WritableMap: a ReadableMap a module fills in.
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {

    void putString(String key, String value);

    void putInt(String key, int value);

    void putArray(String key, ReadableArray value);
}
