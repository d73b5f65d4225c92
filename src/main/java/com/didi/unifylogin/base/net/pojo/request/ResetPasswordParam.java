/*
 * Builds the resetPassword form: the cell, the old and new passwords and a token, answered with a
 * plain BaseResponse. Each setter returns this so the setters chain.
 */
package com.didi.unifylogin.base.net.pojo.request;

import android.content.Context;

public class ResetPasswordParam extends BaseParam {
    String cell;
    /**
     * Both passwords are stored as given, with no check here that they differ.
     */
    String oldPassword;
    String newPassword;
    String token;

    public ResetPasswordParam(Context context, int scene) {
        super(context, scene);
    }

    public ResetPasswordParam setCell(String cell) {
        this.cell = cell;
        return this;
    }

    public ResetPasswordParam setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
        return this;
    }

    public ResetPasswordParam setNewPassword(String newPassword) {
        this.newPassword = newPassword;
        return this;
    }

    public ResetPasswordParam setToken(String token) {
        this.token = token;
        return this;
    }
}
