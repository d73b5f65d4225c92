/*
 * Hosts a Weex page inside a FrameLayout: loadUrl creates a WXSDKInstance, collects page
 * parameters from the bundle config and the URL query, and renderPage picks a bundle location. A
 * network bundle URL is handed to the instance to fetch and render. Any other location is read off
 * the UI thread by LoadBundleTask, and its source string is then rendered. The instance reports
 * back through the IWXRenderListener callbacks, which attach the root view, record load times and
 * page-load events through omegaTH, and forward each callback to an optional external listener.
 * The host activity must pass its lifecycle calls through, and onDestroy cancels any pending load.
 */
package com.didi.thanos.weex;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.FrameLayout;

import com.didi.thanos.weex.manager.ThanosBundleManager;
import com.didi.thanos.weex.manager.ThanosManager;
import com.didi.thanos.weex.model.ThanosBundle;
import com.didi.thanos.weex.util.ThanosOmegaReporter;
import com.didi.thanos.weex.util.ThanosRecorder;
import com.didi.thanos.weex.util.UriUtil;
import com.didichuxing.omega.sdk.analysis.OmegaTH;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXErrorCode;
import com.taobao.weex.common.WXRenderStrategy;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ThanosView extends FrameLayout implements EventEmitter, IOmegaThanosPage, IWXRenderListener {

    private static final String TAG = "ThanosView";

    private HashMap<String, String> mExtraParams;

    private static final String QUERY = "query";

    private static final String PAGE_URL = "pageUrl";

    private WXSDKInstance mInstance;

    private String mUrl;

    private Map<String, String> mParams;

    private BroadcastReceiver mBroadcastReceiver;

    private ThanosViewLoadListener mViewLoadListener;

    private IWXRenderListener mIWXRenderListener;

    private HashMap<String, Object> mOptions;

    /**
     * 是否被销毁
     */
    private boolean mIsDestory;

    private String mBundleUrlByUrl;

    private RenderPageListener mRenderPageListener;

    private String mPageName = TAG;

    private ThanosBundle mThanosBundle;

    /**
     * Captured when the view is constructed, so every duration reported through omegaTH counts
     * from construction, not from loadUrl or renderPage.
     */
    private final long mStartTime = System.currentTimeMillis();

    private LoadBundleTask mLoadBundleTask;

    private OmegaTH omegaTH;

    private String mPageType = "";

    /**
     * Guards recordPageEnd so the page-end event is sent at most once per view.
     */
    private boolean mIsRecordPageEnd = false;

    /**
     * Loads a local bundle's source in the background, then drives the render on the UI thread. It
     * is static and holds the view in a field that is cleared on cancellation, so no callback
     * reaches the view after onDestroy has cancelled the task.
     */
    private static class LoadBundleTask extends AsyncTask<String, Void, String> {

        @SuppressLint("StaticFieldLeak")
        private ThanosView mThanosView;

        LoadBundleTask(ThanosView thanosView) {
            mThanosView = thanosView;
        }

        /**
         * AsyncTask calls a cancel callback instead of onPostExecute once cancel() has been
         * called, so dropping the reference here is what stops a late render into a destroyed
         * view.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            mThanosView = null;
        }

        @Override
        protected void onCancelled(String bundle) {
            super.onCancelled(bundle);
            mThanosView = null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mThanosView != null) {
                mThanosView.preRenderPage();
            }
        }

        /**
         * A non-empty source is rendered and followed by postRenderPage. A null or empty result
         * goes through onException with the download error code, which is the only code that makes
         * onException send a FAILED page-load event.
         */
        @Override
        protected void onPostExecute(String bundle) {
            super.onPostExecute(bundle);
            if (mThanosView != null) {
                if (!TextUtils.isEmpty(bundle)) {
                    mThanosView.renderPageByBundle(bundle);
                    mThanosView.postRenderPage();
                } else {
                    mThanosView.onException(mThanosView.mInstance, WXErrorCode.WX_ERR_JSBUNDLE_DOWNLOAD.getErrorCode(), "");
                }
            }
        }

        /**
         * Runs on a pool thread, so nothing here may touch the view. The single argument is the
         * bundle location chosen by renderPage.
         */
        @Override
        protected String doInBackground(String... strings) {
            String bundleUrl = strings[0];
            return ThanosManager.getInstance().getBundle(bundleUrl);
        }
    }

    public ThanosView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExtraParams(HashMap<String, String> extraParams) {
        this.mExtraParams = extraParams;
    }

    public void setOptions(HashMap<String, Object> options) {
        this.mOptions = options;
    }

    /**
     * 销毁WeexInstance。
     */
    protected void destoryWeexInstance() {
        if (mInstance != null) {
            mInstance.registerRenderListener(null);
            mInstance.destroy();
            mInstance = null;
        }
    }

    /**
     * 创建WEEX实例。
     */
    protected void createWeexInstance() {
        // Any existing instance is torn down first, so calling initialize again replaces the
        // instance instead of leaving a second one attached.
        destoryWeexInstance();
        mInstance = new WXSDKInstance(getContext());
        mInstance.registerRenderListener(this);
    }

    /**
     * 获取WEEX实例。
     */
    protected WXSDKInstance getWeexInstance() {
        return mInstance;
    }

    /**
     * Renders source text already in memory (the local path). Entries from mOptions are copied
     * first, so the pageUrl, bundleUrl and query keys written afterwards override any same-named
     * keys supplied by the caller. Any exception, including a null instance when initialize was
     * not called, is caught and only printed, so nothing reaches onException.
     */
    private void renderPageByBundle(String bundle) {
        try {
            HashMap<String, Object> options = new HashMap<>();
            if (mOptions != null) {
                options.putAll(mOptions);
            }
            // 增加将当前页面URL传给weex端。
            options.put(PAGE_URL, mUrl);
            options.put("bundleUrl", mBundleUrlByUrl);
            if (mParams != null) {
                options.put(QUERY, mParams);
            }

            String paramsIntentData = getParamsInitData();

            mInstance.render(getPageName(), bundle, options, paramsIntentData, WXRenderStrategy.APPEND_ASYNC);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Remote path: builds the same options map as renderPageByBundle but lets the instance
     * download from bundleUrl. Exceptions are swallowed here as well.
     */
    protected void loadPageByURL(String bundleUrl) {
        try {
            HashMap<String, Object> options = new HashMap<>();
            if (mOptions != null) {
                options.putAll(mOptions);
            }
            options.put("bundleUrl", bundleUrl);
            // 增加将当前页面URL传给weex端。
            options.put(PAGE_URL, mUrl);
            if (mParams != null) {
                options.put(QUERY, mParams);
            }
            String paramsIntentData = getParamsInitData();
            mInstance.renderByUrl(getPageName(), bundleUrl, options, paramsIntentData, WXRenderStrategy.APPEND_ASYNC);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null whenever mParams is null, even if extra params are set. Entries with an empty
     * key are skipped. Extra params are written after the regular ones, so they win on a shared
     * key. For example, params {a=1} and extras {a=2, b=3} give {"a":"2","b":"3"}.
     */
    private String getParamsInitData() throws JSONException {
        String paramsIntentData = null;
        if (mParams != null) {
            JSONObject paramsObj = new JSONObject();
            for (Map.Entry<String, String> entry : mParams.entrySet()) {
                if (!TextUtils.isEmpty(entry.getKey())) {
                    paramsObj.put(entry.getKey(), entry.getValue());
                }
            }
            if (mExtraParams != null) {
                for (Map.Entry<String, String> entry: mExtraParams.entrySet()) {
                    if (!TextUtils.isEmpty(entry.getKey())) {
                        paramsObj.put(entry.getKey(), entry.getValue());
                    }
                }
            }
            paramsIntentData = paramsObj.toString();
        }
        return paramsIntentData;
    }

    private void loadBundleAsync(String bundleUrl) {
        // A new task is created for each load, and only the latest one is kept for onDestroy to
        // cancel.
        mLoadBundleTask = new LoadBundleTask(this);
        mLoadBundleTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundleUrl);
    }

    public ThanosView(@NonNull Context context, String url) {
        super(context);
        mUrl = url;
    }

    public ThanosView(@NonNull Context context, String url, HashMap<String, String> extraParams) {
        super(context);
        mUrl = url;
        mExtraParams = extraParams;
    }

    public String getPageName() {
        return mPageName;
    }

    public void setPageName(String pageName) {
        this.mPageName = pageName;
    }

    /**
     * Must run before renderPage, because both render paths call methods on mInstance without a
     * null check of their own.
     */
    public void initialize() {
        createWeexInstance();
        mInstance.onActivityCreate();
        if (mViewLoadListener != null) {
            mViewLoadListener.onCreate();
        }
    }

    /**
     * Activity lifecycle，通知Thanos View当前Activity执行到onStart的逻辑。
     */
    public void onStart() {
        if (mInstance != null) {
            mInstance.onActivityStart();
        }
    }

    /**
     * Activity lifecycle，通知Thanos View当前Activity执行到onResume的逻辑。
     */
    public void onResume() {
        if (mInstance != null) {
            mInstance.onActivityResume();
        }
    }

    /**
     * Activity lifecycle，通知Thanos View当前Activity执行到onPause的逻辑。
     */
    public void onPause() {
        if (mInstance != null) {
            mInstance.onActivityPause();
        }
    }

    /**
     * Activity lifecycle，通知Thanos View当前Activity执行到onStop的逻辑。
     */
    public void onStop() {
        if (mInstance != null) {
            mInstance.onActivityStop();
        }
    }

    /**
     * Activity lifecycle，通知Thanos View当前Activity执行到onRequestPermissionsResult的逻辑。
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (mInstance != null) {
            mInstance.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Activity lifecycle，通知Thanos View当前Activity执行到onActivityResult的逻辑。
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mInstance != null) {
            mInstance.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Activity lifecycle，通知Thanos View当前Activity执行到onDestroy的逻辑。
     */
    public void onDestroy() {
        // 将异步任务停止
        if(mLoadBundleTask != null) {
            mLoadBundleTask.cancel(true);
        }
        if (mInstance != null) {
            mInstance.onActivityDestroy();
        }
        // 注销广播
        unregisterBroadcastReceiver();
        mIsDestory = true;
    }

    public boolean isDestory() {
        return mIsDestory;
    }

    /******以下为IWXRenderListener对weex的监听******/

    /**
     * 当前Thanos View创建完成，通知至weex监听器。
     */
    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        // Replaces any previous content with the Weex root view, so the view shows one rendered
        // page at a time.
        removeAllViews();
        addView(view);
        ThanosRecorder.reportLoadTime(mUrl, String.valueOf(System.currentTimeMillis()), "onCreate");
        if (mIWXRenderListener != null) {
            mIWXRenderListener.onViewCreated(instance, view);
        }
    }

    /**
     * 当前页面刷新成功，通知至weex监听器。
     */
    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
        if (mIWXRenderListener != null) {
            mIWXRenderListener.onRefreshSuccess(instance, width, height);
        }
    }

    /**
     * 当前页面渲染完毕，通知至weex监听器。
     */
    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        // Order matters to observers: the load listener hears first, then the success event and
        // load time are recorded, and only then is the external listener told.
        if (mViewLoadListener != null) {
            mViewLoadListener.onRenderFinish();
        }

        if (omegaTH != null) {
            omegaTH.trackEvent(ThanosOmegaReporter.OMEGA_PAGELOAD, ThanosOmegaReporter.pageLoadEnd(mUrl, getModuleId(), ThanosOmegaReporter.EVENT_END, ThanosOmegaReporter.SUCCESS, mPageType, System.currentTimeMillis() - mStartTime));
        }

        ThanosRecorder.reportLoadTime(mUrl, String.valueOf(System.currentTimeMillis()), "renderFinish");
        if (mIWXRenderListener != null) {
            mIWXRenderListener.onRenderSuccess(instance, width, height);
        }
    }

    /**
     * 当前页面加载异常，通知至weex监听器。
     */
    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        ThanosRecorder.reportLoadTime(mUrl, String.valueOf(System.currentTimeMillis()), "onFailed");
        // Only the bundle download error ends the page-load event as FAILED. Other error codes are
        // just timed and forwarded.
        if (TextUtils.equals(errCode, WXErrorCode.WX_ERR_JSBUNDLE_DOWNLOAD.getErrorCode())) {
            if (omegaTH != null) {
                omegaTH.trackEvent(ThanosOmegaReporter.OMEGA_PAGELOAD, ThanosOmegaReporter.pageLoadEnd(mUrl, getModuleId(),ThanosOmegaReporter.EVENT_END, ThanosOmegaReporter.FAILED, mPageType, System.currentTimeMillis() - mStartTime));
            }
        }
        if (mIWXRenderListener != null) {
            mIWXRenderListener.onException(instance, errCode, msg);
        }
    }

    /**
     * 注销广播监听。
     */
    public void unregisterBroadcastReceiver() {
        if (mBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getContext().getApplicationContext()).unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
    }

    public void setIWXRenderListener(IWXRenderListener referenceListener) {
        mIWXRenderListener = referenceListener;
    }

    public void setRenderPageListener(RenderPageListener listener) {
        mRenderPageListener = listener;
    }

    /**
     * 获取url
     */
    public String getUrl() {
        return mUrl;
    }

    /**
     * 设置url
     */
    public void setUrl(String url) {
        mUrl = url;
    }

    public Map<String, String> getParams() {
        return mParams;
    }

    public void setParams(Map<String, String> params) {
        mParams = params;
    }

    /**
     * Merges parameters declared for this URL in the bundle config with the URL's own query, and
     * the query is written second so it overrides. For example, a config of {city=1} and a URL
     * ending in ?city=2&x=5 give {city=2, x=5}. With no matching bundle, only the query is used.
     */
    private static HashMap<String, String> getParams(String originUrl) {
        HashMap<String, String> params = new HashMap<>();
        ThanosBundle bundle = ThanosBundleManager.getBundleByOriginUrl(originUrl);
        if (bundle != null) {
            ThanosBundle.BundleUrl bundleUrl = bundle.getBundleByUrl(originUrl);
            if (bundleUrl != null) {
                params.putAll(bundleUrl.getParams());
            }
        }
        Uri uri = Uri.parse(originUrl);
        params.putAll(UriUtil.getQueryMap(uri));
        return params;
    }

    /**
     * 在渲染页面前，通知事件监听
     */
    private void preRenderPage() {
        if (mRenderPageListener != null) {
            mRenderPageListener.preRenderPage();
        }
    }

    /**
     * 在渲染页面后，通知事件监听
     */
    private void postRenderPage() {
        if (mRenderPageListener != null) {
            mRenderPageListener.postRenderPage();
        }
    }

    /**
     * 加载URL内容
     */
    public void loadUrl() {
        // Order is required: initialize creates the instance, the params must be set before
        // rendering reads them into the options and init data, and renderPage then starts the
        // load.
        initialize();
        HashMap<String, String> params = getParams(mUrl);
        setParams(params);
        renderPage();
    }

    /**
     * 渲染页面
     */
    public void renderPage() {
        // Both lookups use mUrl, and mThanosBundle must be set before omegaTH is built, because
        // the module id and version passed to it are read from that bundle.
        mBundleUrlByUrl = ThanosBundleManager.getBundleUrlByUrl(mUrl);
        mThanosBundle = ThanosBundleManager.getBundleByOriginUrl(mUrl);

        // omegaTH is created before the empty-URL check, so recordPageEnd can still report when no
        // bundle URL was found, while the start event below is skipped.
        omegaTH = new OmegaTH(getThanosVersion(), getModuleId(), getModuleVersion(), getModuleUrl());

        // With no bundle URL nothing renders and no listener is called; the view stays empty.
        if (TextUtils.isEmpty(mBundleUrlByUrl)) {
            return;
        }

        // Only http(s)-style URLs take the remote path. Anything else, such as a file or asset
        // location, is loaded through ThanosManager in LoadBundleTask.
        if (URLUtil.isNetworkUrl(mBundleUrlByUrl)) { // 远程获取渲染内容
            mPageType = ThanosOmegaReporter.PAGE_TYPE_REMOTE;
            loadPageByURL(mBundleUrlByUrl);
        } else { // 本地读取内容
            mPageType = ThanosOmegaReporter.PAGE_TYPE_LOCAL;
            loadBundleAsync(mBundleUrlByUrl);
        }

        // Sent after the load has been started. On the local path the task runs asynchronously, so
        // this normally fires before its result arrives.
        omegaTH.trackEvent(ThanosOmegaReporter.OMEGA_PAGELOAD, ThanosOmegaReporter.pageLoadStart(mUrl, getModuleId(), mPageType));
    }

    @Override
    public String getModuleVersion() {
        // Empty until renderPage finds a bundle for the URL; otherwise it is the bundle's
        // identifier turned into a string.
        String version = "";
        if (mThanosBundle != null) {
            version = String.valueOf(mThanosBundle.getThanosIdentifier());
        }
        return version;
    }

    @Override
    public String getModuleId() {
        // Empty until renderPage finds a bundle for the URL; otherwise it is the bundle's module
        // name.
        String id = "";
        if (mThanosBundle != null) {
            id = mThanosBundle.getModuleName();
        }
        return id;
    }

    @Override
    public String getModuleUrl() {
        return mUrl;
    }

    public void setViewLoadListener(ThanosViewLoadListener listener) {
        mViewLoadListener = listener;
    }

    /**
     * 事件转发
     */
    @Override
    public void fireGlobalEvent(String key, Map<String, Object> params) {
        // Silently ignored when there is no instance, for example before initialize.
        if (mInstance != null) {
            mInstance.fireGlobalEventCallback(key, params);
        }
    }

    @Override
    public void fireEvent(String elementId, String eventName, Map<String, Object> params) {
        if (mInstance != null) {
            mInstance.fireEvent(elementId, eventName, params);
        }
    }

    /**
     * 页面展示结束
     */
    public void recordPageEnd() {
        // Nothing is reported if renderPage never ran, and later calls after the first report are
        // ignored.
        if ((omegaTH != null) && (!mIsRecordPageEnd)) {
            mIsRecordPageEnd = true;
            omegaTH.trackEvent(ThanosOmegaReporter.OMEGA_PAGELOAD, ThanosOmegaReporter.pageLoadEnd(mUrl, getModuleId(), ThanosOmegaReporter.EVENT_PAGE_END, ThanosOmegaReporter.SUCCESS, mPageType, System.currentTimeMillis() - mStartTime));
        }
    }

    @Override
    public String getThanosVersion() {
        // A fixed string that is passed to omegaTH when it is built.
        return "1.4.32";
    }

    public interface WxRefreshListener {
        void onRefresh();
    }

    public interface WxReloadListener {
        void onReload();
    }

    public interface RenderPageListener {
        void preRenderPage();
        void postRenderPage();
    }
}
