// Stand-in for Weex's WXJSExceptionInfo: one page script error as reported to
// IWXJSExceptionAdapter. The error code is the code string (WXErrorCode.getErrorCode()).
package com.taobao.weex.common;

import com.taobao.weex.WXEnvironment;

public class WXJSExceptionInfo {

    private final String mInstanceId;
    private final String mBundleUrl;
    private final String mErrCode;
    private final String mFunction;
    private final String mException;

    public WXJSExceptionInfo(String instanceId, String bundleUrl, String errCode, String function,
                             String exception) {
        mInstanceId = instanceId;
        mBundleUrl = bundleUrl;
        mErrCode = errCode;
        mFunction = function;
        mException = exception;
    }

    public String getInstanceId() {
        return mInstanceId;
    }

    public String getBundleUrl() {
        return mBundleUrl;
    }

    public String getErrCode() {
        return mErrCode;
    }

    public String getFunction() {
        return mFunction;
    }

    public String getException() {
        return mException;
    }

    public String getWeexVersion() {
        return WXEnvironment.WXSDK_VERSION;
    }

    /** No JavaScript framework is loaded, so it has no version. */
    public String getJsFrameworkVersion() {
        return "";
    }
}
