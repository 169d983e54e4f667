/*
 * Handles a click on the retry button by calling requestFirstPage again. Each click sends a new
 * request, whatever state the list is in.
 */
package com.obmevia.diary;

import android.view.View;

/** The retry button after "网络不给力！": asks for the home list again. */
public class NetworkRetryClickListener implements View.OnClickListener {
    private final FirstPageActivity activity;

    public NetworkRetryClickListener(FirstPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.requestFirstPage();
    }
}
