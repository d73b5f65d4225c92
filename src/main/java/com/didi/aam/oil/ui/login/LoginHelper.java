/*
 * Ties the app to the LoginApi login library and reports login outcomes to its screens as
 * broadcasts limited to this app's package. login() configures and initializes LoginApi and adds a
 * listener; an activity event from the library passes its message as the business id to
 * fetchBusinessInfo. That method fetches the business's info, saves it, requests its bundle at the
 * returned app URL, saves the bundle URL and broadcasts success, or broadcasts failure. isLoggedIn
 * needs both a LoginApi session and a saved bundle URL, and logout clears the cache before
 * broadcasting and opening the login screen.
 */
package com.didi.aam.oil.ui.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.didi.aam.App;
import com.didi.aam.common.model.entity.CurBusinessInfoEntity;
import com.didi.aam.common.model.net.ApiService;
import com.didi.aam.common.model.net.NetUrlUtil;
import com.didi.aam.common.ui.util.OmegaTracker;
import com.didi.aam.core.executor.BackgroundExecutor;
import com.didi.aam.core.model.net.ApiServiceFactory;
import com.didi.aam.oil.model.entity.ReactBundleEntity;
import com.didi.aam.oil.model.manager.AppBusinessesManager;
import com.didi.aam.common.log.CommonUtils;
import com.didi.aam.common.log.Logger;
import com.didi.aam.common.log.Navigator;
import com.didi.unifylogin.api.LoginApi;
import com.didi.unifylogin.api.LoginConfig;
import com.didi.unifylogin.base.net.LoginEnvironment;
import com.didi.unifylogin.base.net.LoginEnvironmentProvider;
import com.didi.unifylogin.listener.LoginListeners;
import com.didichuxing.omega.sdk.common.record.Event;

import rx.Observable;
import rx.Observer;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 登录相关工具类，主要用于和统一登录业务进行交互。
 */
public class LoginHelper {

    // 统一登录使用的 appId
    public static  int APP_ID = 40005;

    /**
     * Passed to LoginApi.init, openLoginPage and startLogin, and used to send every broadcast and
     * to read the app version code.
     */
    private Context context;

    /**
     * 业务相关模块，通过这个界面跳转
     */
    private Navigator navigator;
    /**
     * Creates the ApiService for both requests in fetchBusinessInfo.
     */
    private ApiServiceFactory apiServiceFactory;
    /**
     * Holds the saved business info and bundle URL; isLoggedIn reads the bundle URL back from it.
     */
    private AppBusinessesManager businessesManager;
    /**
     * Runs the subscription in fetchBusinessInfo, so the requests leave the calling thread.
     */
    private BackgroundExecutor backgroundExecutor;

    public LoginHelper(Context context, Navigator navigator, ApiServiceFactory apiServiceFactory, AppBusinessesManager manager, BackgroundExecutor backgroundExecutor) {
        this.navigator = navigator;
        this.context = context;
        this.apiServiceFactory = apiServiceFactory;
        this.businessesManager = manager;
        this.backgroundExecutor = backgroundExecutor;
    }

    //-----------------------------------------------------------------------------------------
    //Login results BroadcastRecevier
    //Action
    public static boolean isLoginSuccessAction(String action) {
        //只有登陆成功流程结束后才发送此广播，否则认为登陆失败
        return "ACTION_LOGIN_SUCCESS".equals(action);
    }

    /**
     * Each action check compares against the exact string literal, so a null action gives false.
     */
    public static boolean isLoginFailedAction(String action) {
        return "ACTION_LOGIN_FAILED".equals(action);
    }

    public static boolean isLogoutAction(String action) {
        return "ACTION_LOGOUT".equals(action);
    }

    /**
     * Registers one receiver for all three actions on the given context; the same context must
     * unregister it later.
     */
    public static void registerLoginReceiver(@NonNull Context context, @NonNull BroadcastReceiver receiver) {
        IntentFilter intentFilter = new IntentFilter();
        //监听登录失败的action
        intentFilter.addAction("ACTION_LOGIN_FAILED");
        intentFilter.addAction("ACTION_LOGIN_SUCCESS");
        intentFilter.addAction("ACTION_LOGOUT");
        context.registerReceiver(receiver, intentFilter);
    }

