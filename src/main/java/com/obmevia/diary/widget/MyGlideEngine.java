/*
 * Gives Matisse Glide-based image loading. Each method builds RequestOptions that center-crop and
 * resize to the requested pixel size, then hands the Uri and options to Glide, which loads into
 * the given ImageView. Thumbnails carry the caller's placeholder and show the launcher icon on
 * error, while full images ask for high priority. The methods share no state, so they can be
 * called in any order.
 */
package com.obmevia.diary.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.obmevia.diary.R;
import com.zhihu.matisse.engine.ImageEngine;

public class MyGlideEngine implements ImageEngine {

    @Override
    public void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(placeholder)
                .error(R.mipmap.ic_launcher)
                .override(resize, resize);
        Glide.with(context)
                .asBitmap()
                .load(uri)
                .apply(options)
                .into(imageView);
    }

    /**
     * GIF thumbnails also go through asBitmap, so the grid shows a still frame; only loadGifImage
     * asks Glide for an animated GIF.
     */
    @Override
    public void loadGifThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(placeholder)
                .error(R.mipmap.ic_launcher)
                .override(resize, resize);
        Glide.with(context)
                .asBitmap()
                .load(uri)
                .apply(options)
                .into(imageView);
    }

    /**
     * Unlike the thumbnails, no placeholder or error image is set here. The override makes Glide
     * decode at resizeX by resizeY, for example 1080 by 1920, instead of at the source size.
     */
    @Override
    public void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .override(resizeX, resizeY)
                .priority(Priority.HIGH);
        Glide.with(context)
                .load(uri)
                .apply(options)
                .into(imageView);
    }

    /**
     * asGif decodes to an animated drawable, which supportAnimatedGif below relies on.
     */
    @Override
    public void loadGifImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .override(resizeX, resizeY)
                .priority(Priority.HIGH);
        Glide.with(context)
                .asGif()
                .load(uri)
                .apply(options)
                .into(imageView);
    }

    /**
     * Reports to Matisse that animated GIFs are supported, since loadGifImage plays them.
     */
    @Override
    public boolean supportAnimatedGif() {
        return true;
    }
}
