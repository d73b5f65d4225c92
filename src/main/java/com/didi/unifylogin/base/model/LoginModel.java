/*
 * Builds the login API once and reuses it, building a new one only when the host taken from the
 * config's environment changes.
 */
package com.didi.unifylogin.base.model;

import android.content.Context;

import com.didi.unifylogin.api.LoginConfig;
import com.didi.unifylogin.base.api.ConfigHolder;
import com.didi.unifylogin.base.net.LoginEnvironment;
import com.didi.unifylogin.base.net.LoginNet;
import com.didichuxing.foundation.rpc.k;

/**
 * Gives the login API of the environment the config names (release when none is configured).
 */
public final class LoginModel {
    /**
     * net and netHost form one cached pair: net was built for netHost, and both are replaced
     * together under the class lock.
     */
    private static LoginNet net;
    private static String netHost;

    private LoginModel() {
    }

    public static synchronized LoginNet getNet(Context context) {
        LoginConfig config = ConfigHolder.getConfig();
        String host = config == null ? LoginEnvironment.RELEASE.host : config.getEnvironment().host;
        // Comparing hosts means that a provider switching environment between calls gets a new net
        // on the next getNet.
        if (net == null || !host.equals(netHost)) {
            net = new k(context).a(LoginNet.class, host);
            netHost = host;
        }
        return net;
    }
}
