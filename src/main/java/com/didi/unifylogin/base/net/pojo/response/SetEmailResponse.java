/*
 * Response of binding an email, carrying the email the server returns.
 */
package com.didi.unifylogin.base.net.pojo.response;

public class SetEmailResponse extends BaseResponse {
    public String email;
}
