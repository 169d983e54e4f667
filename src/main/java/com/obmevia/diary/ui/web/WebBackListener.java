/*
 * Ends the web screen when tapped, returning to whatever screen started it.
 */
package com.obmevia.diary.ui.web;

import android.view.View;

/** The web page's back button: closes the page. */
public class WebBackListener implements View.OnClickListener {
    private final WebShowActivity activity;

    public WebBackListener(WebShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
