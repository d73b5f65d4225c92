// Stand-in for the maker's foundation stream helpers.
package com.didichuxing.foundation.codec;

import java.io.IOException;
import java.io.Reader;

public final class Streams {

    private Streams() {
    }

    public static String readString(Reader reader) throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[4096];
        int n;
        while ((n = reader.read(buf)) != -1) {
            sb.append(buf, 0, n);
        }
        return sb.toString();
    }
}
