// Working replacement for the ninegridview library (com.lzy.ninegrid), written for this project: the grid of up to nine pictures.
package com.lzy.ninegrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Grid of up to nine images. The app installs one process-wide {@link ImageLoader} at start
 * (QzApplication) that every grid uses to show its images. The adapter's list gives the pictures
 * (thumbnails shown, at most the max size; none: the grid is GONE); one picture is shown at the
 * single image size (at most the width) and ratio, more in rows of three (four as two by two);
 * a tap reports the picture's index to the adapter.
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

    private int singleImageSize;
    private float singleImageRatio = 1f;
    private int maxSize = 9;
    private final int spacing;
    private int columns;
    private int rows;
    private int cellWidth;
    private int cellHeight;
    private NineGridViewAdapter adapter;

    public NineGridView(Context context) {
        this(context, null);
    }

    public NineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        spacing = (int) (3 * density);
        singleImageSize = (int) (250 * density);
    }

    public static void setImageLoader(ImageLoader loader) {
        imageLoader = loader;
    }

    public static ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setSingleImageSize(int size) {
        singleImageSize = size;
    }

    public void setSingleImageRatio(float ratio) {
        singleImageRatio = ratio;
    }

    public void setMaxSize(int size) {
        maxSize = size;
    }

    public void setAdapter(NineGridViewAdapter gridAdapter) {
        adapter = gridAdapter;
        removeAllViews();
        List<ImageInfo> list = gridAdapter.getImageInfo();
        // Pictures past maxSize are simply left out here; the library's grid instead lays a "+N"
        // count of the rest over its last cell.
        int count = list == null ? 0 : Math.min(list.size(), maxSize);
        setVisibility(count == 0 ? GONE : VISIBLE);
        columns = count == 4 ? 2 : Math.min(count, 3);
        rows = count == 0 ? 0 : (count + columns - 1) / columns;
        for (int i = 0; i < count; i++) {
            final int index = i;
            ImageView image = gridAdapter.generateImageView(getContext());
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.onImageItemClick(getContext(), NineGridView.this, index, adapter.getImageInfo());
                }
            });
            addView(image);
            if (imageLoader != null) {
                imageLoader.onDisplayImage(getContext(), image, list.get(i).getThumbnailUrl());
            }
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int height = 0;
        if (rows > 0 && width > 0) {
            if (getChildCount() == 1) {
                cellWidth = Math.min(singleImageSize, width);
                cellHeight = (int) (cellWidth / singleImageRatio);
            } else {
                cellWidth = cellHeight = (width - spacing * 2) / 3;
            }
            width = cellWidth * columns + spacing * (columns - 1);
            height = cellHeight * rows + spacing * (rows - 1);
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
            }
        }
        setMeasuredDimension(width + getPaddingLeft() + getPaddingRight(), height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            int left = getPaddingLeft() + (cellWidth + spacing) * (i % columns);
            int top = getPaddingTop() + (cellHeight + spacing) * (i / columns);
            getChildAt(i).layout(left, top, left + cellWidth, top + cellHeight);
        }
    }
}
