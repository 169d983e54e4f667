/*
 * Builds its single ImageView in code rather than from a layout.
 */
package com.obmevia.photo.manhua4panel;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

/** Shows the picture file given as "imgPath"; back returns to the editor, which removes the file. */
public class PreviewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(this);
        image.setBackgroundColor(Color.BLACK);
        // decodeFile returns null for a missing or unreadable file, which leaves just the black
        // background.
        image.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("imgPath")));
        setContentView(image);
    }
}
