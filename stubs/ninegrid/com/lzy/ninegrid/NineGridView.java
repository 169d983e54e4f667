// Working replacement for the ninegridview library (com.lzy.ninegrid), written for this project; so far only the image loader registry the app sets at start, the grid itself comes later.
package com.lzy.ninegrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Grid of up to nine images. The app installs one process-wide {@link ImageLoader} at start
 * (QzApplication) that every grid uses to show its images.
 */
public class NineGridView extends ViewGroup {

    /** Loads images for every grid of the process. */
    public interface ImageLoader {
        /** Shows the image at url in imageView. */
        void onDisplayImage(Context context, ImageView imageView, String url);

        /** The cached bitmap for url, or null. */
        Bitmap getCacheImage(String url);
    }

    private static ImageLoader imageLoader;

    public NineGridView(Context context) {
        super(context);
    }

    public NineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setImageLoader(ImageLoader loader) {
        imageLoader = loader;
    }

    public static ImageLoader getImageLoader() {
        return imageLoader;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed by the grid layout added with the rest of the view.
    }
}
