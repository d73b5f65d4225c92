package com.bumptech.glide.load.resource.d;

import android.graphics.Bitmap;

import com.bumptech.glide.load.model.ImageVideoWrapper;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapper;

import java.io.File;
import java.io.InputStream;

public class g implements com.bumptech.glide.provider.DataLoadProvider<ImageVideoWrapper, GifBitmapWrapper> {
    private final com.bumptech.glide.load.ResourceDecoder<File, GifBitmapWrapper> a;
    private final com.bumptech.glide.load.ResourceDecoder<ImageVideoWrapper, GifBitmapWrapper> b;
    private final com.bumptech.glide.load.ResourceEncoder<GifBitmapWrapper> c;
    private final com.bumptech.glide.load.Encoder<ImageVideoWrapper> d;

    public g(com.bumptech.glide.provider.DataLoadProvider<ImageVideoWrapper, Bitmap> bitmapProvider,
             com.bumptech.glide.provider.DataLoadProvider<InputStream, com.bumptech.glide.load.resource.gif.GifDrawable> gifProvider,
             com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool bitmapPool) {
        // A single decoder instance backs both entry points. getSourceDecoder() returns it directly, and getCacheDecoder()
        // returns a File decoder built around it.
        final c decoder = new c(bitmapProvider.getSourceDecoder(), gifProvider.getSourceDecoder(), bitmapPool);
        a = new com.bumptech.glide.load.resource.file.FileToStreamDecoder<>(
                new com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapperStreamResourceDecoder(decoder));
        b = decoder;
        // Pairs the bitmap provider's encoder with the GIF provider's, in that order.
        c = new d(bitmapProvider.getEncoder(), gifProvider.getEncoder());
        // The source encoder comes from the bitmap provider alone.
        d = bitmapProvider.getSourceEncoder();
    }

    @Override
    public com.bumptech.glide.load.ResourceDecoder<File, GifBitmapWrapper> getCacheDecoder() {
        return a;
    }

    @Override
    public com.bumptech.glide.load.ResourceDecoder<ImageVideoWrapper, GifBitmapWrapper> getSourceDecoder() {
        return b;
    }

    @Override
    public com.bumptech.glide.load.Encoder<ImageVideoWrapper> getSourceEncoder() {
        return d;
    }

    @Override
    public com.bumptech.glide.load.ResourceEncoder<GifBitmapWrapper> getEncoder() {
        return c;
    }
}
