// Working replacement for the ninegridview library (com.lzy.ninegrid), written for this project: a grid whose tap opens the picture viewer.
package com.lzy.ninegrid.preview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.NineGridViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A tap opens {@link ImagePreviewActivity} on all the grid's pictures at the tapped one, each
 * picture carrying the window bounds of the view that shows it (pictures past the shown ones
 * take the last shown view's).
 */
public class NineGridViewClickAdapter extends NineGridViewAdapter {
    public NineGridViewClickAdapter(Context context, List<ImageInfo> imageInfo) {
        super(context, imageInfo);
    }

    @Override
    protected void onImageItemClick(Context context, NineGridView nineGridView, int index, List<ImageInfo> imageInfo) {
        for (int i = 0; i < imageInfo.size(); i++) {
            View view = nineGridView.getChildAt(Math.min(i, nineGridView.getChildCount() - 1));
            int[] at = new int[2];
            view.getLocationInWindow(at);
            ImageInfo info = imageInfo.get(i);
            info.imageViewX = at[0];
            info.imageViewY = at[1];
            info.imageViewWidth = view.getWidth();
            info.imageViewHeight = view.getHeight();
        }
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        intent.putExtra(ImagePreviewActivity.IMAGE_INFO, new ArrayList<ImageInfo>(imageInfo));
        intent.putExtra(ImagePreviewActivity.CURRENT_ITEM, index);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }
}
