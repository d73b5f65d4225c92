// Stand-in for the maker's Apollo remote toggle SDK. Its toggle service can't be reached, so every
// toggle and experiment is off (unless a run or test turns it on with setToggle) and every parameter
// gives its default, as an unreachable service gives; the providers and listener the app hands in
// are kept, and the listener hears each lookup and the failed fetch.
package com.didichuxing.apollo.sdk;

import android.content.Context;

import com.didichuxing.apollo.sdk.log.ErrorRecord;
import com.didichuxing.apollo.sdk.log.LogListener;
import com.didichuxing.apollo.sdk.log.LogRecord;
import com.didichuxing.apollo.sdk.params.ParamsCollector;
import com.didichuxing.apollo.sdk.params.ParamsProvider;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class Apollo {

    private static Context context;
    private static String namespace;
    private static LogListener logListener;
    private static UserInfoProvider userInfoProvider;
    private static ParamsProvider paramsProvider;
    private static final Set<String> allowed = new HashSet<>();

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

    /** Serves the toggle name as on (or off again), as the toggle service would once it answers. */
    public static synchronized void setToggle(String name, boolean allow) {
        if (allow) {
            allowed.add(name);
        } else {
            allowed.remove(name);
        }
    }

    /** Never null: an unknown or unfetched toggle is an off toggle. */
    public static IToggle getToggle(String name) {
        LogListener listener;
        boolean allow;
        synchronized (Apollo.class) {
            listener = logListener;
            allow = allowed.contains(name);
        }
        IToggle toggle = new Toggle(name, allow);
        if (listener != null) {
            LogRecord record = new LogRecord();
            record.put("toggle", String.valueOf(name));
            record.put("allow", String.valueOf(toggle.allow()));
            listener.onLog(record);
        }
        return toggle;
    }

    private static final class Toggle implements IToggle {
        private final ApolloExperiment experiment;

        Toggle(String name, boolean allow) {
            experiment = new ApolloExperiment(name, allow, Collections.<String, Object>emptyMap());
        }

        @Override
        public boolean allow() {
            return experiment.isAllowed();
        }

        @Override
        public ApolloExperiment getExperiment() {
            return experiment;
        }
    }
}
