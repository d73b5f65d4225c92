/*
 * Starts the Weex SDK once Thanos init asks for it. Unless Weex already reports its JS framework
 * initialised, it stores the application and config, forces vertical screen, forwards custom
 * options, initialises Weex with an InitConfig built from the config's adapters, installs crash,
 * JS-exception and JS-log hooks, and finally passes the application to a_2.a. Any Throwable from
 * these steps is logged and not rethrown.
 */
package com.didi.thanos.weex.manager;

import android.app.Application;

import com.alibaba.weex.plugin.loader.a_2;
import com.didi.thanos.weex.extend.adapter.ThanosHttpAdapter;
import com.didi.thanos.weex.util.LogUtil;
import com.didi.thanos.weex.util.ThanosOmegaReporter;
import com.didi.thanos.weex.util.ThanosRecorder;
import com.taobao.weex.InitConfig;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.adapter.ICrashInfoReporter;
import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.adapter.IWXJSExceptionAdapter;
import com.taobao.weex.common.WXErrorCode;
import com.taobao.weex.common.WXJSExceptionInfo;
import com.taobao.weex.utils.WXLogUtils;

import java.util.HashMap;
import java.util.Set;

/**
 * 管理Thanos引擎初始化相关事宜.
 */
final class ThanosWXEngine {

    private static Application sApplication;
    private static ThanosManager.Config sConfig;

    private ThanosWXEngine() {
    }

    /**
     * Skipped once WXEnvironment.JsFrameworkInit is true; each call that gets past this check
     * overwrites sApplication and sConfig.
     */
    public static void initSDKEngine(Application application, ThanosManager.Config config, HashMap<String, String> opts) {
        if (WXEnvironment.JsFrameworkInit) {
            return;
        }
        try {
            sApplication = application;
            sConfig = config;
            /*默认使用竖屏*/
            WXEnvironment.SETTING_FORCE_VERTICAL_SCREEN = true;
            processOpts(opts);
            initFramework();
            registerModulesAndComponents();
        } catch (Throwable e) {
            LogUtil.log("ThanosWXEngine initSDKEngine failed!", e);
        }
    }

    /**
     * Each key and value is passed to WXSDKEngine.addCustomOptions; a null map adds nothing.
     */
    private static void processOpts(HashMap<String, String> opts) {
        if (opts == null) {
            return;
        }
        Set<String> sets = opts.keySet();
        for (String key : sets) {
            WXSDKEngine.addCustomOptions(key, opts.get(key));
        }
    }

    private static void initFramework() {
        InitConfig config;
        if (sConfig != null) {
            // A host HTTP adapter takes precedence and ThanosHttpAdapter is the fallback; the
            // image adapter is passed on even when it is null.
            IWXHttpAdapter adapter = sConfig.getHttpAdapter() == null ? new ThanosHttpAdapter() : sConfig.getHttpAdapter();
            config = new InitConfig.Builder().setImgAdapter(sConfig.getImgLoaderAdapter())
                    .setHttpAdapter(adapter).build();
        } else {
            IWXHttpAdapter adapter = new ThanosHttpAdapter();
            config = new InitConfig.Builder().setHttpAdapter(adapter).build();
        }
        WXSDKEngine.initialize(sApplication, config);
        WXSDKManager.getInstance().setCrashInfoReporter(new ICrashInfoReporter() {
            @Override
            public void addCrashInfo(String key, String value) {
            }
        });
        WXSDKManager.getInstance().setIWXJSExceptionAdapter(new IWXJSExceptionAdapter() {
            @Override
            public void onJSException(WXJSExceptionInfo wxjsExceptionInfo) {
                if (wxjsExceptionInfo != null) {
                    ThanosRecorder.trackJSError(wxjsExceptionInfo);
                    // Every non-null exception is recorded through ThanosRecorder first; only the
                    // SDK-init and JS-framework error codes also count as a failed engine init.
                    if (WXErrorCode.WX_KEY_EXCEPTION_SDK_INIT.getErrorCode().equals(wxjsExceptionInfo.getErrCode()) ||
                            WXErrorCode.WX_ERR_JS_FRAMEWORK.getErrorCode().equals(wxjsExceptionInfo.getErrCode())) {
                        ThanosOmegaReporter.trackEngineInitEnd(ThanosOmegaReporter.SDK_INIT_KEY, ThanosOmegaReporter.FAILED);
                    }
                }
            }
        });

        WXLogUtils.setJsLogWatcher(new WXLogUtils.JsLogWatcher() {
            @Override
            public void onJsLog(int level, String log) {
                // Every Weex JS log line goes to LogUtil, whatever its level.
                LogUtil.log(log);
            }
        });
    }

    private static void registerModulesAndComponents() {
        a_2.a(sApplication);
    }

}
