/*
 * Wraps the X5 WebView with a ProgressBar along its top, added as the view's own child. The
 * WebViewClient shows the bar when a page starts and hides it when the page finishes, the
 * WebChromeClient sets its value and hides it at 100, and each event then goes to the optional
 * listener. Urls that WrapIntent.checkIsInnerUrl accepts open as app activities rather than
 * loading here.
 */
package com.obmevia.diary.widget.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.obmevia.diary.widget.WrapIntent;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * X5 web view with JavaScript on and a thin progress bar along its top while a page loads. It
 * reports the page start, progress and finish to its {@link onWebViewListener}.
 */
public class ProgressWebview extends WebView {

    public interface onWebViewListener {
        void onPageFinish(WebView view);

        void onProgressChange(WebView view, int newProgress);

        void onPagestated();
    }

    private final ProgressBar progressBar;
    private onWebViewListener listener;

    public ProgressWebview(Context context) {
        this(context, null);
    }

    public ProgressWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setVisibility(View.GONE);
        // The bar's height is 3dp truncated to whole pixels, for example 8px at density 2.75; the
        // FrameLayout params pin it to the top.
        addView(progressBar, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (3 * context.getResources().getDisplayMetrics().density), Gravity.TOP));
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // Setting another WebViewClient or WebChromeClient later replaces these clients and stops
        // both the bar updates and the listener calls.
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
                if (listener != null) {
                    listener.onPagestated();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!WrapIntent.checkIsInnerUrl(url)) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
                WrapIntent intent = new WrapIntent(getContext(), url);
                if (intent.valid) {
                    getContext().startActivity(intent);
                }
                // Returning true stops the web view from loading an inner url, even when the
                // intent is not valid and no activity starts.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onPageFinish(view);
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                // Any value below 100 keeps the bar shown; both this method and onPageFinished
                // hide it, whichever runs first once the page is done.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
                if (listener != null) {
                    listener.onProgressChange(view, newProgress);
                }
            }
        });
    }

    public void setOnWebViewListener(onWebViewListener listener) {
        this.listener = listener;
    }
}
