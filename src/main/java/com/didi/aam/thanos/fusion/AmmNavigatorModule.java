/*
 * Overrides two navigation bar calls for pages hosted by the Thanos activities: one reads "title"
 * from the options JSON and shows it as the bar's right item, and the other clears that item.
 * Neither answers the callback, and both do nothing outside the matching activity type.
 */
package com.didi.aam.thanos.fusion;

import com.didi.thanos.weex.AbsThanosActivity;
import com.didi.thanos.weex.ThanosPageActivity;
import com.didi.thanos.weex.extend.module.NavigatorModule;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import org.json.JSONObject;

/**
 * 导航栏插件（对weex导航栏插件接口进行重写）
 */

public class AmmNavigatorModule extends NavigatorModule {

    @Override
    @JSMethod
    public void setNavBarRightItem(String options, JSCallback callback) {
        if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof AbsThanosActivity) {
            try {
                // Options that are not JSON, or that lack "title", throw here and are only
                // printed, leaving the bar unchanged.
                JSONObject object = new JSONObject(options);
                ((AbsThanosActivity) mWXSDKInstance.getContext())
                        .setNaviRight(object.getString("title"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    @JSMethod
    public void clearNavBarRightItem(String options, JSCallback callback) {
        if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof ThanosPageActivity) {
            try {
                ((ThanosPageActivity) mWXSDKInstance.getContext()).clearNaviRight("");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
