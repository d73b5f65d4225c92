// Stand-in for the maker's foundation rpc service type (scrambled name kept; RpcService extends it).
package com.didichuxing.foundation.rpc;

public interface j {

    interface a_2<T> extends RpcClient.Callback<T> {
    }
}
