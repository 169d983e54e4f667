/*
 * Finishes the register activity when its back button is clicked, with no result set.
 */
package com.obmevia.diary;

import android.view.View;

/** The register screen's back button. */
public class RegisterBackListener implements View.OnClickListener {
    private final RegisterAvtivity activity;

    public RegisterBackListener(RegisterAvtivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
