// Working replacement for the banner 1.x library (com.youth.banner), written for this project: how a slide shows its image.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/** Makes the view of a slide and shows one entry of the banner's images in it. */
public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);

    public ImageView createImageView(Context context) {
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return view;
    }
}
