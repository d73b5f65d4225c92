package com.didi.unifylogin.base.net.pojo.response;

/**
 * A sign-in's answer: on success the session's ticket, the user id and the cell signed in.
 */
public class BaseLoginSuccessResponse extends BaseResponse {
    public String ticket;
    public long uid;
    public String cell;
}
