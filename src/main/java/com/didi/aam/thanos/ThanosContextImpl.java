/*
 * Supplies the app-specific settings that the Thanos Weex container asks for, and is annotated so
 * that service-provider lookup can find it. It provides the application instance, the logged-in
 * user's phone, the registry that maps script module names to classes, a config that installs the
 * Glide image loader, a logger and a title-bar factory. Some getters return null instead of a
 * value. The title factory builds one CommonTitleBar for each activity and pairs it with the
 * operations that script-side navigation calls use.
 */
package com.didi.aam.thanos;

import android.app.Activity;
import android.app.Application;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.didi.aam.DIDIApplication;
import com.didi.aam.R;
import com.didi.aam.thanos.fusion.AmmNavigatorModule;
import com.didi.aam.thanos.widget.CommonTitleBar;
import com.didi.thanos.core_sdk.hybrid.WXFusionModule;
import com.didi.thanos.weex.AbsThanosActivity;
import com.didi.thanos.weex.ThanosContext;
import com.didi.thanos.weex.manager.ThanosManager;
import com.didi.unifylogin.api.LoginApi;
import com.didichuxing.foundation.spi.annotation.ServiceProvider;
import com.taobao.gcanvas.bridges.weex.IGImageLoader;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;

import java.util.HashMap;
import java.util.Map;

@ServiceProvider
public class ThanosContextImpl implements ThanosContext {
    @Override
    public Class<? extends AbsThanosActivity> getThanosActivityClass() {
        return null;
    }

    @Override
    @NonNull
    public Application getAppContext() {
        return DIDIApplication.instance;
    }

    @Override
    public String getCity() {
        return null;
    }

    @Override
    public String getPhone() {
        // This returns an empty string, not null, when LoginApi has no user info.
        return LoginApi.getUserInfo() != null ? LoginApi.getUserInfo().getPhone() : "";
    }

    @Override
    public Map<String, Class<? extends WXModule>> getModules() {
        // A fresh map is built on every call. Each key is the name that script code uses to
        // require the module, so showHub is reached as Bridge.showHub.
        Map<String, Class<? extends WXModule>> map = new HashMap<>();

        map.put("Bridge", CFBridgeModule.class);
        map.put("Fusion", WXFusionModule.class);
        map.put("navigator", AmmNavigatorModule.class);
        return map;
    }

    @Override
    public Map<String, Class<? extends WXComponent>> getComponents() {
        return null;
    }

    @Override
    public HashMap<String, String> getOptions() {
        return null;
    }

    @Override
    public ThanosManager.Config getThanosConfig() {
        // Only the image loader adapter is set, and every other config value comes from the
        // Builder's own settings.
        ThanosManager.Config.Builder builder = new ThanosManager.Config.Builder();

        builder.setImgLoaderAdapter(new GlideImgLoaderAdapter());
        return builder.build();
    }

    @Override
    public String getAppKey() {
        return "YOUR_THANOS_APP_KEY";
    }

    @Override
    public IGImageLoader getIGImageLoaderThanos() {
        return null;
    }

    @Override
    public Logger getLogger() {
        // Both overloads write at debug level under the tag "thanos". The overload that takes a
        // throwable writes only the message text.
        return new Logger() {
            @Override
            public void log(String log) {
                Log.d("thanos", log);
            }

            @Override
            public void log(String log, Throwable e) {
                Log.d("thanos", log);
            }
        };
    }

    @Override
    public ThanosManager.TitleViewFactory getTitleFactory() {
        return new ThanosManager.TitleViewFactory() {
            @Override
            public ThanosManager.TitleWrapper createFactory(Activity activity) {
                // Each activity gets its own title bar, inflated from the back-button layout.
                final CommonTitleBar titleBar = new CommonTitleBar(activity, R.layout.common_title_bar_back);
                // getDimension returns a float, and the int cast truncates it: a value of 44.7px
                // becomes 44.
                titleBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) activity.getResources().getDimension(R.dimen.x44)));
                titleBar.setTitleBackListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The back button goes through the activity's normal back handling, just
                        // like the system back key.
                        activity.onBackPressed();
                    }
                });

                // Every operation below first checks that the view is a CommonTitleBar, so a view
                // of any other type is left unchanged.
                return new ThanosManager.TitleWrapper(titleBar, new ThanosManager.TitleOperate() {
                    @Override
                    public void setNaviTitle(View view, String title) {
                        if (view instanceof CommonTitleBar) {
                            ((CommonTitleBar) view).setTvTitle(title);
                        }
                    }

                    @Override
                    public void setNaviLeft(View view, String title) {
                        // The title string is passed to setBackIcon, not shown as text.
                        if (view instanceof CommonTitleBar) {
                            ((CommonTitleBar) view).setBackIcon(title);
                        }
                    }

                    @Override
                    public void clearNaviLeft(View view, String title) {
                        // This only hides the back control, and the title argument is not used.
                        if (view instanceof CommonTitleBar) {
                            ((CommonTitleBar) view).setBackVisible(false);
                        }
                    }

                    @Override
                    public void setNaviRight(View view, String title) {
                        if (view instanceof CommonTitleBar) {
                            ((CommonTitleBar) view).setRightText(title);
                        }
                    }

                    @Override
                    public void clearNaviRight(View view, String title) {
                        if (view instanceof CommonTitleBar) {
                            ((CommonTitleBar) view).hideRightText();
                        }
                    }

                    // Both "more" operations have empty bodies, so those navigation calls have no
                    // visible effect.
                    @Override
                    public void clearNaviMore(View view, String title) {

                    }

                    @Override
                    public void setNaviMore(View view, String title) {

                    }
                });
            }
        };
    }
}
