/*
 * Builds the setPassword form: a token, the cell and the password, answered with a plain
 * BaseResponse. Unlike ResetPasswordParam, it carries no old password.
 */
package com.didi.unifylogin.base.net.pojo.request;

import android.content.Context;

public class SetPasswordParam extends BaseParam {
    String token;
    String cell;
    String password;

    public SetPasswordParam(Context context, int scene) {
        super(context, scene);
    }

    public SetPasswordParam setToken(String token) {
        this.token = token;
        return this;
    }

    public SetPasswordParam setCell(String cell) {
        this.cell = cell;
        return this;
    }

    public SetPasswordParam setPassword(String password) {
        this.password = password;
        return this;
    }
}
