package com.didi.thanos;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.didi.thanos.core_sdk.hybrid.WXFusionModule;
import com.didi.thanos.weex.AbsThanosActivity;
import com.didi.thanos.weex.ThanosContext;
import com.didi.thanos.weex.extend.module.BridgeModule;
import com.didi.thanos.weex.manager.ThanosManager;
import com.didichuxing.foundation.spi.annotation.ServiceProvider;
import com.taobao.gcanvas.bridges.weex.b;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;

import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test-only host of the Thanos SDK (the app's is com.didi.aam.thanos.ThanosContextImpl, not in the
 * build yet): the test's application, a Bridge module, the Fusion module and a text title bar.
 */
@ServiceProvider
public class TestThanosContext implements ThanosContext {

    public static final String TITLE_TAG = "thanos_title";

    @Override
    public Application getAppContext() {
        return RuntimeEnvironment.getApplication();
    }

    @Override
    public String getAppKey() {
        return "test-app-key";
    }

    @Override
    public String getPhone() {
        return "13800000000";
    }

    @Override
    public String getCity() {
        return "1";
    }

    @Override
    public Logger getLogger() {
        return null;
    }

    @Override
    public Map<String, Class<? extends WXComponent>> getComponents() {
        return null;
    }

    @Override
    public Map<String, Class<? extends WXModule>> getModules() {
        Map<String, Class<? extends WXModule>> modules = new HashMap<>();
        modules.put("Bridge", PageBridge.class);
        modules.put("Fusion", WXFusionModule.class);
        return modules;
    }

    @Override
    public Class<? extends AbsThanosActivity> getThanosActivityClass() {
        return null;
    }

    @Override
    public ThanosManager.TitleViewFactory getTitleFactory() {
        return new ThanosManager.TitleViewFactory() {
            @Override
            public ThanosManager.TitleWrapper createFactory(Activity activity) {
                TextView title = new TextView(activity);
                title.setTag(TITLE_TAG);
                return new ThanosManager.TitleWrapper(title, new ThanosManager.TitleOperate() {
                    @Override
                    public void setNaviTitle(View view, String text) {
                        ((TextView) view).setText(text);
                    }

                    @Override
                    public void setNaviLeft(View view, String text) {
                    }

                    @Override
                    public void setNaviRight(View view, String text) {
                    }

                    @Override
                    public void setNaviMore(View view, String text) {
                    }

                    @Override
                    public void clearNaviLeft(View view, String text) {
                    }

                    @Override
                    public void clearNaviRight(View view, String text) {
                    }

                    @Override
                    public void clearNaviMore(View view, String text) {
                    }
                });
            }
        };
    }

    @Override
    public HashMap<String, String> getOptions() {
        return null;
    }

    @Override
    public ThanosManager.Config getThanosConfig() {
        return new ThanosManager.Config.Builder().build();
    }

    @Override
    public b getIGImageLoaderThanos() {
        return null;
    }

    /** The host's part of the Bridge module: it notes the web pages it is asked to open, nothing more. */
    public static class PageBridge extends BridgeModule {
        public static final List<String> openedWebViewUrls = new CopyOnWriteArrayList<>();

        @Override
        @JSMethod
        public void shareSlideUp(JSCallback callback) {
        }

        @Override
        @JSMethod
        public void openURL(String params, JSCallback callback) {
        }

        @Override
        @JSMethod
        public void openWebViewURL(String params, JSCallback callback) {
            openedWebViewUrls.add(params);
        }

        @Override
        @JSMethod
        public void getLocationInfo(JSCallback callback) {
        }

        @Override
        @JSMethod
        public void launchNav(String params, JSCallback callback) {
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
}
