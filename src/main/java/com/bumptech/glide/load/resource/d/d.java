package com.bumptech.glide.load.resource.d;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.i;

import java.io.OutputStream;

/**
 * An encoder for {@link a_2} objects that writes the bitmap resource with the bitmap encoder
 * if there is one, and the GIF resource with the GIF encoder otherwise.
 */
public class d implements com.bumptech.glide.load.e {
    private final com.bumptech.glide.load.e<Bitmap> a;
    private final com.bumptech.glide.load.e<com.bumptech.glide.load.resource.c.b> b;
    private String c;

    public d(com.bumptech.glide.load.e<Bitmap> bitmapEncoder,
             com.bumptech.glide.load.e<com.bumptech.glide.load.resource.c.b> gifEncoder) {
        this.a = bitmapEncoder;
        this.b = gifEncoder;
    }

    @Override
    public boolean encode(Object data, OutputStream os) {
        // Raw cast: data that is not an i throws ClassCastException here.
        return a((i) data, os);
    }

    public boolean a(i<a_2> data, OutputStream os) {
        final a_2 wrapped = data.b();
        final i<Bitmap> bitmapResource = wrapped.b();
        final boolean encoded;
        // The bitmap encoder wins whenever wrapped.b() is non-null. The GIF encoder sees only
        // wrappers where it is null.
        if (bitmapResource != null) {
            encoded = a.encode(bitmapResource, os);
        } else {// 否则编码GIF
            encoded = b.encode(wrapped.c(), os);
        }
        return encoded;
    }

    @Override
    public String getId() {
        if (c == null) {
            // Cached on first use: bitmap encoder id followed by GIF encoder id.
            c = a.getId() + b.getId();
        }
        return c;
    }
}
