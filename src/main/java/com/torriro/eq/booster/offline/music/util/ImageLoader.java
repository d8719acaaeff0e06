package com.torriro.eq.booster.offline.music.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.lang.ref.WeakReference;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;
import jp.wasabeef.glide.transformations.a_2;
import jp.wasabeef.glide.transformations.b;

/**
 * Each method starts a Glide request tied to ctx and loads imageUrl into imageView.
 */
public final class ImageLoader {
    public static final void loadImage(Context ctx,
                                       ImageView imageView,
                                       String imageUrl,
                                       int errorImage) {
        ImageView target = (new WeakReference<ImageView>(imageView)).get();
        Glide.b(ctx).a(imageUrl).d().a(false)
                .a(DiskCacheStrategy.RESULT).a().a(errorImage).a(target);
    }

    public static final void loadRoundedImage(Context ctx,
                                              ImageView imageView,
                                              String imageUrl,
                                              int errorImage) {
        ImageView target = (new WeakReference<ImageView>(imageView)).get();
        // The rounded-corners transformation gets corner radius 10 and margin 0, both in pixels,
        // so the corners do not scale with screen density.
        Glide.b(ctx).a(imageUrl).a(false)
                .a(DiskCacheStrategy.RESULT).a().d().a(errorImage)
                .a(new RoundedCornersTransformation(ctx, 10, 0))
                .a(target);
    }

    public static final void loadCircleImage(Context ctx,
                                             ImageView imageView,
                                             String imageUrl,
                                             int errorImage) {
        ImageView target = (new WeakReference<ImageView>(imageView)).get();
        Glide.b(ctx).a(imageUrl).a(false)
                .a(DiskCacheStrategy.RESULT).a().d().a(errorImage)
                .a(new b(ctx))
                .a(target);
    }

    /**
     * Unlike the other loaders, this one takes no error image.
     */
    public static final void loadBlurredImage(Context ctx,
                                              ImageView imageView,
                                              String imageUrl) {
        ImageView target = (new WeakReference<ImageView>(imageView)).get();
        Glide.b(ctx).a(imageUrl).d().a().a(true)
                .a(DiskCacheStrategy.RESULT).a(new a_2(ctx, 25))
                .a(target);
    }
}
