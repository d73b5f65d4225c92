// Stand-in for React Native's WritableArray: a ReadableArray a module fills in.
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {

    void pushString(String value);

    void pushMap(ReadableMap value);
}
