// Stand-in for the maker's foundation MIME type (scrambled name kept): parsed with OkHttp's MediaType.
package com.didichuxing.foundation.net;

import okhttp3.MediaType;

public final class c {
    private final MediaType mediaType;

    private c(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    /** Null when the text is no well-formed type/subtype. */
    public static c a(String text) {
        MediaType parsed = text == null ? null : MediaType.parse(text);
        return parsed == null ? null : new c(parsed);
    }

    public MediaType toMediaType() {
        return mediaType;
    }

    @Override
    public String toString() {
        return mediaType.toString();
    }
}
