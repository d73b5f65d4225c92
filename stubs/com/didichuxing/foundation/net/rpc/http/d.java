// Stand-in for the maker's foundation HTTP rpc call (scrambled name kept) and its callback a_2.
package com.didichuxing.foundation.net.rpc.http;

import com.didichuxing.foundation.rpc.Rpc;

public interface d extends Rpc<g, h> {

    interface a_2<Req, Resp> extends Rpc.Callback<Req, Resp> {
    }
}
