// Stand-in for the maker's foundation rpc call: b() runs it and returns the reply, a(callback) runs it
// on a background thread and reports there.
package com.didichuxing.foundation.rpc;

import java.io.IOException;

public interface Rpc<Req, Resp> {

    Resp b() throws IOException;

    void a(Callback<Req, Resp> callback);

    interface Callback<Req, Resp> {

        void onSuccess(Resp response);

        void onFailure(Req request, IOException e);
    }
}
