/*
 * Holds one shared RPC client and creates API services from it. init must run before
 * createService, because client is null until then. Paths that do not start with "http" get the
 * gateway base prepended, while full http or https URLs pass through unchanged.
 */
package com.didi.aam.thanos.network;

import android.content.Context;

import com.didichuxing.foundation.rpc.j;
import com.didichuxing.foundation.rpc.k;

public class ServiceFactory {

    private static k client;

    public static void init(Context context) {
        client = new k(context.getApplicationContext());
        client.a("http");
    }

    public static <T extends j> T createService(Class<T> cls, String baseUrl) {
        if (!baseUrl.startsWith("http")) {
            baseUrl = "https://gateway.example/" + baseUrl;
        }
        return client.a(cls, baseUrl);
    }
}
