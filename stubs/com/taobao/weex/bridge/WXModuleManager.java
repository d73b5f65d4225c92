// Stand-in for Weex's WXModuleManager: the module registry and the per-page module instances, and
// the dispatch of a page's call to a module's @JSMethod method. findModule is public here (the
// callers use it).
package com.taobao.weex.bridge;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WXModuleManager {

    private static final String TAG = "WXModuleManager";

    private static final Map<String, Class<? extends WXModule>> sModuleClasses = new ConcurrentHashMap<>();

    /** instance id -> module name -> module */
    private static final Map<String, Map<String, WXModule>> sInstanceModules = new ConcurrentHashMap<>();

    /** A later registration under the same name replaces the earlier one. */
    public static void registerModule(String moduleName, Class<? extends WXModule> moduleClass) {
        sModuleClasses.put(moduleName, moduleClass);
    }

    /**
     * The module of the given page instance, created on first use (by the factory, or else from
     * the class registered under the name). Null for an unknown instance or module.
     */
    public static WXModule findModule(String instanceId, String moduleName, ModuleFactory factory) {
        WXSDKInstance instance = WXSDKManager.getInstance().getSDKInstance(instanceId);
        if (instance == null || moduleName == null) {
            return null;
        }
        Map<String, WXModule> modules = sInstanceModules.computeIfAbsent(instanceId, k -> new ConcurrentHashMap<>());
        synchronized (modules) {
            WXModule module = modules.get(moduleName);
            if (module != null) {
                return module;
            }
            try {
                if (factory != null) {
                    module = factory.buildInstance();
                } else {
                    Class<? extends WXModule> moduleClass = sModuleClasses.get(moduleName);
                    if (moduleClass == null) {
                        return null;
                    }
                    module = moduleClass.getDeclaredConstructor().newInstance();
                }
            } catch (Exception e) {
                Log.e(TAG, "cannot create module " + moduleName, e);
                return null;
            }
            module.mWXSDKInstance = instance;
            modules.put(moduleName, module);
            return module;
        }
    }

    /**
     * Calls the module's @JSMethod method as a page would: arguments are converted to the
     * parameter types; a JSCallback parameter takes a JSCallback or a callback id. Returns what the
     * method returns, or null when the call cannot be made or throws (logged).
     */
    static Object callModuleMethod(String instanceId, String moduleName, String methodName, List<Object> args) {
        WXModule module = findModule(instanceId, moduleName, null);
        if (module == null) {
            Log.e(TAG, "no module " + moduleName + " for instance " + instanceId);
            return null;
        }
        int argCount = args == null ? 0 : args.size();
        Method method = null;
        for (Method m : module.getClass().getMethods()) {
            if (m.getName().equals(methodName) && m.isAnnotationPresent(JSMethod.class)) {
                method = m;
                if (m.getParameterTypes().length == argCount) {
                    break;
                }
            }
        }
        if (method == null) {
            Log.e(TAG, "no @JSMethod " + moduleName + "." + methodName);
            return null;
        }
        Class<?>[] types = method.getParameterTypes();
        Type[] genericTypes = method.getGenericParameterTypes();
        Object[] values = new Object[types.length];
        try {
            for (int i = 0; i < types.length; i++) {
                values[i] = convert(instanceId, i < argCount ? args.get(i) : null, types[i], genericTypes[i]);
            }
            return method.invoke(module, values);
        } catch (InvocationTargetException e) {
            Log.e(TAG, moduleName + "." + methodName + " threw", e.getCause());
        } catch (Exception e) {
            Log.e(TAG, "cannot call " + moduleName + "." + methodName, e);
        }
        return null;
    }

    private static Object convert(String instanceId, Object arg, Class<?> type, Type genericType) {
        if (type == JSCallback.class) {
            if (arg == null || arg instanceof JSCallback) {
                return arg;
            }
            return new CallbackById(instanceId, String.valueOf(arg));
        }
        if (arg == null) {
            return type.isPrimitive() ? Array.get(Array.newInstance(type, 1), 0) : null;
        }
        if (type == String.class) {
            return arg instanceof String ? arg : JSON.toJSONString(arg);
        }
        return TypeUtils.cast(arg, genericType, ParserConfig.getGlobalInstance());
    }

    public static void onActivityDestroy(String instanceId) {
        Map<String, WXModule> modules = sInstanceModules.get(instanceId);
        if (modules != null) {
            for (WXModule module : modules.values()) {
                module.onActivityDestroy();
            }
        }
    }

    public static void destroyInstanceModules(String instanceId) {
        sInstanceModules.remove(instanceId);
    }

    /** A page callback known by its id: what it is given goes back through the bridge. */
    private static final class CallbackById implements JSCallback {
        private final String mInstanceId;
        private final String mCallbackId;

        CallbackById(String instanceId, String callbackId) {
            mInstanceId = instanceId;
            mCallbackId = callbackId;
        }

        @Override
        public void invoke(Object data) {
            WXBridgeManager.getInstance().callback(mInstanceId, mCallbackId, data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            WXBridgeManager.getInstance().callback(mInstanceId, mCallbackId, data, true);
        }
    }
}
