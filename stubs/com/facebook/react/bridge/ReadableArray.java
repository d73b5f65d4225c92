// Stand-in for React Native's ReadableArray: list data handed between a bundle and a module.
package com.facebook.react.bridge;

public interface ReadableArray {

    int size();

    String getString(int index);

    ReadableMap getMap(int index);
}
