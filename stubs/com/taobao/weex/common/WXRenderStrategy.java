// Stand-in for Weex's WXRenderStrategy.
package com.taobao.weex.common;

public enum WXRenderStrategy {
    APPEND_ASYNC
}
