/*
 * Adds the same five entries to every outgoing HTTP RPC: the login token under "ticket", the app
 * version name and code, a fixed app id, and the device id under "UUID". It takes a builder from
 * the incoming chain, sets the entries, builds the result and passes it on through the chain.
 */
package com.didi.aam.thanos.network;

import com.didi.aam.App;
import com.didi.aam.common.log.DeviceInfo;
import com.didi.aam.common.log.OilVoiceHelper;
import com.didichuxing.foundation.net.rpc.http.HttpRpcInterceptor;
import com.didichuxing.foundation.net.rpc.http.g;
import com.didichuxing.foundation.net.rpc.http.h;
import com.didichuxing.foundation.rpc.f;
import com.didichuxing.foundation.rpc.i;

import java.io.IOException;

public class HttpHeaderInterceptor implements HttpRpcInterceptor {

    @Override
    public i b(f.a_2<g, h> chain) throws IOException {
        return addCommonHeaders(chain);
    }

    public h addCommonHeaders(f.a_2<g, h> chain) throws IOException {
        g.a_2 builder = chain.b().i();
        App app = App.getInstance();
        DeviceInfo deviceInfo = app.getDeviceInfo();
        builder
                .b("ticket", OilVoiceHelper.getLoginToken())
                .b("versionName", deviceInfo.getVersionName(app.getContext()))
                .b("versionCode", deviceInfo.getVersionCode(app.getContext()) + "")
                .b("appId", deviceInfo.getFixedCode())
                .b("UUID", deviceInfo.getDeviceId(app.getContext()));
        return chain.a(builder.a());
    }
}
