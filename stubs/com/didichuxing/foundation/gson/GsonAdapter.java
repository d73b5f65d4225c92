// Stand-in for the maker's foundation Gson adapter: the JSON codec the rpc client uses when a service
// method names no serializer or deserializer of its own.
package com.didichuxing.foundation.gson;

import com.didichuxing.foundation.codec.Streams;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

public class GsonAdapter {
    private final Gson gson = new Gson();

    public String toJson(Object value) {
        return gson.toJson(value);
    }

    public InputStream serialize(Object value) {
        return new ByteArrayInputStream(toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    /** A String type gets the reply text as it is. */
    public Object deserialize(InputStream in, Type type) throws IOException {
        String text = Streams.readString(new InputStreamReader(in, StandardCharsets.UTF_8));
        if (type == String.class) {
            return text;
        }
        try {
            return gson.fromJson(text, type);
        } catch (JsonParseException e) {
            throw new IOException(e);
        }
    }

    public Gson getGson() {
        return gson;
    }
}
