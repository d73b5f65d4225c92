// Stand-in for React Native's ReadableMap: string-keyed data handed between a bundle and a module.
package com.facebook.react.bridge;

public interface ReadableMap {

    ReadableMapKeySetIterator keySetIterator();

    String getString(String name);

    int getInt(String name);

    ReadableArray getArray(String name);

    ReadableMap getMap(String name);
}
