/*
 * Builds the signInByPassword form, which adds just the cell and password to BaseParam's fields
 * and is answered with BaseLoginSuccessResponse's ticket, uid and cell.
 */
package com.didi.unifylogin.base.net.pojo.request;

import android.content.Context;

public class SignInByPasswordParam extends BaseParam {
    String cell;
    String password;

    public SignInByPasswordParam(Context context, int scene) {
        super(context, scene);
    }

    public SignInByPasswordParam setCell(String cell) {
        this.cell = cell;
        return this;
    }

    public SignInByPasswordParam setPassword(String password) {
        this.password = password;
        return this;
    }
}
