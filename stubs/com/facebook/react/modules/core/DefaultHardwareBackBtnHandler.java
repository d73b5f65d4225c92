// Stand-in for React Native's DefaultHardwareBackBtnHandler: the host's back handling when JS leaves
// back unhandled.
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {

    void invokeDefaultOnBackPressed();
}
