// Stand-in for Weex's WXResponse: what IWXHttpAdapter reports back.
package com.taobao.weex.common;

public class WXResponse {
    public String statusCode;
    public String errorCode;
    public String errorMsg;
    public byte[] originalData;
}
