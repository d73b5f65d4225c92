/*
 * Default page activity. It reads the url from its launch intent, optionally hides the title bar,
 * and loads the page into the ThanosView found in its layout. A progress bar and an error image
 * reflect render state through the pre-render, success and exception callbacks. Tapping the error
 * image renders the page again.
 */
package com.didi.thanos.weex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.didi.thanos.core_sdk.R;
import com.didi.thanos.weex.util.LogUtil;
import com.didi.thanos.weex.util.ThanosConstants;
import com.didi.thanos.weex.util.ThanosRecorder;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXErrorCode;
import com.taobao.weex.ui.component.NestedContainer;
import com.taobao.weex.utils.WXSoInstallMgrSdk;

/**
 * 对外的Activity
 */
public final class ThanosPageActivity extends AbsThanosActivity implements
        WXSDKInstance.NestedInstanceInterceptor {

    private ProgressBar mProgressBar;
    private ImageView mErrorView;

    private static final String TAG = "ThanosPageActivity";

    private static final String URL = "url";

    @Override
    public void onCreateNestInstance(WXSDKInstance instance, NestedContainer container) {
        Log.d(TAG, "Nested Instance created.");
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_wx_page2;
    }

    @Override
    protected ThanosView setThanosView() {
        // Lookup by id works because the base onCreate calls this after setContentView.
        return (ThanosView) findViewById(R.id.container);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        mErrorView = (ImageView) findViewById(R.id.error_view);
        // On a CPU that the weex native library does not support, loading stops here with the
        // progress bar hidden and no url set.
        if (!WXSoInstallMgrSdk.isCPUSupport()) {
            mProgressBar.setVisibility(View.INVISIBLE);
            return;
        }
        mErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                renderPage();
            }
        });
        // The url comes from the KEY_BUNDLE_URL extra set by ThanosBridge, with the intent's data
        // uri as a fallback. With neither, nothing loads.
        String url = null;
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            url = extras.getString(ThanosConstants.KEY_BUNDLE_URL);
        }
        if (TextUtils.isEmpty(url)) {
            Uri uri = intent.getData();
            if (uri == null) {
                return;
            }
            url = uri.toString();
        }

        if (shouldHiddenTitleBar(url)) {
            hideTitle();
        }
        getThanosView().setUrl(url);
        loadUrl();
    }

    /**
     * True only when the _navbarHidden query parameter is exactly "1", as in
     * 'page?_navbarHidden=1'. A url that fails to parse keeps the title.
     */
    private static boolean shouldHiddenTitleBar(String url) {
        try {
            Uri uri = Uri.parse(url);
            return "1".equals(uri.getQueryParameter("_navbarHidden"));
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void preRenderPage() {
        mProgressBar.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
    }

    @Override
    public void postRenderPage() {

    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        super.onRenderSuccess(instance, width, height);
        mProgressBar.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
    }

    /**
     * Every exception is logged and recorded, but the tappable error view appears only for a JS
     * bundle download failure. Other errors leave both indicators hidden.
     */
    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        LogUtil.log("onException:" + errCode + ",msg:" + msg);
        mProgressBar.setVisibility(View.GONE);
        ThanosRecorder.trackThanosException(getUrl(), errCode, msg);
        if (TextUtils.equals(errCode, WXErrorCode.WX_ERR_JSBUNDLE_DOWNLOAD.getErrorCode())) {
            mErrorView.setVisibility(View.VISIBLE);
        } else {
            mErrorView.setVisibility(View.GONE);
        }
    }

    public void showLoading(String msg) {
        mProgressBar.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);

    }

    public void hideLoading() {
        mProgressBar.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
