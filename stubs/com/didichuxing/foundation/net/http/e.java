// Stand-in for the maker's foundation HTTP entity (scrambled name kept): a request or reply body.
package com.didichuxing.foundation.net.http;

import com.didichuxing.foundation.net.c;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public interface e extends Closeable {

    InputStream getContent() throws IOException;

    c getContentType();

    @Override
    void close() throws IOException;
}
