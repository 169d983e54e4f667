/*
 * Looks up tv_text1 on each click and passes it to Manhua1PicActivity.editText, the same path
 * TextClickListener takes with a view it keeps.
 */
package com.obmevia.photo.manhua4panel;

import android.view.View;
import android.widget.TextView;

import com.obmevia.diary.R;

/** The "文字" tool: edits the panel's text. */
public class OverlayClickListener implements View.OnClickListener {
    private final Manhua1PicActivity activity;

    public OverlayClickListener(Manhua1PicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Manhua1PicActivity.editText(activity, (TextView) activity.findViewById(R.id.tv_text1));
    }
}
