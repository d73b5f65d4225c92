// Stand-in for the maker's Apollo remote toggle SDK. Its toggle service can't be reached, so every
// toggle and experiment is off and every parameter gives its default, as an unreachable service
// gives; the providers and listener the app hands in are kept, and the listener hears each lookup
// and the failed fetch.
package com.didichuxing.apollo.sdk;

import android.content.Context;

import com.didichuxing.apollo.sdk.log.ErrorRecord;
import com.didichuxing.apollo.sdk.log.LogListener;
import com.didichuxing.apollo.sdk.log.LogRecord;
import com.didichuxing.apollo.sdk.params.ParamsCollector;
import com.didichuxing.apollo.sdk.params.ParamsProvider;

import java.util.Collections;

public final class Apollo {

    private static Context context;
    private static String namespace;
    private static LogListener logListener;
    private static UserInfoProvider userInfoProvider;
    private static ParamsProvider paramsProvider;

    private Apollo() {
    }

    public static synchronized void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static synchronized void setNamespace(String ns) {
        namespace = ns;
    }

    public static synchronized void setLogListener(LogListener listener) {
        logListener = listener;
    }

    public static synchronized void setUserInfoProvider(UserInfoProvider provider) {
        userInfoProvider = provider;
    }

    public static synchronized void setParamsProvider(ParamsProvider provider) {
        paramsProvider = provider;
    }

    /**
     * Enabling starts a fetch of the namespace's toggles. The request is built from the kept
     * providers; with no service it fails at once, and the listener hears the error.
     */
    public static void setEnabled(boolean enable) {
        if (!enable) {
            return;
        }
        LogListener listener;
        UserInfoProvider userInfo;
        ParamsProvider params;
        ParamsCollector request = new ParamsCollector();
        synchronized (Apollo.class) {
            listener = logListener;
            userInfo = userInfoProvider;
            params = paramsProvider;
            request.put("ns", namespace);
            request.put("pkg", context == null ? null : context.getPackageName());
        }
        if (userInfo != null) {
            request.put("uid", userInfo.getUid());
            request.put("phone", userInfo.getPhone());
        }
        if (params != null) {
            params.addParams(request);
        }
        if (listener != null) {
            listener.onError(new ErrorRecord("fetch_toggles",
                    "toggle service unreachable, request keys " + request.getParams().keySet()));
        }
    }

    /** Never null: an unknown or unfetched toggle is an off toggle. */
    public static IToggle getToggle(String name) {
        LogListener listener;
        synchronized (Apollo.class) {
            listener = logListener;
        }
        IToggle toggle = new OffToggle(name);
        if (listener != null) {
            LogRecord record = new LogRecord();
            record.put("toggle", String.valueOf(name));
            record.put("allow", String.valueOf(toggle.allow()));
            listener.onLog(record);
        }
        return toggle;
    }

    private static final class OffToggle implements IToggle {
        private final ApolloExperiment experiment;

        OffToggle(String name) {
            experiment = new ApolloExperiment(name, false, Collections.<String, Object>emptyMap());
        }

        @Override
        public boolean allow() {
            return false;
        }

        @Override
        public ApolloExperiment getExperiment() {
            return experiment;
        }
    }
}
