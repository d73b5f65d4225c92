package com.didi.unifylogin.base.net.pojo.response;

public class GetEmailInfoResponse extends BaseResponse {
    /** Hidden form of the bound email. */
    public String email;
    public int emailStatus;
    public long activationTime;
}
