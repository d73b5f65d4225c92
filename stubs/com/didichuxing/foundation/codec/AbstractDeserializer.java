// Stand-in for the maker's foundation codec deserializer base: reads a reply stream into a value of
// the type given at construction (or of the subclass's type argument).
package com.didichuxing.foundation.codec;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class AbstractDeserializer<T> {
    private final Type type;

    protected AbstractDeserializer() {
        Type superType = getClass().getGenericSuperclass();
        type = superType instanceof ParameterizedType
                ? ((ParameterizedType) superType).getActualTypeArguments()[0] : Object.class;
    }

    protected AbstractDeserializer(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public abstract T deserialize(InputStream in) throws IOException;
}
