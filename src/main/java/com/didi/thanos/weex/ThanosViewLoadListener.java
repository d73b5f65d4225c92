package com.didi.thanos.weex;

/**
 * Told when a ThanosView makes its Weex instance and when its page has rendered.
 */
public interface ThanosViewLoadListener {

    void onCreate();

    void onRenderFinish();
}
