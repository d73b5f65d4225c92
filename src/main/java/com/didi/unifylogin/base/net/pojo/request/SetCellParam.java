/*
 * Builds the setCell form for setting or changing the account's number. It carries the current
 * cell with its code and code type, the new cell with its own code and code type, and a token. The
 * answer is a SetCellResponse.
 */
package com.didi.unifylogin.base.net.pojo.request;

import android.content.Context;

public class SetCellParam extends BaseParam {
    /**
     * Being a boolean, preVerify is sent even when unset, as false. The cell and newCell fields
     * line up with the same-named fields of FragmentMessenger.
     */
    boolean preVerify;
    String cell;
    String newCell;
    String token;
    String code;
    int codeType;
    String newCode;
    int newCodeType;

    public SetCellParam(Context context, int scene) {
        super(context, scene);
    }

    public SetCellParam setPreVerify(boolean preVerify) {
        this.preVerify = preVerify;
        return this;
    }

    public SetCellParam setCell(String cell) {
        this.cell = cell;
        return this;
    }

    public SetCellParam setNewCell(String newCell) {
        this.newCell = newCell;
        return this;
    }

    public SetCellParam setToken(String token) {
        this.token = token;
        return this;
    }

    public SetCellParam setCode(String code) {
        this.code = code;
        return this;
    }

    public SetCellParam setCodeType(int codeType) {
        this.codeType = codeType;
        return this;
    }

    public SetCellParam setNewCode(String newCode) {
        this.newCode = newCode;
        return this;
    }

    public SetCellParam setNewCodeType(int newCodeType) {
        this.newCodeType = newCodeType;
        return this;
    }
}
