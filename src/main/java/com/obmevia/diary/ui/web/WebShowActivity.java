package com.obmevia.diary.ui.web;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obmevia.diary.R;
import com.obmevia.diary.ui.QzApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WebShowActivity extends Activity implements Runnable {
    private QzApplication app = null;
    private WebView webView = null;
    private String url = "";
    TextView title;
    TextView stitle;
    private Handler handler;
    private Thread clock;

    private void configureWebView() {
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (QzApplication)getApplication();
        setContentView(R.layout.webshow);
        title = (TextView)findViewById(R.id.showTitleView);
        ImageButton backButton = (ImageButton)findViewById(R.id.showbackButton);
        backButton.setOnClickListener(new WebBackListener(this));
        webView = (WebView)findViewById(R.id.shownHbz);
        String targetUrl = getIntent().getStringExtra("url");
        if (targetUrl != null)
            url = targetUrl;
        if (url.equals(""))
            finish();
        configureWebView();
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        String[] cookies = app.getCookiestr().split(";");
        if (cookies.length > 3) {
            String cookieHeader = cookies[0] + ";" + cookies[3];
            cookieManager.setCookie(url, cookieHeader);
        }
        CookieSyncManager.getInstance().sync();
        webView.loadUrl(url);
        webView.setDownloadListener(new WebDownloadListener(this));
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeHandler(this));
        webView.setWebViewClient(new WebViewHandler(this));
        stitle = (TextView)findViewById(R.id.chineseDate);
        handler = new TimeHandler(this);
        clock = new Thread(this);
        clock.start();
    }

    protected void onDestroy() {
        clock.interrupt();
        super.onDestroy();
    }

    protected void onResume() {
        super.onResume();
        webView.loadUrl("javascript:resume()");
    }

    public void run() {
        try {
            while (true) {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                String message = sdf.format(new Date());
                Message msg = handler.obtainMessage(100, message);
                handler.sendMessage(msg);
                Thread.sleep(1000L);
            }
        } catch(InterruptedException e) {
            e.printStackTrace();
        }
    }
}
