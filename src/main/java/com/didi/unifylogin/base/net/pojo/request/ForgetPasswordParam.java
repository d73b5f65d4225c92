/*
 * Builds the forgetPassword form, which is answered with a BaseLoginSuccessResponse. It carries
 * the cell with its code and code type, and the identity fields email, name, last name and id
 * number that FragmentMessenger also keeps. It also carries the new password and a token. String
 * fields left null are not sent.
 */
package com.didi.unifylogin.base.net.pojo.request;

import android.content.Context;

public class ForgetPasswordParam extends BaseParam {
    String cell;
    String code;
    /**
     * Unlike the String fields, codeType cannot be null, so it goes as 0 when never set.
     */
    int codeType;
    String email;
    String name;
    String lastName;
    String idNum;
    String newPassword;
    String token;

    public ForgetPasswordParam(Context context, int scene) {
        super(context, scene);
    }

    public ForgetPasswordParam setCell(String cell) {
        this.cell = cell;
        return this;
    }

    public ForgetPasswordParam setCode(String code) {
        this.code = code;
        return this;
    }

    public ForgetPasswordParam setCodeType(int codeType) {
        this.codeType = codeType;
        return this;
    }

    public ForgetPasswordParam setEmail(String email) {
        this.email = email;
        return this;
    }

    public ForgetPasswordParam setName(String name) {
        this.name = name;
        return this;
    }

    public ForgetPasswordParam setLastName(String lastName) {
        this.lastName = lastName;
        return this;
    }

    public ForgetPasswordParam setIdNum(String idNum) {
        this.idNum = idNum;
        return this;
    }

    public ForgetPasswordParam setNewPassword(String newPassword) {
        this.newPassword = newPassword;
        return this;
    }

    public ForgetPasswordParam setToken(String token) {
        this.token = token;
        return this;
    }
}
