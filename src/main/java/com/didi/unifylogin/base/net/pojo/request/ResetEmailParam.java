/*
 * Builds the resetEmail form, answered with SetEmailResponse. It carries the new email, a cell
 * with its code and code type, a ticket and a token. Each setter returns this.
 */
package com.didi.unifylogin.base.net.pojo.request;

import android.content.Context;

public class ResetEmailParam extends BaseParam {
    String newEmail;
    String cell;
    String ticket;
    String code;
    String token;
    /**
     * Unlike the String fields, codeType cannot be null, so it is sent as 0 when unset, which
     * CodeParam documents as SMS.
     */
    int codeType;

    public ResetEmailParam(Context context, int scene) {
        super(context, scene);
    }

    public ResetEmailParam setNewEmail(String newEmail) {
        this.newEmail = newEmail;
        return this;
    }

    public ResetEmailParam setCell(String cell) {
        this.cell = cell;
        return this;
    }

    public ResetEmailParam setTicket(String ticket) {
        this.ticket = ticket;
        return this;
    }

    public ResetEmailParam setCode(String code) {
        this.code = code;
        return this;
    }

    public ResetEmailParam setToken(String token) {
        this.token = token;
        return this;
    }

    public ResetEmailParam setCodeType(int codeType) {
        this.codeType = codeType;
        return this;
    }
}
