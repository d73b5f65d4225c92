// Stand-in for the maker's foundation rpc interceptor (scrambled name kept): b(chain) sees the request
// through chain.b(), hands a request on with chain.a(request) and returns the reply.
package com.didichuxing.foundation.rpc;

import java.io.IOException;

public interface f<Req, Resp> {

    i b(a_2<Req, Resp> chain) throws IOException;

    interface a_2<Req, Resp> {

        Req b();

        Resp a(Req request) throws IOException;
    }
}
