/*
 * Response of a code check, carrying the server's access token.
 */
package com.didi.unifylogin.base.net.pojo.response;

public class VerifyCodeResponse extends BaseResponse {
    public String access_token;
}
