package com.didi.thanos.weex.extend.module;

import android.content.Context;

import com.taobao.weex.common.WXModule;

/**
 * Base of the Thanos Weex modules.
 */
public abstract class ThanosModule extends WXModule {

    /**
     * The context of the page's instance (its activity), or null before the module is bound.
     */
    public Context getContext() {
        return mWXSDKInstance == null ? null : mWXSDKInstance.getContext();
    }
}
