/*
 * Retrofit declaration of one form-encoded POST whose URL is passed on each call through @Url,
 * with each map entry sent as a form field. The reply is parsed into a MatchRecordEntity and
 * delivered as an RxJava Observable.
 */
package com.didi.aam.oil.model.net;

import com.didi.aam.oil.model.entity.MatchRecordEntity;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

import rx.Observable;

public interface OilApiService {

    @FormUrlEncoded
    @POST
    Observable<MatchRecordEntity> matchRecord(@Url String url,
                                                  @FieldMap Map<String, String> fields);

}
