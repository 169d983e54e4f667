/*
 * Opens ChoiceImageActivity with the editor's template names as "emojiList".
 */
package com.obmevia.photo.manhua4panel;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

/** The "模板" tool: the template chooser, whose choice comes back with request code 1. */
public class ImageClickListener implements View.OnClickListener {
    private final Manhua1PicActivity activity;

    public ImageClickListener(Manhua1PicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ChoiceImageActivity.class);
        // Copies emojiNames into a new ArrayList, which putStringArrayListExtra requires.
        intent.putStringArrayListExtra("emojiList", new ArrayList<String>(activity.emojiNames));
        // The request code must stay 1 to match where the editor reads the choice.
        activity.startActivityForResult(intent, 1);
    }
}
