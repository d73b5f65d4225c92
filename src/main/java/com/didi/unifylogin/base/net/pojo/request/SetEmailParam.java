/*
 * Builds the setEmail form: a ticket, the account and password, and a region, answered with
 * SetEmailResponse. Each setter returns this.
 */
package com.didi.unifylogin.base.net.pojo.request;

import android.content.Context;

public class SetEmailParam extends BaseParam {
    String ticket;
    String account;
    String password;
    /**
     * region is sent exactly as the caller gives it; nothing here fills it from NetConfig's
     * language.
     */
    String region;

    public SetEmailParam(Context context, int scene) {
        super(context, scene);
    }

    public SetEmailParam setTicket(String ticket) {
        this.ticket = ticket;
        return this;
    }

    public SetEmailParam setAccount(String account) {
        this.account = account;
        return this;
    }

    public SetEmailParam setPassword(String password) {
        this.password = password;
        return this;
    }

    public SetEmailParam setRegion(String region) {
        this.region = region;
        return this;
    }
}
