// Stand-in for React Native's ReactContext: no JavaScript runs. It holds the instance's native
// modules, hands host lifecycle events to the listeners modules add, and its JS modules write each
// call to the log (tag "ReactNativeJS") instead of sending it to a bundle.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {

    public static final String JS_LOG_TAG = "ReactNativeJS";

    private final List<LifecycleEventListener> lifecycleListeners = new CopyOnWriteArrayList<>();
    private final Map<Class<?>, NativeModule> nativeModules = new LinkedHashMap<>();
    private Activity currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    /**
     * Keeps the modules of the instance and initializes each once all are present.
     */
    public void initializeWithModules(List<NativeModule> modules) {
        for (NativeModule module : modules) {
            nativeModules.put(module.getClass(), module);
        }
        for (NativeModule module : modules) {
            module.initialize();
        }
    }

    public <T extends NativeModule> T getNativeModule(Class<T> moduleInterface) {
        return moduleInterface.cast(nativeModules.get(moduleInterface));
    }

    /**
     * Each call on the returned module is written to the log as "Module.method(arg, ...)".
     */
    public <T extends JavaScriptModule> T getJSModule(final Class<T> moduleInterface) {
        InvocationHandler handler = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                List<String> texts = new ArrayList<>();
                for (Object arg : args == null ? new Object[0] : args) {
                    texts.add(String.valueOf(arg));
                }
                Log.i(JS_LOG_TAG, moduleInterface.getSimpleName() + "." + method.getName()
                        + "(" + TextUtils.join(", ", texts) + ")");
                return null;
            }
        };
        return moduleInterface.cast(Proxy.newProxyInstance(moduleInterface.getClassLoader(),
                new Class<?>[]{moduleInterface}, handler));
    }

    public void addLifecycleEventListener(LifecycleEventListener listener) {
        lifecycleListeners.add(listener);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void onHostResume(Activity activity) {
        currentActivity = activity;
        for (LifecycleEventListener listener : lifecycleListeners) {
            listener.onHostResume();
        }
    }

    public void onHostPause() {
        for (LifecycleEventListener listener : lifecycleListeners) {
            listener.onHostPause();
        }
    }

    public void onHostDestroy() {
        currentActivity = null;
        for (LifecycleEventListener listener : lifecycleListeners) {
            listener.onHostDestroy();
        }
    }
}
