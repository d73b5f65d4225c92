// Stand-in for the maker's foundation RpcClient: a client of requests and replies; its Callback is
// the root of the callbacks that service methods take.
package com.didichuxing.foundation.rpc;

import java.io.IOException;

public interface RpcClient {

    interface Callback<T> {

        void onSuccess(T result);

        void onFailure(IOException e);
    }
}
