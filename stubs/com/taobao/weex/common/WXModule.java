// Stand-in for Weex's WXModule: base of native modules. WXModuleManager creates one per page
// instance and sets mWXSDKInstance; pages call its @JSMethod methods by name.
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public abstract class WXModule {

    public WXSDKInstance mWXSDKInstance;

    /** Called when the page's activity is destroyed. */
    public void onActivityDestroy() {
    }
}
