package com.didi.unifylogin.base.net.pojo.response;

public class CaptchaResponse extends BaseResponse {
    /** The captcha picture, a Base64 PNG. */
    public String image;
}
