/*
 * Copies each page's reported title into the screen's title view as pages load.
 */
package com.obmevia.diary.ui.web;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** Shows the loaded page's title in the title bar. */
public class WebChromeHandler extends WebChromeClient {
    private final WebShowActivity activity;

    public WebChromeHandler(WebShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // The super call runs first, then the new title replaces the old text.
        super.onReceivedTitle(view, title);
        activity.title.setText(title);
    }
}
