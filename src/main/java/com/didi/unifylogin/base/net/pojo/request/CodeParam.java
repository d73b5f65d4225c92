package com.didi.unifylogin.base.net.pojo.request;

import android.content.Context;

/**
 * Asks the server to send a verification code to the cell (code type 0: SMS).
 */
public class CodeParam extends BaseParam {
    String cell;
    int codeType;

    public CodeParam(Context context, int scene) {
        super(context, scene);
    }

    public CodeParam setCell(String cell) {
        this.cell = cell;
        return this;
    }

    public CodeParam setCodeType(int codeType) {
        this.codeType = codeType;
        return this;
    }
}
