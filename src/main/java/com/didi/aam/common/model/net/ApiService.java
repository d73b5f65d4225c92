/*
 * Declares the Retrofit HTTP calls the app makes, each returning an RxJava Observable that
 * performs the request when subscribed. Every method takes the full address through @Url, so
 * callers choose the endpoint and any base URL set on the Retrofit instance is overridden. JSON
 * replies map onto entity classes, while the two download calls hand back the raw ResponseBody for
 * the caller to write to disk.
 */
package com.didi.aam.common.model.net;

import com.didi.aam.common.model.entity.AppAllBusinessEntity;
import com.didi.aam.common.model.entity.AppConfigEntity;
import com.didi.aam.common.model.entity.CurBusinessInfoEntity;
import com.didi.aam.common.model.entity.LatestVersionAppEntity;
import com.didi.aam.common.model.entity.LatestVersionIndexAndroidBundleEntity;
import com.didi.aam.oil.model.entity.ReactBundleEntity;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

public interface ApiService {

    /**
     * Sends every map entry as a form field; the map supplies all parameters, so none are fixed
     * here.
     */
    @FormUrlEncoded
    @POST
    Observable<AppConfigEntity> getAppConfig(@Url String url,
                                          @FieldMap Map<String, String> params);


    /**
     * download app
     */
    @GET
    @Headers({
            "X-Requested-With:XMLHttpRequest",
            "HTTP_ACCEPT:application/json",
            "HTTP_X_REQUESTED_WITH:XMLHttpRequest"})
    Observable<ResponseBody> downloadApp(@Url String url);

    /**
     * Posts the ticket and version code as form fields and maps the reply onto a bundle entity.
     */
    @FormUrlEncoded
    @POST
    Observable<ReactBundleEntity> loginBy(@Url String url,
                                   @Field("ticket") String ticket,
                                   @Field("versionCode") int versionCode);


    /**
     * A POST with no body or parameters; only the URL selects what comes back.
     */
    @POST
    Observable<AppAllBusinessEntity> getAppBusinesses(@Url String url);

    /**
     * Sends the ticket, client type, oil-app flag and version code as form fields; the boolean
     * goes out in its text form.
     */
    @FormUrlEncoded
    @POST
    Observable<CurBusinessInfoEntity> getCurBusinessInfo(@Url String url,
                                                  @Field("ticket") String ticket,
                                                  @Field("client_type") int clientType,
                                                  @Field("isOilApp") boolean isOilApp,
                                                  @Field("versionCode") int versionCode);

    /**
     * Sends the version details as query parameters; encoded is set on versionCode, which as an
     * int needs no escaping either way.
     */
    @GET
    Observable<LatestVersionAppEntity> checkCurrentVersionIsLatest(@Url String url,
                                                                @Query(value = "versionCode", encoded = true) int versionCode,
                                                                @Query("versionName") String version,
                                                                @Query("appid") String appId,
                                                                @Query("channel") String channel,
                                                                @Query("object") int object);

    /**
     * The single value r is added to the given address as the query parameter r.
     */
    @GET
    Observable<LatestVersionIndexAndroidBundleEntity> checkCurrentIndexAndroidBundleIsLatest(@Url String url,
                                                                                          @Query("r") String r);


    /**
     * Returns the raw body so the caller can write it to a file; it sends the same three fixed
     * headers as the APK download.
     */
    @GET
    @Headers({
            "X-Requested-With:XMLHttpRequest",
            "HTTP_ACCEPT:application/json",
            "HTTP_X_REQUESTED_WITH:XMLHttpRequest"})
    Observable<ResponseBody> downloadIndexAndroidBundle(@Url String url);

}
