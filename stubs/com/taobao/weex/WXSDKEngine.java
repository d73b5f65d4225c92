// Stand-in for Weex's WXSDKEngine: no JavaScript framework is loaded; initialize keeps the
// adapters and marks the engine ready, and the module and component registries are real.
package com.taobao.weex;

import android.app.Application;
import android.text.TextUtils;

import com.taobao.weex.bridge.WXModuleManager;
import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WXSDKEngine {

    private static final Map<String, Class<? extends WXComponent>> sComponents = new ConcurrentHashMap<>();

    /**
     * This runs synchronously on the calling thread and loads no JavaScript. Weex loads its
     * framework on its bridge thread, so readiness there comes later.
     */
    public static synchronized void initialize(Application application, InitConfig config) {
        if (WXEnvironment.JsFrameworkInit) {
            return;
        }
        WXSDKManager manager = WXSDKManager.getInstance();
        if (config != null) {
            manager.setIWXHttpAdapter(config.getHttpAdapter());
            manager.setIWXImgLoaderAdapter(config.getImgAdapter());
        }
        IWXStatisticsListener listener = manager.getStatisticsListener();
        if (listener != null) {
            listener.onSDKEngineInitialize();
            listener.onJsFrameworkStart();
        }
        WXEnvironment.JsFrameworkInit = true;
        if (listener != null) {
            listener.onJsFrameworkReady();
        }
    }

    public static void addCustomOptions(String key, String value) {
        WXEnvironment.addCustomOptions(key, value);
    }

    public static boolean registerModule(String moduleName, Class<? extends WXModule> moduleClass) throws WXException {
        // This throws for an empty name or a null class, where Weex returns false for a null
        // class.
        if (TextUtils.isEmpty(moduleName) || moduleClass == null) {
            throw new WXException("Invalid module: " + moduleName + " -> " + moduleClass);
        }
        WXModuleManager.registerModule(moduleName, moduleClass);
        return true;
    }

    public static boolean registerComponent(String type, Class<? extends WXComponent> componentClass) throws WXException {
        if (TextUtils.isEmpty(type) || componentClass == null) {
            throw new WXException("Invalid component: " + type + " -> " + componentClass);
        }
        sComponents.put(type, componentClass);
        return true;
    }

    public static Class<? extends WXComponent> getComponentClass(String type) {
        return type == null ? null : sComponents.get(type);
    }

    /**
     * Would restart the JavaScript framework (e.g. to attach a debug proxy); with no framework
     * there is nothing to restart.
     */
    public static void reload() {
    }
}
