/*
 * Wraps one Retrofit built around a given OkHttpClient and hands out service implementations from
 * it. The Retrofit takes its base URL from NetUrlUtil when constructed. It uses an RxJava call
 * adapter so service methods can return Observables, and Gson to convert bodies.
 */
package com.didi.aam.core.model.net;

import com.didi.aam.common.model.net.NetUrlUtil;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitFactory {

    private Retrofit mRetrofit;

    /**
     * Package-private, so instances can only be made from this package, as ApiServiceFactory.init
     * does.
     */
    RetrofitFactory(OkHttpClient okHttpClient) {
        super();
        mRetrofit = createRetrofit(okHttpClient);
    }

    private Retrofit createRetrofit(OkHttpClient okHttpClient) {

        return new Retrofit.Builder()
                .baseUrl(NetUrlUtil.getBaseURL())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
    }

    /**
     * 没有token
     */
    public <S> S createService(Class<S> serviceClass) {
        return createService(serviceClass, null);
    }

    /**
     * token 未被使用
     */
    public <S> S createService(Class<S> serviceClass, String token) {
        return mRetrofit.create(serviceClass);
    }
}
