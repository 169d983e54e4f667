/*
 * Builds a new ImageView that shares the tapped view's drawable and shows it in a dialog;
 * adjustViewBounds keeps its aspect ratio. The clicked view must be an ImageView, or the cast
 * throws.
 */
package com.obmevia.diary;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

/** A commenter's avatar: shows it large. */
public class ImageClickListener implements View.OnClickListener {
    private final CommentListAvtivity activity;

    public ImageClickListener(CommentListAvtivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ImageView large = new ImageView(activity);
        large.setImageDrawable(((ImageView) v).getDrawable());
        large.setAdjustViewBounds(true);
        new AlertDialog.Builder(activity).setView(large).show();
    }
}
