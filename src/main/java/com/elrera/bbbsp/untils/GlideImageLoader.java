/*
 * Gives the banner a Glide loader that center-crops each image into its view and shows the same
 * drawable resource while loading and when loading fails.
 */
package com.elrera.bbbsp.untils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.youth.banner.loader.ImageLoader;

/**
 * Loads the banner's images with Glide, showing the given drawable while loading and on error.
 */
public class GlideImageLoader extends ImageLoader {

    /**
     * A drawable resource id that is set once in the constructor and used for both placeholder and
     * error.
     */
    private int placeholder;

    public GlideImageLoader(int placeholder) {
        this.placeholder = placeholder;
    }

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(placeholder)
                .error(placeholder);
        // path is passed to Glide as it is, so any model Glide can load will work.
        Glide.with(context).load(path).apply(options).into(imageView);
    }
}
