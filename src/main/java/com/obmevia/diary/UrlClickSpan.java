package com.obmevia.diary;

import android.text.style.ClickableSpan;
import android.view.View;

import com.obmevia.weiget.MyIntent;

/** A link in a task's description, opened in the app's web page. */
public class UrlClickSpan extends ClickableSpan {
    private final DetailPageActivity activity;
    private final String url;

    public UrlClickSpan(DetailPageActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(View widget) {
        MyIntent intent = new MyIntent(activity, "qzweb://1&/&" + url.replaceFirst("^https?://", ""));
        // Nothing starts when MyIntent reports launchedActivity false.
        if (intent.launchedActivity) {
            activity.startActivity(intent);
        }
    }
}
