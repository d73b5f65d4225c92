package com.didi.unifylogin.base.net.pojo.request;

import android.content.Context;

import com.didi.unifylogin.api.LoginConfig;
import com.didi.unifylogin.base.api.ConfigHolder;
import com.didi.unifylogin.store.LoginStore;

/**
 * What every login request carries: the app id, the flow's scene number and the chosen role.
 * Each field of a param is sent as a form field of the same name; null ones are left out.
 */
public class BaseParam {
    final int appid;
    final int scene;
    final long role;

    public BaseParam(Context context, int scene) {
        LoginConfig config = ConfigHolder.getConfig();
        this.appid = config == null ? 0 : config.appId;
        this.scene = scene;
        this.role = LoginStore.getInstance().getRoleId();
    }
}
