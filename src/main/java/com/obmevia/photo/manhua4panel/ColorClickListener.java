/*
 * Reads and writes the colour of tv_text1 on Manhua1PicActivity on each click.
 */
package com.obmevia.photo.manhua4panel;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.obmevia.diary.R;

/** The "颜色" tool: switches the panel's text between black and white. */
public class ColorClickListener implements View.OnClickListener {
    private final Manhua1PicActivity activity;

    public ColorClickListener(Manhua1PicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        TextView text = (TextView) activity.findViewById(R.id.tv_text1);
        // Only black turns white. Any other colour, such as white or a template's own text colour,
        // turns black.
        text.setTextColor(text.getCurrentTextColor() == Color.BLACK ? Color.WHITE : Color.BLACK);
    }
}
