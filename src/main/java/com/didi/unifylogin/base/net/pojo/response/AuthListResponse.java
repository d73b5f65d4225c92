package com.didi.unifylogin.base.net.pojo.response;

import java.util.List;

public class AuthListResponse extends BaseResponse {
    public List<Auth> data;

    /** One third-party channel of the account. */
    public static class Auth {
        /** The channel id, as ThirdPartyChannel.getChannel() gives it. */
        public String channel;
    }
}
