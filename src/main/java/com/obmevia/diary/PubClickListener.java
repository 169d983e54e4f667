/*
 * Toasts the publisher's name for the first detail page. The task must be non-null when clicked,
 * because getPubname is called on it directly.
 */
package com.obmevia.diary;

import android.view.View;
import android.widget.Toast;

/** The publisher row: names who published the task. */
public class PubClickListener implements View.OnClickListener {
    private final DetailPageActivity activity;

    public PubClickListener(DetailPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Toast.makeText(activity, "发布者：" + activity.task.getPubname(), Toast.LENGTH_SHORT).show();
    }
}
