/*
 * Builder collects the WebView, the prompt marker, the page entry point and the handler objects;
 * the constructor indexes the handler methods and puts BridgeChromeClient on the WebView. A prompt
 * carrying the marker reaches handleQueue, which passes each message to callJava, for a call from
 * the page answered through respond, or to answerJava, for the page's reply to an earlier Java
 * call. Calls from Java leave through the createInvokJSCommand proxy, and every outgoing message
 * goes through send. The handler table is fixed after construction, while javaCallbacks is filled
 * by that proxy and emptied by answerJava.
 */
package com.didi.aam.common.jsbridge;

import android.net.Uri;
import android.os.Looper;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.didi.aam.common.jsbridge.annotation.InvokeJSInterface;
import com.didi.aam.common.jsbridge.annotation.JavaCallback4JS;
import com.didi.aam.common.jsbridge.annotation.JavaInterface4JS;
import com.didi.aam.common.jsbridge.annotation.Param;
import com.didi.aam.common.jsbridge.annotation.ParamCallback;
import com.didi.aam.common.jsbridge.annotation.ParamResponseStatus;
import com.didi.aam.common.jsbridge.exception.SimpleJSBridgeException;
import com.didi.aam.common.log.Logger;
import com.didi.aam.common.ui.util.jsbridge.ResponseStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * Two-way bridge between a page and Java over a WebView.
 * <p>
 * Page to Java: the page-side script (assets/WebViewJavascriptBridge.js) queues its calls and hands
 * them over with {@code prompt("<protocol>://<queuePath>" + JSON array)}; each message is
 * {@code {handlerName, params, callbackId}}. The handler is the Java method annotated
 * {@link JavaInterface4JS} with that name; its {@link Param} arguments are read from params and its
 * {@link ParamCallback} argument is a proxy of the declared interface whose call answers the page
 * with {@code {responseId: callbackId, responseData}}.
 * <p>
 * Java to page: {@link #createInvokJSCommand(Class)} gives a proxy whose {@link InvokeJSInterface}
 * methods call the page's handler of that name; the page's answer goes to the
 * {@link JavaCallback4JS} method of the callback object passed along. Every message to the page is
 * delivered through the JS entry point set with {@link Builder#setJSMethodName4Java(String)}.
 * <p>
 * In the data, a {@link ParamResponseStatus} value is written as {@code status} (code) and
 * {@code msg}.
 */
public class SimpleJavaJsBridge {

    private static final String TAG = "SimpleJavaJsBridge";

    /**
     * Page handler name to {target object, Method}; built once in the constructor, and a later
     * method with the same name replaces an earlier one.
     */
    private final Map<String, Object[]> handlers = new HashMap<>();
    /**
     * Java callback objects waiting for the page's reply, keyed by the callbackId sent with the
     * call; each entry is removed when its reply arrives.
     */
    private final Map<String, Object> javaCallbacks = new HashMap<>();
    private final String queueUrl;
    private final String jsMethodName;
    private final WebView webView;
    private final boolean debug;
    /**
     * Source of the callback ids java_cb_1, java_cb_2 and so on, counted per bridge.
     */
    private int callbackCount;

    private SimpleJavaJsBridge(Builder builder) {
        // All three are required: the WebView is where every message goes, the protocol builds the
        // incoming marker and jsMethodName names the outgoing script.
        if (builder.webView == null || builder.protocol == null || builder.jsMethodName == null) {
            throw new SimpleJSBridgeException("webView, protocol and JS method name must be set");
        }
        this.webView = builder.webView;
        this.queueUrl = builder.protocol + "://" + (builder.queuePath == null ? "" : builder.queuePath);
        this.jsMethodName = builder.jsMethodName;
        this.debug = builder.debug;
        for (Object target : builder.interfaces) {
            if (target == null) {
                continue;
            }
            // getMethods covers public methods only, inherited ones included, so a non-public
            // annotated method is not registered.
            for (Method method : target.getClass().getMethods()) {
                JavaInterface4JS name = method.getAnnotation(JavaInterface4JS.class);
                if (name != null) {
                    handlers.put(name.value(), new Object[]{target, method});
                }
            }
        }
        // The host's own client, if any, is wrapped rather than replaced, so its callbacks still
        // run; without one a plain WebChromeClient gives default behaviour.
        WebChromeClient client = builder.webChromeClient != null ? builder.webChromeClient : new WebChromeClient();
        webView.setWebChromeClient(new BridgeChromeClient(client));
    }

    /**
     * A proxy of {@code commands}: each {@link InvokeJSInterface} method sends its {@link Param}
     * arguments to the page handler of that name.
     */
    @SuppressWarnings("unchecked")
    public <T> T createInvokJSCommand(Class<T> commands) {
        return (T) Proxy.newProxyInstance(commands.getClassLoader(), new Class[]{commands},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        InvokeJSInterface name = method.getAnnotation(InvokeJSInterface.class);
                        if (name == null) {
                            // Methods declared by Object such as toString are run on the handler
                            // instead of being sent; other unannotated methods do nothing.
                            return method.getDeclaringClass() == Object.class ? method.invoke(this, args) : null;
                        }
                        JSONObject message = new JSONObject();
                        message.put("handlerName", name.value());
                        message.put("params", toData(method, args));
                        Annotation[][] annotations = method.getParameterAnnotations();
                        // Only ParamCallback arguments that are not null get an id and an entry in
                        // javaCallbacks; with none the message carries no callbackId, so no reply
                        // can be routed back.
                        for (int i = 0; i < annotations.length; i++) {
                            if (has(annotations[i], ParamCallback.class) && args[i] != null) {
                                String callbackId = "java_cb_" + (++callbackCount);
                                javaCallbacks.put(callbackId, args[i]);
                                message.put("callbackId", callbackId);
                            }
                        }
                        send(message);
                        return null;
                    }
                });
    }

    /**
     * Each array element is routed by one key: a responseId means the page is answering an earlier
     * Java call, otherwise it is a call into Java. Elements that are not objects are skipped, and
     * a JSONException ends the loop for the rest of the batch after it is logged.
     */
    private void handleQueue(String queue) {
        if (debug) {
            Logger.debug(TAG, "from page: " + queue);
        }
        try {
            JSONArray messages = new JSONArray(queue);
            for (int i = 0; i < messages.length(); i++) {
                JSONObject message = messages.optJSONObject(i);
                if (message == null) {
                    continue;
                }
                if (message.has("responseId")) {
                    answerJava(message.getString("responseId"), message.optJSONObject("responseData"));
                } else {
                    callJava(message);
                }
            }
        } catch (JSONException e) {
            Logger.error(TAG, "bad message from page: " + e.getMessage());
        }
    }

    /**
     * Looks up the handler by name, fills each argument by its annotation and invokes it; the page
     * gets a FAILED status if the name is unknown or the handler throws, but only when it sent a
     * callbackId.
     */
    private void callJava(JSONObject message) throws JSONException {
        String callbackId = message.has("callbackId") ? message.getString("callbackId") : null;
        Object[] handler = handlers.get(message.optString("handlerName"));
        if (handler == null) {
            if (callbackId != null) {
                respond(callbackId, statusData(ResponseStatus.FAILED));
            }
            return;
        }
        Method method = (Method) handler[1];
        JSONObject params = message.optJSONObject("params");
        // A call without params is treated as an empty object, so every Param argument falls back
        // to its default (0, false or null).
        if (params == null) {
            params = new JSONObject();
        }
        Class<?>[] types = method.getParameterTypes();
        Annotation[][] annotations = method.getParameterAnnotations();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Param param = find(annotations[i], Param.class);
            if (param != null) {
                args[i] = convert(params.opt(param.value()), types[i]);
            } else if (has(annotations[i], ParamCallback.class) && callbackId != null) {
                args[i] = createCallback(types[i], callbackId);
            } else {
                // Unannotated parameters receive the type's empty value: 0 or false for
                // primitives, null otherwise.
                args[i] = convert(null, types[i]);
            }
        }
        try {
            method.invoke(handler[0], args);
        } catch (Exception e) {
            Logger.error(TAG, "calling " + method.getName() + " failed: " + e);
            if (callbackId != null) {
                respond(callbackId, statusData(ResponseStatus.FAILED));
            }
        }
    }

    /**
     * Proxy works only for interfaces, so a callback parameter of a class type gets null; each
     * call on the proxy sends its Param arguments back as the response to callbackId.
     */
    private Object createCallback(Class<?> type, final String callbackId) {
        if (!type.isInterface()) {
            return null;
        }
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // equals, hashCode and toString are answered locally and never reach the page.
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                respond(callbackId, toData(method, args));
                return null;
            }
        });
    }

    /**
     * The entry is removed before use, so a second reply with the same id finds nothing and is
     * ignored.
     */
    private void answerJava(String responseId, JSONObject data) {
        Object callback = javaCallbacks.remove(responseId);
        if (callback == null) {
            return;
        }
        if (data == null) {
            data = new JSONObject();
        }
        // Walks the callback's class and its superclasses below Object and invokes the first
        // JavaCallback4JS method found, then stops; declared methods include non-public ones,
        // hence setAccessible.
        for (Class<?> c = callback.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getAnnotation(JavaCallback4JS.class) == null) {
                    continue;
                }
                Class<?>[] types = method.getParameterTypes();
                Annotation[][] annotations = method.getParameterAnnotations();
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    Param param = find(annotations[i], Param.class);
                    if (has(annotations[i], ParamResponseStatus.class)) {
                        // A reply without a status counts as FAILED, as does a code that matches
                        // no ResponseStatus.
                        args[i] = statusOf(data.optInt("status", ResponseStatus.FAILED.getCode()));
                    } else {
                        args[i] = convert(param == null ? null : data.opt(param.value()), types[i]);
                    }
                }
                try {
                    method.setAccessible(true);
                    method.invoke(callback, args);
                } catch (Exception e) {
                    Logger.error(TAG, "java callback failed: " + e);
                }
                return;
            }
        }
    }

    /**
     * The responseId echoes the callbackId the page sent, which is how the page matches the answer
     * to its call.
     */
    private void respond(String callbackId, JSONObject data) throws JSONException {
        JSONObject message = new JSONObject();
        message.put("responseId", callbackId);
        message.put("responseData", data);
        send(message);
    }

    private void send(JSONObject message) {
        // JSONObject.quote turns the whole message into one JS string literal, so the entry point
        // receives text: with entry point name, {"a":1} goes out as name("{\"a\":1}");
        final String script = "javascript:" + jsMethodName + "(" + JSONObject.quote(message.toString()) + ");";
        if (debug) {
            Logger.debug(TAG, "to page: " + message);
        }
        // loadUrl runs directly only on the main thread; from any other thread the script is
        // posted to the WebView's message queue instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.loadUrl(script);
        } else {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(script);
                }
            });
        }
    }

    private static JSONObject toData(Method method, Object[] args) throws JSONException {
        JSONObject data = new JSONObject();
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < annotations.length; i++) {
            Param param = find(annotations[i], Param.class);
            if (param != null) {
                data.put(param.value(), args[i] == null ? JSONObject.NULL : JSONObject.wrap(args[i]));
            } else if (has(annotations[i], ParamResponseStatus.class) && args[i] instanceof ResponseStatus) {
                data.put("status", ((ResponseStatus) args[i]).getCode());
                data.put("msg", ((ResponseStatus) args[i]).getMessage());
            }
        }
        return data;
    }

    private static JSONObject statusData(ResponseStatus status) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("status", status.getCode());
        data.put("msg", status.getMessage());
        return data;
    }

    /**
     * Any code that matches no ResponseStatus maps to FAILED.
     */
    private static ResponseStatus statusOf(int code) {
        for (ResponseStatus status : ResponseStatus.values()) {
            if (status.getCode() == code) {
                return status;
            }
        }
        return ResponseStatus.FAILED;
    }

    /**
     * Turns a JSON value into the parameter type. Numbers are narrowed as needed (3.7 into an int
     * gives 3) and strings are parsed ("42" gives 42); a missing value gives 0 or false for
     * primitives and null for boxed types. A value that fails to parse, such as "abc" for an int,
     * is logged and falls back to that same default. Any other value is passed through only if it
     * already has the wanted type.
     */
    private static Object convert(Object value, Class<?> type) {
        if (value == JSONObject.NULL) {
            value = null;
        }
        try {
            if (type == boolean.class || type == Boolean.class) {
                // Boolean.valueOf gives true only for "true" in any letter case, so "yes" or "1"
                // reads as false.
                return value instanceof Boolean ? value : (value != null ? Boolean.valueOf(value.toString())
                        : (type == boolean.class ? Boolean.FALSE : null));
            }
            if (type == int.class || type == Integer.class) {
                return value instanceof Number ? ((Number) value).intValue()
                        : (value != null ? Integer.valueOf(value.toString()) : (type == int.class ? 0 : null));
            }
            if (type == long.class || type == Long.class) {
                return value instanceof Number ? ((Number) value).longValue()
                        : (value != null ? Long.valueOf(value.toString()) : (type == long.class ? 0L : null));
            }
            if (type == double.class || type == Double.class) {
                return value instanceof Number ? ((Number) value).doubleValue()
                        : (value != null ? Double.valueOf(value.toString()) : (type == double.class ? 0d : null));
            }
            if (value == null) {
                return null;
            }
            if (type == String.class) {
                return value.toString();
            }
            // A string holding JSON is parsed into the object or array the parameter asks for.
            if (type == JSONObject.class && !(value instanceof JSONObject)) {
                return new JSONObject(value.toString());
            }
            if (type == JSONArray.class && !(value instanceof JSONArray)) {
                return new JSONArray(value.toString());
            }
        } catch (Exception e) {
            Logger.error(TAG, "cannot read " + value + " as " + type.getSimpleName());
            return type.isPrimitive() ? convert(null, type) : null;
        }
        return type.isInstance(value) ? value : null;
    }

    private static boolean has(Annotation[] annotations, Class<? extends Annotation> type) {
        return find(annotations, type) != null;
    }

    @SuppressWarnings("unchecked")
    private static <A extends Annotation> A find(Annotation[] annotations, Class<A> type) {
        for (Annotation annotation : annotations) {
            if (type.isInstance(annotation)) {
                return (A) annotation;
            }
        }
        return null;
    }

    /**
     * Takes the page's calls out of prompt() and hands every other callback to the host's client.
     */
    private class BridgeChromeClient extends WebChromeClient {
        private final WebChromeClient client;

        BridgeChromeClient(WebChromeClient client) {
            this.client = client;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            // Only prompts starting with the queue marker are bridge traffic; all others go to the
            // host's client unchanged.
            if (message != null && message.startsWith(queueUrl)) {
                handleQueue(message.substring(queueUrl.length()));
                if (result != null) {
                    // Confirming with an empty string ends the page's prompt() call, and returning
                    // true keeps the WebView from showing a dialog.
                    result.confirm("");
                }
                return true;
            }
            return client.onJsPrompt(view, url, message, defaultValue, result);
        }

        /**
         * The overrides below forward to the wrapped client; WebChromeClient callbacks not
         * overridden here do not reach it and keep the default behaviour.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            client.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            client.onReceivedTitle(view, title);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return client.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return client.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return client.onConsoleMessage(consoleMessage);
        }

        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
            return client.onShowFileChooser(view, callback, params);
        }
    }

    /**
     * create() fails with SimpleJSBridgeException unless the WebView, protocol and JS method name
     * are all set.
     */
    public static class Builder {
        private final java.util.List<Object> interfaces = new java.util.ArrayList<>();
        private String protocol;
        private String queuePath;
        private String jsMethodName;
        private WebView webView;
        private boolean debug;
        private WebChromeClient webChromeClient;

        /**
         * Objects whose {@link JavaInterface4JS} methods the page may call.
         */
        public Builder addJavaInterface4JS(Object... targets) {
            // A null array is ignored; null entries are kept here and skipped by the constructor.
            if (targets != null) {
                java.util.Collections.addAll(interfaces, targets);
            }
            return this;
        }

        /**
         * The scheme and the path that mark the page's queued calls, e.g. "didiam" and
         * "__QUEUE_MESSAGE__/".
         */
        public Builder setProtocol(String protocol, String queuePath) {
            this.protocol = protocol;
            this.queuePath = queuePath;
            return this;
        }

        /**
         * The page's entry point that receives every message from Java.
         */
        public Builder setJSMethodName4Java(String jsMethodName) {
            this.jsMethodName = jsMethodName;
            return this;
        }

        public Builder setWebView(WebView webView) {
            this.webView = webView;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setWebChromeClient(WebChromeClient webChromeClient) {
            this.webChromeClient = webChromeClient;
            return this;
        }

        /**
         * Each call builds a new bridge and installs a new chrome client on the WebView, replacing
         * the one set before.
         */
        public SimpleJavaJsBridge create() {
            return new SimpleJavaJsBridge(this);
        }
    }
}
