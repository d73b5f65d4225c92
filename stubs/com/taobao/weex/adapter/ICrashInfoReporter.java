// Stand-in for Weex's ICrashInfoReporter: extra crash details handed to the host.
package com.taobao.weex.adapter;

public interface ICrashInfoReporter {

    void addCrashInfo(String key, String value);
}
