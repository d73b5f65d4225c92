// Stand-in for the maker's foundation RpcService: interfaces extending it are served by proxies that
// k.a(Class, baseUrl) makes from their annotations.
package com.didichuxing.foundation.rpc;

public interface RpcService extends j {

    interface Callback<T> extends j.a_2<T> {
    }
}
