package com.bumptech.glide.load.resource.d;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapper;

import java.io.OutputStream;

/**
 * An encoder for {@link GifBitmapWrapper} objects that writes the bitmap resource with the bitmap encoder
 * if there is one, and the GIF resource with the GIF encoder otherwise.
 */
public class d implements com.bumptech.glide.load.ResourceEncoder {
    private final com.bumptech.glide.load.ResourceEncoder<Bitmap> bitmapEncoder;
    private final com.bumptech.glide.load.ResourceEncoder<com.bumptech.glide.load.resource.gif.GifDrawable> gifEncoder;
    private String id;

    public d(com.bumptech.glide.load.ResourceEncoder<Bitmap> bitmapEncoder,
             com.bumptech.glide.load.ResourceEncoder<com.bumptech.glide.load.resource.gif.GifDrawable> gifEncoder) {
        this.bitmapEncoder = bitmapEncoder;
        this.gifEncoder = gifEncoder;
    }

    @Override
    public boolean encode(Object data, OutputStream os) {
        // Raw cast: data that is not a Resource throws ClassCastException here.
        return encode((Resource) data, os);
    }

    public boolean encode(Resource<GifBitmapWrapper> data, OutputStream os) {
        final GifBitmapWrapper wrapped = data.get();
        final Resource<Bitmap> bitmapResource = wrapped.getBitmapResource();
        final boolean encoded;
        // The bitmap encoder wins whenever wrapped.getBitmapResource() is non-null. The GIF encoder sees only
        // wrappers where it is null.
        if (bitmapResource != null) {
            encoded = bitmapEncoder.encode(bitmapResource, os);
        } else {// 否则编码GIF
            encoded = gifEncoder.encode(wrapped.getGifResource(), os);
        }
        return encoded;
    }

    @Override
    public String getId() {
        if (id == null) {
            // Cached on first use: bitmap encoder id followed by GIF encoder id.
            id = bitmapEncoder.getId() + gifEncoder.getId();
        }
        return id;
    }
}
