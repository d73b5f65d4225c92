package com.bumptech.glide.load.resource.d;

import android.graphics.Bitmap;

import com.bumptech.glide.load.model.ImageVideoWrapper;

import java.io.File;
import java.io.InputStream;

public class g implements com.bumptech.glide.d.b<ImageVideoWrapper, a_2> {
    private final com.bumptech.glide.load.d<File, a_2> a;
    private final com.bumptech.glide.load.d<ImageVideoWrapper, a_2> b;
    private final com.bumptech.glide.load.e<a_2> c;
    private final com.bumptech.glide.load.a_2<ImageVideoWrapper> d;

    public g(com.bumptech.glide.d.b<ImageVideoWrapper, Bitmap> bitmapProvider,
             com.bumptech.glide.d.b<InputStream, com.bumptech.glide.load.resource.c.b> gifProvider,
             com.bumptech.glide.load.engine.a.c bitmapPool) {
        // A single decoder instance backs both entry points. b() returns it directly, and a()
        // returns a File decoder built around it.
        final c decoder = new c(bitmapProvider.b(), gifProvider.b(), bitmapPool);
        a = new com.bumptech.glide.load.resource.b.c<>(new e(decoder));
        b = decoder;
        // Pairs the bitmap provider's encoder with the GIF provider's, in that order.
        c = new d(bitmapProvider.d(), gifProvider.d());
        // The source encoder comes from the bitmap provider alone.
        d = bitmapProvider.c();
    }

    @Override
    public com.bumptech.glide.load.d<File, a_2> a() {
        return a;
    }

    @Override
    public com.bumptech.glide.load.d<ImageVideoWrapper, a_2> b() {
        return b;
    }

    @Override
    public com.bumptech.glide.load.a_2<ImageVideoWrapper> c() {
        return d;
    }

    @Override
    public com.bumptech.glide.load.e<a_2> d() {
        return c;
    }
}
