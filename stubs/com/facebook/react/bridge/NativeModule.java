// Stand-in for React Native's NativeModule: a Java module that a JavaScript bundle would call.
package com.facebook.react.bridge;

public interface NativeModule {

    String getName();

    /**
     * Called once after every module of the instance has been created.
     */
    void initialize();
}
