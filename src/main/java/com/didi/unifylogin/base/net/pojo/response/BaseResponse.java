package com.didi.unifylogin.base.net.pojo.response;

/**
 * errno 0 is success; otherwise error is the server's message for the user.
 */
public class BaseResponse {
    public int errno;
    public String error;
}
