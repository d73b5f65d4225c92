package com.didi.unifylogin.base.net.pojo.request;

import android.content.Context;

public class DeleteAccountParam extends BaseParam {
    String token;
    String cell;
    String code;
    int codeType;

    public DeleteAccountParam(Context context, int scene) {
        super(context, scene);
    }

    public DeleteAccountParam setToken(String token) {
        this.token = token;
        return this;
    }

    public DeleteAccountParam setCell(String cell) {
        this.cell = cell;
        return this;
    }

    /** With a code the account is deleted; without one the server says whether it may be. */
    public DeleteAccountParam setCode(String code) {
        this.code = code;
        return this;
    }

    public DeleteAccountParam setCodeType(int codeType) {
        this.codeType = codeType;
        return this;
    }
}
