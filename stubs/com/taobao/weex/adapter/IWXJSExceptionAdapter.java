// Stand-in for Weex's IWXJSExceptionAdapter: the host's sink for page script errors.
package com.taobao.weex.adapter;

import com.taobao.weex.common.WXJSExceptionInfo;

public interface IWXJSExceptionAdapter {

    void onJSException(WXJSExceptionInfo exception);
}
