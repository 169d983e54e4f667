/*
 * Stores the guide flags, then opens the home list and finishes the guide so that pressing back
 * does not return to it.
 */
package com.obmevia.diary;

import android.content.Intent;
import android.view.View;

/** The last guide picture: remembers that this version's guide was seen and opens the home list. */
public class GuideEnterClickListener implements View.OnClickListener {
    private final GuideActivity activity;

    public GuideEnterClickListener(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // commit writes synchronously, so the flag and the version code are stored before the home
        // list starts.
        activity.prefs.edit().putString("first", "0").putInt("vscode", activity.versionCode).commit();
        activity.startActivity(new Intent(activity, FirstPageActivity.class));
        activity.finish();
    }
}
