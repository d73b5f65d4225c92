/*
 * Serializer for request bodies: fastjson turns any object into a JSON string, and that string is
 * returned as a byte stream.
 */
package com.didi.aam.thanos.json;

import com.didichuxing.foundation.codec.AbstractSerializer;
import com.didichuxing.foundation.gson.GsonAdapter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FastJsonWriter extends AbstractSerializer<Object> {

    private final GsonAdapter gsonAdapter = new GsonAdapter();

    @Override
    public InputStream serialize(Object obj) throws IOException {
        String json = com.alibaba.fastjson.JSON.toJSONString(obj);
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        return new ByteArrayInputStream(json.getBytes());
    }
}
