// Stand-in for OneHybrid's HybridBridge: runs a page's call of a registered module's exported method.
// The module class comes from FusionEngine by name; its instance from the container, or else made here
// through its (HybridableContainer) constructor, one per bridge and name; each JSON argument is turned
// into the parameter's type and callback parameters get the caller's callback.
package com.didi.onehybrid.bridge;

import com.didi.onehybrid.FusionEngine;
import com.didi.onehybrid.b.c;
import com.didi.onehybrid.b.i;
import com.didi.onehybrid.container.HybridableContainer;
import com.didi.onehybrid.devmode.FusionRuntimeInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class HybridBridge {
    private final HybridableContainer container;
    private final Map<String, Object> modules = new HashMap<>();
    private final FusionRuntimeInfo runtimeInfo = new FusionRuntimeInfo();

    public HybridBridge(HybridableContainer container) {
        this.container = container;
    }

    public FusionRuntimeInfo getFusionRuntimeInfo() {
        return runtimeInfo;
    }

    /** Each registered module's name with the names of its exported methods. */
    public JSONObject getExportModules() {
        JSONObject result = new JSONObject();
        try {
            for (Map.Entry<String, Class<?>> module : FusionEngine.getExportModules().entrySet()) {
                JSONArray methods = new JSONArray();
                for (Method method : module.getValue().getMethods()) {
                    String name = exportName(method);
                    if (name != null) {
                        methods.put(name);
                    }
                }
                result.put(module.getKey(), methods);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    /** The request's params are a JSON array text of the arguments (none when empty). */
    public Object invokeNativeMethod(FusionRequest request, JsCallback callback) throws JSONException {
        String params = request.getParams();
        JSONArray args = params == null || params.isEmpty() ? new JSONArray() : new JSONArray(params);
        return invoke(request.getClassName(), request.getMethodName(), args, callback);
    }

    public Object invoke(String moduleName, String methodName, JSONArray args, JsCallback callback) {
        Class<?> moduleClass = FusionEngine.getExportModule(moduleName);
        if (moduleClass == null) {
            throw new IllegalArgumentException("no fusion module " + moduleName);
        }
        Method method = null;
        for (Method candidate : moduleClass.getMethods()) {
            if (methodName.equals(exportName(candidate))) {
                method = candidate;
                break;
            }
        }
        if (method == null) {
            throw new IllegalArgumentException(moduleName + " exports no method " + methodName);
        }
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        for (int k = 0; k < types.length; k++) {
            values[k] = c.class.isAssignableFrom(types[k]) ? callback
                    : convert(args == null ? null : args.opt(k), types[k]);
        }
        runtimeInfo.recordCall(moduleName, methodName);
        try {
            return method.invoke(module(moduleName, moduleClass), values);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        }
    }

    private synchronized Object module(String name, Class<?> moduleClass) {
        Object module = container.getExportModuleInstance(moduleClass);
        if (module != null) {
            return module;
        }
        module = modules.get(name);
        if (module == null) {
            try {
                module = moduleClass.getConstructor(HybridableContainer.class).newInstance(container);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot make fusion module " + name, e);
            }
            modules.put(name, module);
        }
        return module;
    }

    private static String exportName(Method method) {
        JsExport export = method.getAnnotation(JsExport.class);
        if (export != null) {
            return export.name();
        }
        i scrambled = method.getAnnotation(i.class);
        return scrambled == null ? null : scrambled.a();
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == null || value == JSONObject.NULL) {
            if (!type.isPrimitive()) {
                return null;
            }
            return type == boolean.class ? Boolean.FALSE : convert(0, type);
        }
        try {
            if (type == JSONObject.class) {
                return value instanceof JSONObject ? value
                        : value instanceof Map ? new JSONObject((Map<?, ?>) value) : new JSONObject(value.toString());
            }
            if (type == JSONArray.class) {
                return value instanceof JSONArray ? value : new JSONArray(value.toString());
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("argument is no " + type.getSimpleName() + ": " + value, e);
        }
        if (type == String.class) {
            return value.toString();
        }
        if (type == boolean.class || type == Boolean.class) {
            return value instanceof Boolean ? value : Boolean.valueOf(value.toString());
        }
        if (type.isPrimitive() || Number.class.isAssignableFrom(type)) {
            Number number = value instanceof Number ? (Number) value : Double.valueOf(value.toString());
            if (type == int.class || type == Integer.class) {
                return number.intValue();
            }
            if (type == long.class || type == Long.class) {
                return number.longValue();
            }
            if (type == float.class || type == Float.class) {
                return number.floatValue();
            }
            if (type == double.class || type == Double.class) {
                return number.doubleValue();
            }
        }
        if (type.isInstance(value)) {
            return value;
        }
        throw new IllegalArgumentException("cannot pass " + value + " as " + type.getName());
    }
}
