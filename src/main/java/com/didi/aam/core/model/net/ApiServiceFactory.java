/*
 * Builds Retrofit API service objects over one shared OkHttpClient and caches them by interface
 * class. The constructor only prepares the OkHttp factory. init must run before getOkHttpClient or
 * getApiService, which otherwise throw a RuntimeException. init adds the given interceptors, takes
 * the client and wraps it in a RetrofitFactory that later lookups reuse.
 */
package com.didi.aam.core.model.net;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * Api服务构造工厂(包含缓存)
 */
public class ApiServiceFactory {

    private OKHttpFactory mOKHttpFactory;
    private RetrofitFactory mRetrofitFactory;
    /**
     * Keyed by the fully qualified interface name. An entry is created on the first request for
     * that class and returned unchanged on every later call.
     */
    private Map<String, Object> mApiServices = new HashMap<>(1);
    private OkHttpClient mOkHttpClient;

    public ApiServiceFactory(Context context) {
        this.mOKHttpFactory = new OKHttpFactory(context);
    }

    public void init(Interceptor... interceptors){
        mOKHttpFactory.addInterceptor(interceptors);
        mOkHttpClient = mOKHttpFactory.getOkHttpClient();
        mRetrofitFactory = new RetrofitFactory(mOkHttpClient);
    }

    public OkHttpClient getOkHttpClient() {
        if(mRetrofitFactory == null) throw new RuntimeException("必须调用ApiFactory的init方法进行初始化");
        return mOkHttpClient;
    }

    public <S> S getApiService(@NonNull Class<S> serviceClass) {
        if(serviceClass == null) return null;
        if(mRetrofitFactory == null) throw new RuntimeException("必须调用ApiFactory的init方法进行初始化");
        String svcName = serviceClass.getName();
        if(mApiServices.containsKey(svcName)){
            return (S)mApiServices.get(svcName);
        }else{
            S svc = mRetrofitFactory.createService(serviceClass);
            mApiServices.put(svcName,svc);
            return svc;
        }
    }
}