    /**
     * Success only; LoginActivity uses this to leave the login screen.
     */
    public static void registerLoginSuccessReceiver(@NonNull Context context, @NonNull BroadcastReceiver receiver) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_LOGIN_SUCCESS");
        context.registerReceiver(receiver, intentFilter);
    }

    /**
     * Logout and success but not failure, so a receiver registered here never sees failed logins.
     */
    public static void registerLogoutReceiver(@NonNull Context context, @NonNull BroadcastReceiver receiver) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_LOGOUT");
        intentFilter.addAction("ACTION_LOGIN_SUCCESS");
        context.registerReceiver(receiver, intentFilter);
    }

    //-----------------------------------------------------------------------------------------
    //UNILOGIN CONFIG
    public void login() {
        com.didi.sdk.b.a_2.a().a(new com.didi.sdk.b.b() {
            @Override
            public String[] a() {
                return new String[0];
            }
        });
        // Every field set on this config below must be in place before LoginApi.init receives it.
        LoginConfig config = new LoginConfig(APP_ID);
        // 固定使用 release 环境
        config.environmentProvider = new LoginEnvironmentProvider() {
            @Override
            public LoginEnvironment getEnvironment() {
                // Returns the release environment whatever the build type.
                return LoginEnvironment.RELEASE;
            }
        };
        config.webViewListener = new LoginListeners.WebViewListener() {
            @Override
            public void onWebView(com.didi.unifylogin.listener.model.WebViewModel webViewModel) {
                // A model without an activity opens nothing.
                Activity activity = webViewModel.getActivity();
                if (activity != null) {
                    // Opens the library's page through navigator.openWebView with the model's
                    // title and URL; the two trailing arguments are null.
                    navigator.openWebView(activity, webViewModel.getTitle(), webViewModel.getUrl(), null, null);
                }
            }
        };
        config.logListener = new LoginListeners.MessageListener() {
            @Override
            public void onMessage(String msg) {
                // Each library log line goes to logcat under the LoginHelper tag and to the
                // tracker as an event carrying the message.
                Log.d("LoginHelper", msg);
                OmegaTracker.trackEvent(true, new Event("am-B-am-newvcv-didiam-log", msg));
            }
        };
        //调用方一定要在登录发起前进行配置
        LoginApi.init(context, config);
        // An activity event's message is used as the business id, and each such event starts a new
        // fetchBusinessInfo; onEvent without an activity does nothing.
        LoginListeners.ActivityMessageListener listener = new LoginListeners.ActivityMessageListener() {
            @Override
            public void onEventActivity(Activity activity, String msg) {
                fetchBusinessInfo(msg);
            }

            @Override
            public void onEvent() {
            }
        };
        LoginApi.addLoginListener(listener);
        LoginApi.setLogEnabled(true);
    }

    /**
     * The three senders set this package on the intent, so only receivers inside this app get the
     * action.
     */
    private void sendLoginFailedBroadcast() {
        Intent intent = new Intent("ACTION_LOGIN_FAILED");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    private void sendLoginSuccessBroadcast() {
        Intent intent = new Intent("ACTION_LOGIN_SUCCESS");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    private void sendLogoutBroadcast() {
        Intent intent = new Intent("ACTION_LOGOUT");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Chains two requests: the current-business info for businessId, then, if that succeeds, the
     * bundle info from the app_url it returns. Requests subscribe on backgroundExecutor, and
     * results are observed through the executor that App's getMainLooper returns, where the toasts
     * and broadcasts are sent.
     */
    private void fetchBusinessInfo(final String businessId) {
        apiServiceFactory.getApiService(ApiService.class)
                .getCurBusinessInfo(NetUrlUtil.getCurBusinessInfoUrl(), businessId, 4, true,
                        CommonUtils.getAppVersionCode(context))
                .subscribeOn(Schedulers.from(backgroundExecutor))
                .flatMap(new Func1<CurBusinessInfoEntity, Observable<ReactBundleEntity>>() {
                    @Override
                    public Observable<ReactBundleEntity> call(CurBusinessInfoEntity curBusinessInfoEntity) {
                        OmegaTracker.trackEvent(true, new Event("am-B-am-newvcv-didiam-log-startlog", String.valueOf(curBusinessInfoEntity)));
                        if (curBusinessInfoEntity != null && curBusinessInfoEntity.isSuccess()) {
                            // Saved before the second request, so the business info stays saved
                            // even if the bundle request later fails.
                            businessesManager.saveCurBusinessInfo(curBusinessInfoEntity);
                            return apiServiceFactory.getApiService(ApiService.class)
                                    .loginBy(
                                            curBusinessInfoEntity.getData().getApp_url(),
                                            businessId,
                                            CommonUtils.getAppVersionCode(context)
                                    );
                        } else {
                            // A non-null failure becomes a ReactBundleEntity carrying its status
                            // and message, so onNext reports it as a login failure with the
                            // server's text.
                            if (curBusinessInfoEntity != null) {
                                ReactBundleEntity entity = new ReactBundleEntity();
                                entity.setStatus(curBusinessInfoEntity.getStatus());
                                entity.setMsg(curBusinessInfoEntity.getMsg());
                                return Observable.just(entity);
                            }
                            return null;
                        }
                    }
                })
                .observeOn(Schedulers.from(App.getInstance().getMainLooper()))
                .subscribe(new Observer<ReactBundleEntity>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Any error from either request or from the mapping step broadcasts
                        // failure and shows a toast ending in -1, unlike the messages onNext
                        // shows.
                        throwable.printStackTrace();
                        Logger.log("test", "login error = " + throwable.getMessage());
                        //发送登录失败广播
                        sendLoginFailedBroadcast();
                        App.getInstance().getToastHelper()
                                .showShort("登录失败，请重新登录 -1");
                    }

                    @Override
                    public void onNext(ReactBundleEntity entity) {
                        // The bundle URL is saved before the success broadcast, so a receiver that
                        // opens the main screen finds it stored when isLoggedIn checks.
                        if (entity != null && entity.isSuccess()) {
                            App.getInstance().getToastHelper().showShort("登录成功");
                            businessesManager.saveCurBundleUrl(entity.getData().getBundle_url());

                            //登录成功，跳转业务页
                            sendLoginSuccessBroadcast();
                        } else {
                            //发送登录失败广播
                            sendLoginFailedBroadcast();
                            // A null entity gets the generic text; otherwise it shows the server
                            // message and status, e.g. status 3 with message busy shows busy code:
                            // 3.
                            App.getInstance().getToastHelper()
                                    .showShort(entity == null ? "登录失败，请重新登录" : entity.getMsg() + " code: " + entity.getStatus());
                        }
                    }
                });
    }

    /**
     * Package-private; LoginActivity's button calls it, and it only opens the library's login
     * page.
     */
    void openLoginPage(){
        LoginApi.openLoginPage(context);
    }

    public boolean isLoggedIn() {
        // TextUtils.isEmpty treats null and empty alike, so a LoginApi session without a saved
        // bundle URL still counts as logged out.
        return LoginApi.isLoginNow() && !TextUtils.isEmpty(businessesManager.getCurBundleUrl());
    }

    /**
     * Clears the cache and logs out of LoginApi, then broadcasts logout and opens the login screen
     * from the given context; the caller's screen is not finished here.
     */
    public void logout(Context currentActivity) {
        App.getInstance().getCacheManager().clearCache();
        LoginApi.logout(currentActivity);
        sendLogoutBroadcast();
        App.getInstance().getNavigator().openLogin(currentActivity);
    }

    // 向统一登录注册一个空实现的回调
    public void startLogin() {
        LoginApi.startLogin(context, new LoginListeners.PageStartListener() {
            @Override
            public void onPageStart() {
            }

            @Override
            public void onPageStartActivity(Activity activity) {
            }
        });
    }
}
