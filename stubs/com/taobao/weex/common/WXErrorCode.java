// Stand-in for Weex's WXErrorCode: the error codes the callers compare against.
package com.taobao.weex.common;

public enum WXErrorCode {

    WX_ERR_JS_FRAMEWORK("-1002"),
    WX_ERR_JSBUNDLE_DOWNLOAD("-2299"),
    WX_KEY_EXCEPTION_SDK_INIT("-9000");

    private final String mErrorCode;

    WXErrorCode(String errorCode) {
        mErrorCode = errorCode;
    }

    public String getErrorCode() {
        return mErrorCode;
    }
}
