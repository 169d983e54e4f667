/*
 * Downloads are not handled inside the web view; the link is passed on to another app through a
 * view intent.
 */
package com.obmevia.diary.ui.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/** Hands a download link of the page to the system (a browser or download app). */
public class WebDownloadListener implements DownloadListener {
    private final WebShowActivity activity;

    public WebDownloadListener(WebShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        try {
            // Only the url is used; the user agent, disposition, type and length are dropped.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException ignored) {
            // no app on the device takes the link
        }
    }
}
