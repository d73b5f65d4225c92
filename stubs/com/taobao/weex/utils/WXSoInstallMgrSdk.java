// Stand-in for Weex's WXSoInstallMgrSdk: the stand-in engine loads no native library, so every
// CPU is supported.
package com.taobao.weex.utils;

public class WXSoInstallMgrSdk {

    public static boolean isCPUSupport() {
        return true;
    }
}
