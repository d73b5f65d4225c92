// Stand-in for Weex's InitConfig: the adapters handed to WXSDKEngine.initialize.
package com.taobao.weex;

import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;

public class InitConfig {

    private IWXHttpAdapter httpAdapter;
    private IWXImgLoaderAdapter imgAdapter;

    private InitConfig() {
    }

    public IWXHttpAdapter getHttpAdapter() {
        return httpAdapter;
    }

    public IWXImgLoaderAdapter getImgAdapter() {
        return imgAdapter;
    }

    /**
     * Only the http and image adapters are kept. Weex's builder also takes storage, user-tracking
     * and other adapters.
     */
    public static class Builder {
        private IWXHttpAdapter httpAdapter;
        private IWXImgLoaderAdapter imgAdapter;

        public Builder setHttpAdapter(IWXHttpAdapter httpAdapter) {
            this.httpAdapter = httpAdapter;
            return this;
        }

        public Builder setImgAdapter(IWXImgLoaderAdapter imgAdapter) {
            this.imgAdapter = imgAdapter;
            return this;
        }

        public InitConfig build() {
            InitConfig config = new InitConfig();
            config.httpAdapter = httpAdapter;
            config.imgAdapter = imgAdapter;
            return config;
        }
    }
}
