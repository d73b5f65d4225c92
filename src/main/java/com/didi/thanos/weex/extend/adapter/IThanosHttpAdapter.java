package com.didi.thanos.weex.extend.adapter;

import com.taobao.weex.adapter.IWXHttpAdapter;

/**
 * Extend weex network service.
 */
public interface IThanosHttpAdapter extends IWXHttpAdapter {
}
