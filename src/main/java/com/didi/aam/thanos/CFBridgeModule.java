/*
 * A Weex bridge module whose script-callable methods mostly have empty bodies. Only showHub and
 * hideHub act: they share one loading dialog, which is created on the first show and reused after
 * that. Neither of them invokes its callback.
 */
package com.didi.aam.thanos;

import com.didi.aam.common.log.LoadingDialog;
import com.didi.thanos.weex.extend.module.BridgeModule;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

public class CFBridgeModule extends BridgeModule {

    /**
     * This is null until the first showHub call, so calling hideHub before any show does nothing.
     */
    private LoadingDialog mLoadingDialog;

    @Override
    @JSMethod
    public void shareSlideUp(final JSCallback callback) {
    }

    @Override
    @JSMethod
    public void showHub(String params, JSCallback callback) {
        // 显示等待框
        if (mLoadingDialog == null) {
            // The dialog is built with the module's own context, and it stays tied to that context
            // for as long as this module instance exists.
            mLoadingDialog = new LoadingDialog(getContext());
        }
        mLoadingDialog.show();
    }

    @Override
    @JSMethod
    public void hideHub(JSCallback callback) {
        // 隐藏等待框
        if (mLoadingDialog != null) {
            // The dialog is hidden rather than discarded, so the next showHub shows this same
            // instance again.
            mLoadingDialog.hide();
        }
    }

    @Override
    @JSMethod
    public void openURL(String params, final JSCallback callBack) {
    }

    @Override
    @JSMethod
    public void openWebViewURL(String params, JSCallback callBack) {
    }


    @Override
    @JSMethod
    public void getLocationInfo(JSCallback callBack) {
    }

    @Override
    @JSMethod
    public void launchNav(String params, final JSCallback callBack) {

    }

    @Override
    @JSMethod
    public void getUserInfo(JSCallback callback) {
    }

    @Override
    @JSMethod
    public void initEntrance(String params, JSCallback callback) {

    }

}
