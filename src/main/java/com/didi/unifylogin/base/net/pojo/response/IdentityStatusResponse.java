package com.didi.unifylogin.base.net.pojo.response;

/**
 * status 0: the identity check is done.
 */
public class IdentityStatusResponse extends BaseResponse {
    public int status;
}
