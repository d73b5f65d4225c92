/*
 * Implements the Thanos image-loader adapter with Glide. setImage posts its work to the view's
 * message queue, so it runs on the UI thread after any pending layout. Before choosing a load, it
 * works through a chain of guards: missing layout params, an empty URL, a non-positive layout size
 * and a destroyed host activity. Local file URLs are loaded with both the memory cache and the
 * disk cache turned off.
 */
package com.didi.aam.thanos;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.didi.thanos.weex.AbsThanosActivity;
import com.didi.thanos.weex.extend.adapter.IThanosImgLoaderAdapter;
import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;

public class GlideImgLoaderAdapter implements IThanosImgLoaderAdapter {
    @Override
    public void setImage(final String url, final ImageView imageView, WXImageQuality quality, WXImageStrategy strategy) {
        imageView.post(new Runnable() {
            @Override
            public void run() {
                if (imageView == null || imageView.getLayoutParams() == null){
                    return;
                }
                // A null or empty URL clears any earlier bitmap, so a recycled view does not keep
                // showing an old image.
                if (TextUtils.isEmpty(url)) {
                    imageView.setImageBitmap(null);
                    return;
                }

                // 容错处理
                String netUrl = url;
                if (url.startsWith("//")) {
                    netUrl = "http:" + url;
                }

                // A width or height of MATCH_PARENT (-1) or WRAP_CONTENT (-2) also counts as
                // non-positive here, so such views get no image at all.
                if (imageView.getLayoutParams().width <= 0 || imageView.getLayoutParams().height <= 0) {
                    return;
                }
                Context context = imageView.getContext();
                // The load is skipped while the hosting Thanos activity reports that it is
                // destroyed, because Glide refuses to start a load for a destroyed activity.
                if (context instanceof AbsThanosActivity) {
                    AbsThanosActivity holderActivity = (AbsThanosActivity) context;
                    if (holderActivity.isDestory()) {
                        return;
                    }
                }
                if (url.startsWith("file://")){
                    Glide.with(context).load(netUrl).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
                }else {
                    Glide.with(context).load(netUrl)
                            .into(imageView);
                }
            }
        });
    }
}
