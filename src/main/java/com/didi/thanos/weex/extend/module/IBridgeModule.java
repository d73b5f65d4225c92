/*
 * Declares what the host app supplies for the page's bridge calls. Each method answers the page
 * through a Weex JSCallback, and those that take input get it as one params string.
 */
package com.didi.thanos.weex.extend.module;

import com.taobao.weex.bridge.JSCallback;

/**
 * The Bridge module methods that the host app implements.
 */
public interface IBridgeModule {

    void shareSlideUp(JSCallback callback);

    void openURL(String params, JSCallback callback);

    void openWebViewURL(String params, JSCallback callback);

    void getLocationInfo(JSCallback callback);

    void launchNav(String params, JSCallback callback);

    void getUserInfo(JSCallback callback);

    void initEntrance(String params, JSCallback callback);
}
