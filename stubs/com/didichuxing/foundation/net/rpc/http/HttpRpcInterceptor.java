// Stand-in for the maker's foundation HTTP rpc interceptor: an interceptor of HTTP requests and replies.
package com.didichuxing.foundation.net.rpc.http;

import com.didichuxing.foundation.rpc.f;

public interface HttpRpcInterceptor extends f<g, h> {
}
