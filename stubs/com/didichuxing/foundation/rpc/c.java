// Stand-in for the maker's foundation rpc client (scrambled name kept): d() gives a builder of a like
// client, a(request) a call.
package com.didichuxing.foundation.rpc;

public interface c<Req, Resp> extends RpcClient {

    a_2<Req, Resp> d();

    Rpc<Req, Resp> a(Req request);

    interface a_2<Req, Resp> {

        a_2<Req, Resp> addInterceptor(f<Req, Resp> interceptor);

        c<Req, Resp> b();
    }
}
