/*
 * Builds the signInByCode form, answered with BaseLoginSuccessResponse. It carries the cell with
 * its code and code type, plus the email, name, last name and id number.
 */
package com.didi.unifylogin.base.net.pojo.request;

import android.content.Context;

public class SignInByCodeParam extends BaseParam {
    String cell;
    String code;
    int codeType;
    /**
     * These identity fields mirror those of FragmentMessenger and ForgetPasswordParam. Left null
     * they are not sent, so a sign-in that has none of them can simply skip their setters.
     */
    String email;
    String name;
    String lastName;
    String idNum;

    public SignInByCodeParam(Context context, int scene) {
        super(context, scene);
    }

    public SignInByCodeParam setCell(String cell) {
        this.cell = cell;
        return this;
    }

    public SignInByCodeParam setCode(String code) {
        this.code = code;
        return this;
    }

    public SignInByCodeParam setCodeType(int codeType) {
        this.codeType = codeType;
        return this;
    }

    public SignInByCodeParam setEmail(String email) {
        this.email = email;
        return this;
    }

    public SignInByCodeParam setName(String name) {
        this.name = name;
        return this;
    }

    public SignInByCodeParam setLastName(String lastName) {
        this.lastName = lastName;
        return this;
    }

    public SignInByCodeParam setIdNum(String idNum) {
        this.idNum = idNum;
        return this;
    }
}
