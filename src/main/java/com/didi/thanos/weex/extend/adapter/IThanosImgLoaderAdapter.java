package com.didi.thanos.weex.extend.adapter;

import com.taobao.weex.adapter.IWXImgLoaderAdapter;

/**
 * Extend weex image loading.
 */
public interface IThanosImgLoaderAdapter extends IWXImgLoaderAdapter {
}
