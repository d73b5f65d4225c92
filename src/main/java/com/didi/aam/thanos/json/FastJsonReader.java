/*
 * Deserializer used by the RPC layer. It reads the whole response stream into a string and has
 * fastjson parse it into the type given at construction. Parse errors come back as IOException, so
 * callers handle them the same way as network read failures.
 */
package com.didi.aam.thanos.json;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.parser.Feature;
import com.didichuxing.foundation.codec.AbstractDeserializer;
import com.didichuxing.foundation.codec.Streams;
import com.didichuxing.foundation.gson.GsonAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

public class FastJsonReader<T> extends AbstractDeserializer<T> {
    private final GsonAdapter gsonAdapter = new GsonAdapter();

    protected FastJsonReader() {

    }

    /**
     * The Type given here is the target that getType returns when deserialize parses the response.
     */
    public FastJsonReader(Type type) {
        super(type);
    }

    @Override
    public T deserialize(InputStream in) throws IOException {
        try {
            // InputStreamReader uses the platform default charset, which is UTF-8 on Android.
            String json = Streams.readString(new InputStreamReader(in));
            // SupportArrayToBean also lets a JSON array fill a bean's fields in the order they are
            // declared.
            return com.alibaba.fastjson.JSON.parseObject(json, getType(), Feature.SupportArrayToBean);
        } catch (JSONException e) {
            // The original JSONException is kept as the cause of the IOException.
            throw new IOException(e);
        }
    }
}
