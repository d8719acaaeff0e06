/*
 * Loads an image URL into an ImageView through Glide in one of four styles: plain center-crop,
 * rounded corners, circle crop or blurred. Each call caches the transformed result on disk and
 * skips the fade animation. All but the blurred call fall back to the given drawable resource when
 * loading fails.
 */
package com.torriro.eq.booster.offline.music.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.lang.ref.WeakReference;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public final class ImageLoader {
    public static final void loadImage(Context ctx,
                                       ImageView imageView,
                                       String imageUrl,
                                       int errorImage) {
        ImageView target = (new WeakReference<ImageView>(imageView)).get();
        // skipMemoryCache(false) keeps the decoded result in Glide's memory cache; errorImage is
        // the drawable resource shown if loading fails.
        Glide.with(ctx).load(imageUrl).centerCrop().skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.RESULT).dontAnimate().error(errorImage).into(target);
    }

    public static final void loadRoundedImage(Context ctx,
                                              ImageView imageView,
                                              String imageUrl,
                                              int errorImage) {
        ImageView target = (new WeakReference<ImageView>(imageView)).get();
        // Corners are cut with a radius of 10 and a margin of 0, using bitmaps from the shared
        // pool, applied through bitmapTransform.
        Glide.with(ctx).load(imageUrl).skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.RESULT).dontAnimate().centerCrop().error(errorImage)
                .bitmapTransform(new RoundedCornersTransformation(Glide.get(ctx).getBitmapPool(), 10, 0))
                .into(target);
    }

    public static final void loadCircleImage(Context ctx,
                                             ImageView imageView,
                                             String imageUrl,
                                             int errorImage) {
        ImageView target = (new WeakReference<ImageView>(imageView)).get();
        // The circle crop reuses bitmaps from Glide's pool for this context.
        Glide.with(ctx).load(imageUrl).skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.RESULT).dontAnimate().centerCrop().error(errorImage)
                .bitmapTransform(new CropCircleTransformation(Glide.get(ctx).getBitmapPool()))
                .into(target);
    }

    public static final void loadBlurredImage(Context ctx,
                                              ImageView imageView,
                                              String imageUrl) {
        ImageView target = (new WeakReference<ImageView>(imageView)).get();
        // The blurred result, with a blur radius of 25, skips the memory cache unlike the other
        // three, so each load takes it from the disk cache or the source.
        Glide.with(ctx).load(imageUrl).centerCrop().dontAnimate().skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.RESULT).bitmapTransform(new BlurTransformation(ctx, Glide.get(ctx).getBitmapPool(), 25))
                .into(target);
    }
}
