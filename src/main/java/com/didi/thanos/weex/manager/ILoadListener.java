package com.didi.thanos.weex.manager;

/**
 * Told once, on the main thread, when the local bundles are registered.
 */
public interface ILoadListener {

    void onComplete();
}
