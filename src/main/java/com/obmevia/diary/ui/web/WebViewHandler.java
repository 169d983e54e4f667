/*
 * Keeps navigation inside the embedded web view instead of leaving it for a browser.
 */
package com.obmevia.diary.ui.web;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Opens the links of the page inside the same web view. */
public class WebViewHandler extends WebViewClient {
    private final WebShowActivity activity;

    public WebViewHandler(WebShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        // After loading the url into the same view, true tells the web view the navigation is
        // already handled.
        return true;
    }
}
