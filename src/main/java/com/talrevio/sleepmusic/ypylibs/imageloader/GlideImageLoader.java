/*
 * Loads an image from url into an ImageView with Glide, applying the given bitmap transformation
 * and showing the same drawable while loading and on failure.
 */
package com.talrevio.sleepmusic.ypylibs.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;

public class GlideImageLoader {
    public static void displayImage(Context context, ImageView imageView, String url,
                                    Transformation<Bitmap> transformation, int placeholderRes) {
        Glide.with(context).load(url).placeholder(placeholderRes).error(placeholderRes)
                .transform(transformation).into(imageView);
    }
}
