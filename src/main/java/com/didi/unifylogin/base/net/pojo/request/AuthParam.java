/*
 * Builds the form for the third-party channel calls getAuthList and updateAuth, on top of
 * BaseParam's app id, scene and role. Each setter returns this so the setters chain.
 */
package com.didi.unifylogin.base.net.pojo.request;

import android.content.Context;

public class AuthParam extends BaseParam {
    String token;
    /**
     * Holds the same kind of value as AuthListResponse.Auth.channel.
     */
    String channel;
    String password;
    String bindAction;

    public AuthParam(Context context, int scene) {
        super(context, scene);
    }

    public AuthParam setToken(String token) {
        this.token = token;
        return this;
    }

    public AuthParam setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public AuthParam setPassword(String password) {
        this.password = password;
        return this;
    }

    public AuthParam setBindAction(String bindAction) {
        this.bindAction = bindAction;
        return this;
    }
}
