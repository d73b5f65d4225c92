/*
 * Builds the form shared by getEmailInfo, sendActivateEmail and getIdentityStatus, which adds only
 * a ticket to BaseParam's fields.
 */
package com.didi.unifylogin.base.net.pojo.request;

import android.content.Context;

public class SimpleParam extends BaseParam {
    String ticket;

    public SimpleParam(Context context, int scene) {
        super(context, scene);
    }

    public SimpleParam setTicket(String ticket) {
        this.ticket = ticket;
        return this;
    }
}
