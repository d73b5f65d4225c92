/*
 * Turns raw RPC results into two subclass hooks: onReqSuccess for a bean whose success flag is
 * set, and onReqFailure with a code and message for everything else. Each non-null bean first
 * passes through SessionChecker. Exceptions thrown by either hook are caught and printed rather
 * than propagated.
 */
package com.didi.aam.thanos.network;

import com.didi.aam.thanos.bean.BaseBean;
import com.didichuxing.foundation.rpc.j;

import java.io.IOException;

public abstract class ApiCallback<T extends BaseBean> implements j.a_2<T> {

    /**
     * Local codes passed to onReqFailure when there is no server status: -1000 for a null bean,
     * -1001 for an IOException.
     */
    private static final int NULL_RESPONSE = -1000;
    private static final int NET_ERROR = -1001;

    @Override
    public void onSuccess(T bean) {
        try {
            if (bean == null) {
                onReqFailure(NULL_RESPONSE, "response is null");
                return;
            }

            SessionChecker.handleStatus(bean);
            if (bean.success) {
                bean.isApiSuccess = true;
                onReqSuccess(bean);
            } else {
                bean.isApiSuccess = false;
                onReqFailure(bean.status, bean.msg);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(IOException e) {
        try {
            onReqFailure(NET_ERROR, e != null ? e.getMessage() : "");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public abstract void onReqSuccess(T bean);

    public abstract void onReqFailure(int code, String msg);
}
