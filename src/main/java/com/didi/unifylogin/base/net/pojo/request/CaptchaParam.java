package com.didi.unifylogin.base.net.pojo.request;

import android.content.Context;

/**
 * Asks for a picture captcha for the cell, or (with captcha) checks the typed one.
 */
public class CaptchaParam extends BaseParam {
    String cell;
    String captcha;

    public CaptchaParam(Context context, int scene) {
        super(context, scene);
    }

    public CaptchaParam setCell(String cell) {
        this.cell = cell;
        return this;
    }

    public CaptchaParam setCaptcha(String captcha) {
        this.captcha = captcha;
        return this;
    }
}
