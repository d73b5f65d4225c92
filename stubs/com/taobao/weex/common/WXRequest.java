// Stand-in for Weex's WXRequest: a request handed to IWXHttpAdapter (paramMap holds the headers).
package com.taobao.weex.common;

import java.util.Map;

public class WXRequest {
    public Map<String, String> paramMap;
    public String url;
    public String method;
    public String body;
}
