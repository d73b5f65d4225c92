/*
 * Hosts a web page that talks to JavaScript through a bridge and drives a receipt printer,
 * alongside a React Native root view built from a bundle that can be replaced at run time.
 * onAttached injects the presenter, printer, event bus and helpers. Once write-storage permission
 * is held, the web presenter is attached first; it calls back into onNoPresenters to build the
 * WebView and status views, and then into addJsBridge to create the invoker. Only after that is
 * the printer attached, so its listener can update the status bar and tell the page whether
 * printing is possible. Pages call smallTicketPrint, isAutoPrint and goBack through the bridge,
 * and navigation, title, progress and error state flow through the WebView and chrome clients set
 * up here.
 */
package com.didi.aam.common.ui.webview;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.didi.aam.R;
import com.didi.aam.app.module.ActivityPresenterModule;
import com.didi.aam.app.di.ActivityComponent;
import com.didi.aam.common.log.Logger;
import com.didi.aam.common.log.Navigator;
import com.didi.aam.common.log.StorageUtils;
import com.didi.aam.common.log.ZipUtils;
import com.didi.aam.common.jsbridge.IJavaCallback2JS;
import com.didi.aam.common.jsbridge.SimpleJavaJsBridge;
import com.didi.aam.common.jsbridge.annotation.InvokeJSInterface;
import com.didi.aam.common.jsbridge.annotation.JavaCallback4JS;
import com.didi.aam.common.jsbridge.annotation.JavaInterface4JS;
import com.didi.aam.common.jsbridge.annotation.Param;
import com.didi.aam.common.jsbridge.annotation.ParamCallback;
import com.didi.aam.common.jsbridge.annotation.ParamResponseStatus;
import com.didi.aam.common.ui.indexbundle.BundleInfo;
import com.didi.aam.common.ui.permission.PermissionChecker;
import com.didi.aam.common.ui.progress.CancelableProgressDialog;
import com.didi.aam.common.ui.util.ToastHelper;
import com.didi.aam.common.ui.util.jsbridge.JsCallback;
import com.didi.aam.common.ui.util.jsbridge.ResponseStatus;
import com.didi.aam.core.base.view.BaseFragment;
import com.didi.aam.core.event.EventBus;
import com.didi.aam.core.executor.BackgroundExecutor;
import com.didi.aam.oil.ui.bp.BluetoothPrintPresenter;
import com.didi.aam.oil.ui.bp.PrintTextTemplate;
import com.didi.aam.oil.ui.bp.PrinterContract;
import com.didi.aam.oil.ui.bp.PrinterDevice;
import com.didichuxing.omega.sdk.analysis.OmegaWebChromeClient;
import com.didichuxing.omega.sdk.init.OmegaSDK;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.shell.MainReactPackage;
import com.rssignaturecapture.RSSignatureCapturePackage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class WebViewFragment extends BaseFragment implements WebViewContract.View2 {
    protected WebView webView;

    /**
     * Used only to open the printer settings screen when the page navigates to the special
     * settings URL handled in shouldOverrideUrlLoading.
     */
    public Navigator bluetoothOpener;

    private String url;
    protected String title;

    protected PrinterContract.Presenter printer;

    /**
     * Callback passed with every call into JavaScript; its body is empty, so any reply from the
     * page is ignored.
     */
    protected IJavaCallback2JS jsCallback = new IJavaCallback2JS() {
        @JavaCallback4JS
        void callback(@ParamResponseStatus ResponseStatus status) {

        }
    };

    WebViewContract.Presenter presenter;

    ToastHelper toaster;

    protected EventBus eventBus;

    BackgroundExecutor backgroundExecutor;

    protected TextView actionText;

    protected View statusView;
    protected ProgressBar loadingBar;
    protected TextView loadingText;
    protected TextView statusText;
    protected ImageView statusIcon;

    protected Toolbar toolbar;
    private ProgressBar progressBar;

    private CancelableProgressDialog loadingDialog;

    protected Subscription subscription;

    private String rightMenuLink;
    private String rightMenu;

    private ReactRootView reactRootView;
    private ReactInstanceManager mReactInstanceManager;

    /**
     * Static, so one value is shared by every instance; it holds the ticket parsed from the last
     * finished URL that carried one.
     */
    private static String ticket;

    @Override
    protected void initViews() {
        // Registers both presenters with the base fragment, which later reports readiness through
        // onPresentersReady or onNoPresenters.
        addPresenters(presenter, printer);
    }

    @Override
    protected void onPresentersReady() {
        //有了权限后再去attach view
        if (PermissionChecker.hasPermission(WebViewFragment.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            presenter.attachView(this);
            printer.attachView(printListener);
            presenter.onStart();
            printer.onStart();
        }
    }

    /**
     * Runs the same attach-and-start sequence as onPresentersReady but without the permission
     * check, for callers that have already obtained permission.
     */
    public void startPrinting() {
        presenter.attachView(this);
        printer.attachView(printListener);
        presenter.onStart();
        printer.onStart();
    }

    /**
     * Maps printer events onto the status banner and toasts, and forwards printer availability to
     * the page through the invoker.
     */
    private PrinterContract.View2 printListener = new PrinterContract.EmptyView() {
        public void onDeviceChanged(PrinterDevice currentDevice) {

        }

        @Override
        public void onDeviceUpdated(PrinterDevice currentDevice) {
            loadingBar.setVisibility(View.VISIBLE);
            loadingText.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.GONE);
            statusIcon.setVisibility(View.GONE);
            statusView.setVisibility(View.VISIBLE);
            actionText.setText(R.string.click_link);
        }

        @Override
        public void onDeviceConnected(PrinterDevice currentDevice) {
            super.onDeviceConnected(currentDevice);
            statusView.setVisibility(View.GONE);
            invoker.notifyPrinterUsable(true, jsCallback);
        }

        @Override
        public void onDeviceDisconnected(PrinterDevice currentDevice) {
            super.onDeviceDisconnected(currentDevice);
            loadingBar.setVisibility(View.GONE);
            statusView.setVisibility(View.VISIBLE);

            loadingText.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            statusIcon.setVisibility(View.VISIBLE);
            actionText.setText(R.string.click_connect);
            invoker.notifyPrinterUsable(false, jsCallback);
        }

        @Override
        public void showSearchFinished() {
            super.showSearchFinished();
        }

        @Override
        public void onPrinterUsable() {
            invoker.notifyPrinterUsable(true, jsCallback);
        }

        @Override
        public void onPrinterUnusable(String err) {
            invoker.notifyPrinterUsable(false, jsCallback);
        }

        @Override
        public void onPrintSuccess() {
            super.onPrintSuccess();
            toaster.showLong("打印成功");
        }

        @Override
        public void onPrintFailed(String message) {
            super.onPrintFailed(message);
            if (TextUtils.isEmpty(message)) {
                toaster.showLong("打印失败");
            } else {
                toaster.showLong("打印失败:" + message);
            }
        }
    };

    /**
     * The keys written here must match those read back in onArgumentsReady; null values are stored
     * as null.
     */
    public static Bundle buildArguments(String url, String title, String rightMenu, String rightMenuLink) {
        Bundle bundle = new Bundle();
        bundle.putString("webview_url", url);
        bundle.putString("webview_title", title);
        bundle.putString("webview_right_menu_link", rightMenuLink);
        bundle.putString("webview_right_menu", rightMenu);
        return bundle;
    }

    public static WebViewFragment newInstance(Bundle args) {
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onArgumentsReady(Bundle args) {
        super.onArgumentsReady(args);
        url = args.getString("webview_url");
        title = args.getString("webview_title");
        rightMenu = args.getString("webview_right_menu");
        rightMenuLink = args.getString("webview_right_menu_link");
    }

    /**
     * Does nothing until both the toolbar and the WebView exist. A title ending in "htm" or "html"
     * is treated as a file name, not a page title: "index.html" shows the app name, while "Order
     * list" is shown as is. A null or empty title also falls back to the app name.
     */
    protected void updateTitle(String title) {
        if (toolbar == null || webView == null) {
            return;
        }
        if (!TextUtils.isEmpty(title) && !title.endsWith("htm") && !title.endsWith("html")) {
            toolbar.setTitle("");
            setTitleText(title);
            if (getActionBarCompat() == null) {
                return;
            }
        } else {
            setTitleRes(R.string.app_name);
        }
    }

    private ActionBar getActionBarCompat() {
        if (getActivity() instanceof AppCompatActivity) {
            return ((AppCompatActivity) getActivity()).getSupportActionBar();
        } else {
            return null;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_webview;
    }

    @Override
    public void onNoPresenters() {
        setupWebView();
        onViewsInitialized();
        progressBar = (ProgressBar) getView().findViewById(R.id.progress_bar);
        errorView = getView().findViewById(R.id.errorView);
        // Tapping the error view hides it, reloads the failed page and restarts the progress bar.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorView.setVisibility(View.GONE);
                webView.reload();
                showProgress();
            }
        });
        statusView = getView().findViewById(R.id.status_view);
        loadingBar = (ProgressBar) getView().findViewById(R.id.loading_bar);
        loadingText = (TextView) getView().findViewById(R.id.loading_text);
        statusText = (TextView) getView().findViewById(R.id.status_text);
        statusIcon = (ImageView) getView().findViewById(R.id.status_icon);
        actionText = (TextView) getView().findViewById(R.id.action_text);
        toolbar = (Toolbar) getView().findViewById(R.id.tool_bar);

        subscribeBundleUpdate();
    }

    private View errorView;

    protected void onViewsInitialized() {}

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected void setupWebView() {
        webView = (WebView) getView().findViewById(R.id.webView);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.requestFocusFromTouch();
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String newUrl) {
                if (!TextUtils.isEmpty(newUrl)) {
                    Uri uri = Uri.parse(newUrl);
                    if (uri != null && "didi".equals(uri.getScheme())) {
                        if ("am_YiZhan.app".equals(uri.getHost())
                                && "/openBluetoothSetting".equals(uri.getPath())) {
                            bluetoothOpener.openSmallTicketSetting(getActivity());
                        }

                    } else {
                        webView.loadUrl(newUrl);
                    }
                }
                return true;

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap icon) {
                super.onPageStarted(view, url, icon);

                if (isAdded()) {
                    showLoading(getResources().getString(R.string.loading_data));
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                hideLoading();
                if (!TextUtils.isEmpty(url)) {
                    String ticketKey = "ticket=";
                    if (url.contains(ticketKey)) {
                        // 从 "?" 之后的参数中取出 ticket 并上报给 Omega
                        String param = url.substring(url.indexOf("?", 0) + "?".length());
                        if (param != null) {
                            String[] pairs = param.split("&");
                            if (pairs != null && pairs.length > 0) {
                                for (String pair : pairs) {
                                    if (pair != null && pair.startsWith("ticket")) {
                                        int index = pair.indexOf("#");
                                        if (index > 0) {
                                            ticket = pair.substring(ticketKey.length(), index);
                                        } else {
                                            ticket = pair.substring(ticketKey.length());
                                        }
                                        OmegaSDK.putGlobalKV("ticket", ticket);
                                    }
                                }
                            }
                        }
                    }

                }
                hideProgress();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                hideProgress();
                errorView.setVisibility(View.VISIBLE);
            }
        });
        // Pages loaded here see the default user agent with an omega suffix appended.
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " omega/1.11.3");
        // With no URL argument, nothing is loaded and the progress bar stays hidden.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
            showProgress();
        }
        // Remote debugging of web contents is switched on only in debug builds on API 19 or later.
        if (Logger.debug) {
            if (Build.VERSION.SDK_INT >= 19) {
                WebView.setWebContentsDebuggingEnabled(true);
            }

            if (Build.VERSION.SDK_INT >= 19) {
                if (0 != (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                    WebView.setWebContentsDebuggingEnabled(true);
                }
            }
        }
    }

    /**
     * Loads the current bundle at once, then waits on the background executor for a BundleInfo
     * event. The first event with a path unzips that archive into the storage root and rebuilds
     * the React view. The subscription is then dropped, so later updates are not seen by this
     * instance.
     */
    private void subscribeBundleUpdate() {
        loadReactBundle();

        final CompositeSubscription subscriptions = new CompositeSubscription();
        // Kept in the field so that onDestroy can cancel it if no bundle event ever arrives.
        subscription = subscriptions;
        subscriptions.add(eventBus.observe(BundleInfo.class)
                .subscribeOn(Schedulers.from(backgroundExecutor))
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onBundleUpdated((BundleInfo) o);
                    }

                    void onBundleUpdated(BundleInfo bundleInfo) {
                        if (bundleInfo != null && !TextUtils.isEmpty(bundleInfo.path)) {
                            try {
                                ZipUtils.unzip(bundleInfo.path, StorageUtils.getRootDir());
                                loadReactBundle();

                                Logger.info(WebViewFragment.class.getSimpleName(), "升级index_android_bundle成功");
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        // Unsubscribes after the first event whether or not it carried a usable
                        // path or the unzip succeeded.
                        if (!subscriptions.isUnsubscribed()) {
                            subscriptions.unsubscribe();
                        }
                    }
                }));

    }

    /**
     * Builds a fresh root view and instance manager on every call, so it can run again after a
     * bundle update. The bundle file comes from resolveBundleFile.
     */
    private void loadReactBundle() {
        reactRootView = new ReactRootView(getActivity().getApplicationContext());
        if (mReactInstanceManager != null) {
            // The previous manager is destroyed before a new one replaces it, so only one is alive
            // at a time.
            mReactInstanceManager.destroy();
        }
        mReactInstanceManager = ReactInstanceManager.builder()
                .setApplication(getActivity().getApplication())
                .setBundleAssetName("index.android.bundle")
                .setJSMainModuleName("rn-res/index.android")
                .addPackage(new MainReactPackage())
                .addPackage(new RSSignatureCapturePackage())
                .setUseDeveloperSupport(false)
                .setInitialLifecycleState(LifecycleState.RESUMED)
                .setJSBundleFile(resolveBundleFile())
                .build();

        // Starts the "Signature" component with no initial props.
        reactRootView.startReactApplication(mReactInstanceManager, "Signature", null);
    }

    @Override
    protected void onAttached() {
        ActivityComponent.builder()
            .activityModule(getActivityModule())
            .appComponent(getAppComponent())
            .activityPresenterModule(new ActivityPresenterModule(getAppComponent(), getActivity()))
            .build()
            .injectWebView(this);
    }

    private void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
        }
    }

    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public WebChromeClient getWebChromeClient() {
        return new OmegaWebChromeClient() {
            boolean bridgeInjected;

            private void injectJs(WebView view, String jsName) {
                view.loadUrl("javascript:" + readAssetScript(view.getContext(), jsName));
            }

            // Reads a script from the app assets, turning tabs into spaces and dropping whole-line
            // // comments. The lines are joined without newlines, so a kept // comment would
            // swallow the rest of the script; that is why such lines are skipped. Returns null if
            // the asset cannot be read.
            private String readAssetScript(Context context, String jsName) {
                InputStream inputStream = null;
                StringBuilder buf = new StringBuilder();
                try {
                    inputStream = context.getAssets().open(jsName);
                    BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
                    String line;
                    while ((line = in.readLine()) != null) {
                        line = line.replaceAll("\\t", "   ");
                        // 跳过以 // 开头的注释行
                        if (!line.matches("^\\s*\\/\\/.*"))
                            buf.append(line);
                    }
                    in.close();
                    inputStream.close();
                    return buf.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                        }
                    }
                }
                return null;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                updateTitle(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress <= 99) {
                    bridgeInjected = true;
                    injectJs(view, "WebViewJavascriptBridge.js");
                }

                if (progressBar != null) {
                    progressBar.setProgress(newProgress);
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        };
    }

    @Override
    public void addJsBridge(SimpleJavaJsBridge jsBridge) {
        invoker = jsBridge.createInvokJSCommand(PrinterJsCommands.class);

        invoker.notifyAutoPrint(printer.isAutoPrint(), jsCallback);
    }

    protected PrinterJsCommands invoker;

    /**
     * The bridge builds an instance from this interface; each method targets the JavaScript
     * function named in its annotation and passes the flag as "result".
     */
    public interface PrinterJsCommands {
        @InvokeJSInterface("onUserAutoPrintChange")
        void notifyAutoPrint(@Param("result") boolean isAutoPrint, @ParamCallback Object callback);

        @InvokeJSInterface("onPosUseAbleChange")
        void notifyPrinterUsable(@Param("result") boolean printerReady, @ParamCallback Object callback);
    }

    /**
     * Always closes any open dialog first, so a new dialog showing msg replaces the old one. It
     * relies on the fragment's activity field.
     */
    public void showLoading(String msg) {
        hideLoading();
        if (loadingDialog == null) {
            loadingDialog = new CancelableProgressDialog(activity);
            loadingDialog.showLoading(true, msg);
        }
    }

    /**
     * Safe to call repeatedly; the field is cleared so that showLoading can create a new dialog.
     */
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideLoading();
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        if (mReactInstanceManager != null) {
            mReactInstanceManager.destroy();
        }
    }

    /**
     * Returns true only if the WebView existed and had history to go back to.
     */
    public boolean goBackIfPossible() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @JavaInterface4JS("smallTicketPrint")
    public void smallTicketPrint(@Param("orderId") final String orderId,
                                 @Param("header") JSONObject header,
                                 @Param("title") String title,
                                 @Param("content") JSONObject content,
                                 @Param("footer") JSONObject footer,
                                 @Param("welcome") String welcome,
                                 @Param("subTitle") String subTitle,
                                 @ParamCallback final OrderCallback callback) {

        if (content == null && TextUtils.isEmpty(title) && footer == null) {
            callback.onResult(ResponseStatus.FAILED_PARAM_ERROR);
            return;
        } else {
            PrintTextTemplate printText = PrintTextTemplate.create(title, content, header, footer, welcome, subTitle);
            printer.print(printText.build());

            // Listens for the first print result on the event bus, reports its status to the page
            // along with the order id, then unsubscribes.
            final CompositeSubscription subscriptions = new CompositeSubscription();
            subscriptions.add(eventBus.observe(BluetoothPrintPresenter.PrintResult.class)
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            handlePrintResult((BluetoothPrintPresenter.PrintResult) o);
                        }

                        void handlePrintResult(BluetoothPrintPresenter.PrintResult r) {
                            callback.onOrderResult(r.status, orderId);
                            if (!subscriptions.isUnsubscribed()) {
                                subscriptions.unsubscribe();
                            }
                        }
                    }));
        }
    }

    private interface OrderCallback extends JsCallback {
        void onOrderResult(@ParamResponseStatus ResponseStatus r, @Param("orderId") String orderId);
    }

    /**
     * Uses the downloaded bundle path when the default bundle file is available; otherwise it
     * falls back to the bundle shipped in the assets.
     */
    private String resolveBundleFile() {
        if (StorageUtils.isFileAvailable(StorageUtils.getDefaultBundlePath())) {
            return StorageUtils.getBundlePath();
        }
        return "assets://index.android.bundle";
    }

    @JavaInterface4JS("isAutoPrint")
    public void isAutoPrint(@ParamCallback AutoPrintCallback resultCallback) {
        if (resultCallback != null) {
            resultCallback.onResult(ResponseStatus.OK, printer.isAutoPrint());
        }
    }
    private interface AutoPrintCallback {
        void onResult(@ParamResponseStatus ResponseStatus r, @Param("result") boolean result);
    }

    @JavaInterface4JS("goBack")
    public void goBack(@ParamCallback ResultCallback resultCallback) {
        boolean result = goBackIfPossible();
        Logger.info("test", "goback=" + result);
        if (resultCallback != null) {
            resultCallback.onResult(ResponseStatus.OK, result);
        }
    }
    private interface ResultCallback {
        void onResult(@ParamResponseStatus ResponseStatus r, @Param("result") boolean result);
    }
}
