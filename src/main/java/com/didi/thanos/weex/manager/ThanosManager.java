/*
 * Provides the process-wide entry point to the SDK as a lazily created singleton. The singleton
 * takes a ThanosContext at construction, initialises logging and a CacheManager from it, and on
 * init starts a PullManager config pull, registers a statistics listener, starts Weex through
 * ThanosWXEngine and registers built-in and host-supplied modules and components. It forwards load
 * listeners to ThanosBundleManager and declares the title-bar hooks and the adapter Config a host
 * supplies.
 */
package com.didi.thanos.weex.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.View;

import com.didi.thanos.weex.ThanosContext;
import com.didi.thanos.weex.extend.adapter.IThanosHttpAdapter;
import com.didi.thanos.weex.extend.adapter.IThanosImgLoaderAdapter;
import com.didi.thanos.weex.extend.module.NavigatorModule;
import com.didi.thanos.weex.extend.module.ThanosPickerModule;
import com.didi.thanos.weex.util.LogUtil;
import com.didi.thanos.weex.util.ThanosOmegaReporter;
import com.didichuxing.foundation.b.a_2;
import com.taobao.gcanvas.bridges.weex.GCanvasWeexModule;
import com.taobao.gcanvas.bridges.weex.WXGCanvasWeexComponent;
import com.taobao.weex.IWXStatisticsListener;
import com.taobao.weex.InitConfig;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;

import java.util.Map;

public class ThanosManager {

    /**
     * Static lock that guards only creation of the single instance.
     */
    private static final Object mLock = new Object();
    /**
     * Set only at the very end of init, so an exception thrown partway through leaves it false and
     * the next call runs init again.
     */
    private boolean mInit = false;
    private static ThanosManager mInstance;
    private CacheManager mCacheManager;
    private PullManager mPullManager;
    private ThanosContext mThanosContext;
    private Application mContext;

    /**
     * LogUtil is initialised from the context's logger before anything else here logs; the app
     * context and CacheManager are ready before init is called.
     */
    private ThanosManager() {
        mThanosContext = (ThanosContext) a_2.a(ThanosContext.class).a();
        LogUtil.init(mThanosContext.getLogger());
        mContext = mThanosContext.getAppContext();
        mCacheManager = new CacheManager(mContext);
    }

    /**
     * Every call takes the lock, not only the first, so the constructor runs at most once.
     */
    public static ThanosManager getInstance() {
        synchronized (mLock) {
            if (mInstance == null) {
                mInstance = new ThanosManager();
            }
            return mInstance;
        }
    }

    /**
     * Delegates to the CacheManager made in the constructor, so it does not depend on init having
     * run.
     */
    public String getBundle(String url) {
        return mCacheManager.getBundle(url);
    }

