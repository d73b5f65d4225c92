/*
 * Exposes Fusion bridge calls to Weex JavaScript. invokeNative packs a class name, a method name
 * and JSON parameters into a FusionRequest and sends it through a ThanosFusionBridge, and
 * loadJSModules reports the bridge's exported modules. The bridge is created on first use by
 * initialize, which gives it a container that builds export-module instances by reflection and
 * caches them per class until the activity is destroyed. Results come back through a JsCallback
 * adapter that turns org.json values into fastjson values before passing them to the Weex
 * callback.
 */
package com.didi.thanos.core_sdk.hybrid;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.didi.onehybrid.bridge.FusionRequest;
import com.didi.onehybrid.bridge.JsCallback;
import com.didi.onehybrid.util.HybridCodes;
import com.didi.onehybrid.container.FusionWebView;
import com.didi.onehybrid.container.HybridableContainer;
import com.didi.onehybrid.container.UpdateUIHandler;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 将Fusion中的类代理到Weex侧
 */
public class WXFusionModule extends WXModule {
    private static final String TAG = "WXFusionModule";

    /**
     * Stays null until the first invokeNative or loadJSModules call creates it.
     */
    private ThanosFusionBridge mWebViewJavascriptBridge;

    //导出类与其实例的缓存
    private HashMap<Class, Object> cachedModuleInstance = new HashMap<>();

    @JSMethod()
    public void invokeNative(String className, String methodName, String params, final JSCallback callback) {
        try {
            FusionRequest fusionRequest = new FusionRequest();

            //设置子调用类型
            fusionRequest.setType(HybridCodes.of(11));

            //设置类名，方法名
            fusionRequest.setClassName(className);
            fusionRequest.setMethodName(methodName);

            // Each JSONObject or JSONArray argument is re-parsed from its text into a fastjson
            // value, and other arguments pass through as they are. A null argument array is passed
            // on as a single null. invokeAndKeepAlive lets the native side call back more than
            // once.
            JsCallback jsCallback = new JsCallback() {
                @Override
                public void onCallBack(Object... args) {
                    if (args != null) {
                        Object[] parsedArgs = new Object[args.length];
                        for (int i = 0; i < args.length; i++) {
                            if (args[i] instanceof JSONObject) {
                                parsedArgs[i] = JSON.parse(args[i].toString());
                            } else if (args[i] instanceof JSONArray) {
                                parsedArgs[i] = JSON.parse(args[i].toString());
                            } else {
                                parsedArgs[i] = args[i];
                            }
                        }
                        callback.invokeAndKeepAlive(parsedArgs);
                    } else {
                        callback.invokeAndKeepAlive(null);
                    }
                }
            };

            //参数处理
            if (!TextUtils.isEmpty(params)) {
                // Params must be a JSON object string; anything else throws a JSONException, which
                // is caught below, and nothing is sent. The request params become an array holding
                // the parsed object followed by the adapter callback, and empty params leave them
                // unset.
                JSONObject jsonParam = new JSONObject(params);
                fusionRequest.setParams(generateParams(jsonParam, jsCallback).toString());
            }

            if (mWebViewJavascriptBridge == null) {
                initialize();
            }
            mWebViewJavascriptBridge.invokeNativeMethodForThanos(fusionRequest, jsCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JSMethod
    public void loadJSModules(JSCallback callback) {
        if (mWebViewJavascriptBridge == null) {
            initialize();
        }
        // invoke is the one-shot Weex callback, unlike invokeAndKeepAlive above; the module list
        // is converted to fastjson by re-parsing its text.
        callback.invoke(JSON.parse(mWebViewJavascriptBridge.getExportModules().toString()));
    }

    @JSMethod
    public void print(String content) {
        Log.e(TAG, "print: " + content);
    }

    @Override
    public void onActivityDestroy() {
        // Cached instances are dropped, so any later lookup through the container constructs new
        // ones; the bridge field itself is kept.
        super.onActivityDestroy();
        //清理Fusion类缓存
        cachedModuleInstance.clear();
    }

    private void initialize() {
        mWebViewJavascriptBridge = new ThanosFusionBridge(new HybridableContainer() {
            @Override
            public Activity getActivity() {
                // Requires the Weex instance context to be an Activity, otherwise the cast throws.
                return (Activity) mWXSDKInstance.getContext();
            }

            @Override
            public FusionWebView getWebView() {
                // Each call builds a new FusionWebView rather than reusing one.
                return new FusionWebView(mWXSDKInstance.getContext());
            }

            public Object getExportModuleInstance(Class clz) {
                Object moduleInstance = cachedModuleInstance.get(clz);
                if (moduleInstance == null) {
                    Constructor constructor = null;
                    try {
                        // Export classes need a public constructor that takes a
                        // HybridableContainer, and this container is passed to it. A failed
                        // construction leaves the result null and uncached, so the next lookup
                        // tries again.
                        constructor = clz.getConstructor(new Class[]{HybridableContainer.class});
                        moduleInstance = constructor.newInstance(new Object[]{this});
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    }

                    if (moduleInstance != null) {
                        cachedModuleInstance.put(clz, moduleInstance);
                    }
                }

                return moduleInstance;
            }

            public UpdateUIHandler getUpdateUIHandler() {
                // Returns a handler that ignores every UI update.
                return new UpdateUIHandler() {

                    @Override
                    public void updateUI(String action, Object... args) {

                    }
                };
            }
        });
    }

    /**
     * Returns the arguments in order as an array; null or no arguments give an empty array.
     */
    private JSONArray generateParams(Object... args) {
        JSONArray result = new JSONArray();
        if (args != null && args.length > 0) {
            for (Object arg : args) {
                result.put(arg);
            }
        }
        return result;
    }
}
