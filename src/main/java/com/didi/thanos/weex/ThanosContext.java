/*
 * Host-supplied configuration that the library reads through ThanosManager. It provides the
 * application, identity values, a logger, component and module maps, the page activity class and
 * title factory used by routing and AbsThanosActivity, plus options and config.
 */
package com.didi.thanos.weex;

import android.app.Application;
import android.support.annotation.NonNull;

import com.didi.thanos.weex.manager.ThanosManager;
import com.taobao.gcanvas.bridges.weex.b;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;

import java.util.HashMap;
import java.util.Map;

public interface ThanosContext {

    @NonNull
    Application getAppContext();

    String getAppKey();

    String getPhone(); // 手机号，只读

    String getCity(); // 城市, 只读

    Logger getLogger();

    Map<String, Class<? extends WXComponent>> getComponents();
    Map<String, Class<? extends WXModule>> getModules();

    /**
     * Activity started by ThanosBridge when routing; null keeps ThanosPageActivity.
     */
    Class<? extends AbsThanosActivity> getThanosActivityClass();

    /**
     * When this returns null, pages get no title bar.
     */
    ThanosManager.TitleViewFactory getTitleFactory();

    HashMap<String, String> getOptions();

    ThanosManager.Config getThanosConfig();


    /**
     * 程序内日志接口
     */
    interface Logger{

        /**
         * 定义日志信息
         */
        void log(String msg);

        /**
         * 接收向外抛出的异常
         */
        void log(String extraMsg, Throwable th);

    }

    b getIGImageLoaderThanos();

}