    public ThanosContext getThanosContext() {
        return mThanosContext;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * SDK 引擎初始化
     */
    public void init() {
        if (mInit) {
            return;
        }

        ThanosOmegaReporter.trackEngineInitBegin(ThanosOmegaReporter.SDK_INIT_KEY);
        // The forced config pull starts only when no PullManager exists yet, and before the Weex
        // engine is started.
        if (mPullManager == null) {
            mPullManager = new PullManager(mContext);
            // 模块配置更新
            mPullManager.forceStartPull();
        }

        registerStatistAdapter();
        // Modules and components are registered after this call, and initSDKEngine itself returns
        // early if the JS framework is already initialised.
        ThanosWXEngine.initSDKEngine(mThanosContext.getAppContext(), mThanosContext.getThanosConfig(), mThanosContext.getOptions());
        registerModules();
        registerComponents();

        // Success is tracked unconditionally because initSDKEngine logs failures instead of
        // rethrowing; SDK-init and JS-framework errors are reported as FAILED by the exception
        // adapter that ThanosWXEngine installs.
        ThanosOmegaReporter.trackEngineInitEnd(ThanosOmegaReporter.SDK_INIT_KEY, ThanosOmegaReporter.SUCCESS);
        mInit = true;
    }

    private void registerStatistAdapter() {
        WXSDKManager.getInstance().registerStatisticsListener(new IWXStatisticsListener() {
            @Override
            public void onException(String instanceId, String errCode, String msg) {

            }

            @Override
            public void onFirstScreen() {
            }

            @Override
            public void onFirstView() {
            }

            @Override
            public void onHeadersReceived() {
            }

            @Override
            public void onHttpFinish() {
            }

            @Override
            public void onHttpStart() {
            }

            @Override
            public void onJsFrameworkReady() {
            }

            @Override
            public void onJsFrameworkStart() {
            }

            @Override
            public void onSDKEngineInitialize() {
            }
        });
    }

    public boolean isInit() {
        return mInit;
    }

    /**
     * GCanvas is registered first, so a host map entry named gcanvas is registered after it; one
     * WXException skips all the remaining entries.
     */
    private void registerComponents() {
        try {
            Map<String, Class<? extends WXComponent>> componentMap = mThanosContext.getComponents();
            // Add GCanvas
            WXSDKEngine.registerComponent("gcanvas", WXGCanvasWeexComponent.class);
            if (componentMap != null) {
                for (Map.Entry<String, Class<? extends WXComponent>> entry : componentMap.entrySet()) {
                    WXSDKEngine.registerComponent(entry.getKey(), entry.getValue());
                }
            }
        } catch (WXException e) {
            LogUtil.log("Register components error", e);
        }
    }

    /**
     * The three built-in modules are registered before host modules from the context; any
     * exception skips every later registration.
     */
    private void registerModules() {
        try {
            WXSDKEngine.registerModule("navigator", NavigatorModule.class);
            WXSDKEngine.registerModule("ThanosPicker", ThanosPickerModule.class);
            // Add GCanvas
            WXSDKEngine.registerModule("gcanvas", GCanvasWeexModule.class);
            Map<String, Class<? extends WXModule>> moduleMap = mThanosContext.getModules();
            if (moduleMap != null) {
                for (Map.Entry<String, Class<? extends WXModule>> entry : moduleMap.entrySet()) {
                    WXSDKEngine.registerModule(entry.getKey(), entry.getValue());
                }
            }
        } catch (Exception e) {
            LogUtil.log("Register modules error", e);
        }
    }

    /**
     * Registers one module outside init; a WXException is logged and not rethrown, and
     * registerComponent below works the same way for components.
     */
    public static void registerModule(String name, Class<? extends WXModule> module) {
        try {
            WXSDKEngine.registerModule(name, module);
        } catch (WXException e) {
            LogUtil.log("Register module error", e);
        }
    }

    public static void registerComponent(String name, final Class<? extends WXComponent> component) {
        try {
            WXSDKEngine.registerComponent(name, component);
        } catch (WXException e) {
            LogUtil.log("Register component error", e);
        }
    }

    /**
     * Forwards to ThanosBundleManager, so a listener added after any bundle URL is indexed is
     * called back at once on the main thread.
     */
    public void registerLoadListener(ILoadListener listener) {
        ThanosBundleManager.registerLoadListener(listener);
    }

    public void removeLoadListener(ILoadListener listener) {
        ThanosBundleManager.removeLoadListener(listener);
    }

    /**
     * Host-implemented operations on a title view; each call receives the title view and the
     * button or title text.
     */
    public interface TitleOperate {

        /**
         * 设置左边按钮
         * @param title 外界设置标题控件
         * @param text 按钮文案
         */
        void setNaviLeft(View title, String text);

        void setNaviRight(View title, String text);

        void setNaviMore(View title, String text);

        void setNaviTitle(View title, String text);

        void clearNaviLeft(View title, String text);

        void clearNaviRight(View title, String text);

        void clearNaviMore(View title, String text);

    }

    /**
     * Host factory that builds the title view and its operations for a given activity.
     */
    public interface TitleViewFactory {

        TitleWrapper createFactory(Activity activity);

    }

    /**
     * Pairs a title view with the TitleOperate that drives it; outside code can create one only
     * through the two-argument constructor.
     */
    public static class TitleWrapper {
        private View mTitle;

        private TitleOperate mOperate;

        private TitleWrapper() {
        }

        public TitleWrapper(View title, TitleOperate operate) {
            mTitle = title;
            mOperate = operate;
        }

        public View getTitle() {
            return mTitle;
        }

        public TitleOperate getOperate() {
            return mOperate;
        }
    }

    /**
     * Adapter settings passed to ThanosWXEngine as the engine config; its fields are
     * package-private and filled by Builder.build.
     */
    public static class Config {

        IThanosImgLoaderAdapter imgLoaderAdapter;

        IThanosHttpAdapter httpAdapter;

        InitConfig initConfig;

        public IThanosImgLoaderAdapter getImgLoaderAdapter() {
            return imgLoaderAdapter;
        }

        public IThanosHttpAdapter getHttpAdapter() {
            return httpAdapter;
        }

        public InitConfig getInitConfig() {
            return initConfig;
        }

        public static class Builder {
            IThanosImgLoaderAdapter imgLoaderAdapter;

            IThanosHttpAdapter httpAdapter;

            InitConfig initConfig;

            public Builder setImgLoaderAdapter(IThanosImgLoaderAdapter imgLoaderAdapter) {
                this.imgLoaderAdapter = imgLoaderAdapter;
                return this;
            }

            public Builder setHttpAdapter(IThanosHttpAdapter httpAdapter) {
                this.httpAdapter = httpAdapter;
                return this;
            }

            public Builder setInitConfig(InitConfig initConfig) {
                this.initConfig = initConfig;
                return this;
            }

            /**
             * Copies the builder's current values, so setter calls made after build do not change
             * an already built Config.
             */
            public Config build() {
                Config config = new Config();
                config.imgLoaderAdapter = this.imgLoaderAdapter;
                config.httpAdapter = this.httpAdapter;
                config.initConfig = this.initConfig;
                return config;
            }
        }

    }

}
