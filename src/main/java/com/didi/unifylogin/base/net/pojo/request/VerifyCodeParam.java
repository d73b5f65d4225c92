/*
 * Builds the verifyCode form: the cell and the code entered for it, with no code type field,
 * answered with a VerifyCodeResponse.
 */
package com.didi.unifylogin.base.net.pojo.request;

import android.content.Context;

public class VerifyCodeParam extends BaseParam {
    String cell;
    String code;

    public VerifyCodeParam(Context context, int scene) {
        super(context, scene);
    }

    public VerifyCodeParam setCell(String cell) {
        this.cell = cell;
        return this;
    }

    public VerifyCodeParam setCode(String code) {
        this.code = code;
        return this;
    }
}
