/*
 * Only finishes TuyaActivity. Nothing is saved here.
 */
package com.obmevia.photo.tuya;

import android.view.View;

/** The doodle screen's back button. */
public class BackClickListener implements View.OnClickListener {
    private final TuyaActivity activity;

    public BackClickListener(TuyaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
