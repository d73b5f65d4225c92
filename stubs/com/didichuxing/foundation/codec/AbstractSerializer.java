// Stand-in for the maker's foundation codec serializer base: turns a value into a request body stream.
package com.didichuxing.foundation.codec;

import java.io.IOException;
import java.io.InputStream;

public abstract class AbstractSerializer<T> {

    public abstract InputStream serialize(T value) throws IOException;
}
