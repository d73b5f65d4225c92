/*
 * Declares an HTTP RPC service, and the foundation RPC framework supplies its implementation.
 * Every call goes through HttpHeaderInterceptor. The parameter map is written with FastJsonWriter,
 * and the response is parsed with FastJsonReader into the typed bean of the callback. Callbacks
 * are delivered on the main thread. POST methods send the map as a JSON body, and GET methods send
 * it as query parameters.
 */
package com.didi.aam.thanos.api;

import com.didi.aam.thanos.bean.BeanBindOilGunSave;
import com.didi.aam.thanos.bean.BeanMessageCountList;
import com.didi.aam.thanos.bean.BeanOilOrderList;
import com.didi.aam.thanos.bean.BeanThanos;
import com.didi.aam.thanos.json.FastJsonReader;
import com.didi.aam.thanos.json.FastJsonWriter;
import com.didi.aam.thanos.network.ApiCallback;
import com.didi.aam.thanos.network.HttpHeaderInterceptor;
import com.didichuxing.foundation.net.rpc.http.annotation.Get;
import com.didichuxing.foundation.net.rpc.http.annotation.Post;
import com.didichuxing.foundation.rpc.RpcService;
import com.didichuxing.foundation.rpc.annotation.BodyParameter;
import com.didichuxing.foundation.rpc.annotation.Deserialization;
import com.didichuxing.foundation.rpc.annotation.Interception;
import com.didichuxing.foundation.rpc.annotation.QueryParameter;
import com.didichuxing.foundation.rpc.annotation.Serialization;
import com.didichuxing.foundation.rpc.annotation.TargetThread;
import com.didichuxing.foundation.rpc.annotation.ThreadType;

import java.util.Map;

/**
 * This interceptor applies to every method declared in this interface.
 */
@Interception(value = HttpHeaderInterceptor.class)
public interface ThanosApi extends RpcService {

    /**
     * This is the generic POST: the response is kept as BeanThanos, whose data stays an untyped
     * Object.
     */
    @Post(contentType = "application/json")
    @Deserialization(value = FastJsonReader.class)
    @Serialization(value = FastJsonWriter.class)
    void postThanos(@BodyParameter(value = "") Map<String, Object> map,
                    @TargetThread(value = ThreadType.MAIN) ApiCallback<BeanThanos> callback);

    /**
     * This is the generic GET: each map entry becomes a query parameter, and the result is again
     * an untyped BeanThanos.
     */
    @Get
    @Deserialization(value = FastJsonReader.class)
    @Serialization(value = FastJsonWriter.class)
    void getThanos(@QueryParameter(value = "") Map<String, Object> map,
                   @TargetThread(value = ThreadType.MAIN) ApiCallback<BeanThanos> callback);

    /**
     * The result's data.saved flag carries the outcome of the save.
     */
    @Post(contentType = "application/json")
    @Deserialization(value = FastJsonReader.class)
    @Serialization(value = FastJsonWriter.class)
    void bindOilGunSave(@BodyParameter(value = "") Map<String, Object> map,
                        @TargetThread(value = ThreadType.MAIN) ApiCallback<BeanBindOilGunSave> callback);

    /**
     * The map is sent as query parameters, and the reply is parsed into the nested
     * BeanOilOrderList structure.
     */
    @Get
    @Deserialization(value = FastJsonReader.class)
    @Serialization(value = FastJsonWriter.class)
    void getOilOrderList(@QueryParameter(value = "") Map<String, Object> map,
                         @TargetThread(value = ThreadType.MAIN) ApiCallback<BeanOilOrderList> callback);

    /**
     * Although the name begins with "get", this method sends a JSON POST body.
     */
    @Post(contentType = "application/json")
    @Deserialization(value = FastJsonReader.class)
    @Serialization(value = FastJsonWriter.class)
    void getMessageCountList(@BodyParameter(value = "") Map<String, Object> map,
                            @TargetThread(value = ThreadType.MAIN) ApiCallback<BeanMessageCountList> callback);

}
