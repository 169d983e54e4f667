/*
 * Shows an item's detail page in a web view, with a bottom button that opens `AddressActivity` to
 * claim the item. `initData` turns the "id" extra into an int and fetches the detail. On an "ok"
 * reply it stores the page url and the saved address, copies the OkGo cookies into the web view
 * through `setCookie` (which also loads the page), and colours and enables the button from
 * `enable`. When the page finishes loading, injected JavaScript calls `resize` through the "App"
 * interface to fit the view to the content height. An intent with `isrefresh` set reloads the
 * cookies and page and refetches the button state through `refresh`.
 */
package com.obmevia.diary.ui.detail;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevia.diary.R;
import com.obmevia.diary.bean.FuliDetailBean;
import com.obmevia.diary.model.FuliModel;
import com.obmevia.diary.model.callback.JsonCallback;
import com.obmevia.diary.ui.base.BaseActivity;
import com.obmevia.diary.utils.ScreenUtil;
import com.obmevia.diary.utils.TipsUtil;
import com.obmevia.diary.widget.topbar.TopBar;
import com.obmevia.diary.widget.topbar.TopBarListener;
import com.obmevia.diary.widget.web.ProgressWebview;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.util.List;

import okhttp3.HttpUrl;

public class FuliDetailActivity extends BaseActivity {
    private TopBar bar;
    private ProgressWebview webView;
    private TextView tv_get;
    private View bottom_shadow;

    /**
     * -1 means no valid id was given; requests and the claim button are skipped while it is -1.
     */
    private int id = -1;
    /**
     * A value of 1 makes the claim button yellow and clickable; any other value shows it light
     * yellow and unclickable.
     */
    private int enable = 0;
    private String url;
    private FuliDetailBean.AddressBean addressBean;

    /**
     * `onResume` refetches data only while this is above zero.
     */
    private int isFirst = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // `webView` is assigned in `initView`, which has to run within `super.onCreate` for this
        // call to reach a view.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the web view's history along with the activity state.
        webView.saveState(outState);
    }

    @Override
    protected void initView() {
        bar = (TopBar) findViewById(R.id.bar);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) bar.getLayoutParams();
        // A top margin equal to the status bar height places the bar below the status bar.
        lp.topMargin = ScreenUtil.getStatusBarHeight(this);
        bar.setLayoutParams(lp);
        webView = (ProgressWebview) findViewById(R.id.fuli_detail_web);
        tv_get = (TextView) findViewById(R.id.fuli_detail_get);
        // The button starts inactive until a detail reply arrives with `enable` equal to 1.
        tv_get.setClickable(false);
        bottom_shadow = findViewById(R.id.bottom_shadow);
        WebSettings webSettings = webView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setAppCacheEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        // Transparent, so the activity background shows through the page.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setOnWebViewListener(new ProgressWebview.onWebViewListener() {
            @Override
            public void onPagestated() {
            }

            @Override
            public void onPageFinish(WebView webView) {
                // Has the page report its body height, in CSS pixels, to `resize` through the
                // "App" interface. The claim button and its shadow appear only once a page has
                // finished loading.
                webView.loadUrl("javascript:App.resize(document.body.getBoundingClientRect().height)");
                tv_get.setVisibility(View.VISIBLE);
                bottom_shadow.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgressChange(WebView webView, int newProgress) {
            }
        });
        // Exposes this activity to page scripts as "App"; only methods marked
        // `@JavascriptInterface`, which means `resize` here, can be called from the page.
        webView.addJavascriptInterface(this, "App");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // `AddressActivity` sets this flag after a successful claim.
        boolean isrefresh = intent.getBooleanExtra("isrefresh", false);
        if (isrefresh) {
            // `url` is null until a first "ok" detail reply; without it, only the button state is
            // refetched.
            if (!TextUtils.isEmpty(url)) {
                setCookie();
            }
            refresh();
        }
    }

    @Override
    protected void initEvent() {
        bar.setTbListener(new TopBarListener() {
            @Override
            public void onCancelBtnClick() {

            }

            @Override
            public void onDoneBtnClick() {

            }

            @Override
            public void onRetBtnClick() {
                activity.finish();
            }

            @Override
            public void onRightBtnClick() {

            }
        });
        tv_get.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap does nothing unless the user is logged in and an id is known. The button
                // is also unclickable unless `enable` is 1.
                if (application.isLogin(mContext) && id != -1) {
                    Intent intent = new Intent(FuliDetailActivity.this, AddressActivity.class)
                            .putExtra("pid", id);
                    // The saved address prefills the form when the detail reply included one.
                    if (addressBean != null) {
                        intent.putExtra("address", addressBean.getAddress());
                        intent.putExtra("area", addressBean.getArea());
                        intent.putExtra("phone", addressBean.getMobile());
                        intent.putExtra("name", addressBean.getName());
                    }
                    startActivity(intent);
                }
            }
        });
    }

    @JavascriptInterface
    public void resize(final float height) {
        // JavaScript interface calls do not arrive on the UI thread, so the layout change is
        // posted to it.
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                // Converts CSS pixels to device pixels: a height of 800 at density 2.0 gives 1600
                // px, and the width is set to the full screen width.
                webView.setLayoutParams(new RelativeLayout.LayoutParams(
                        getResources().getDisplayMetrics().widthPixels, (int) (height * getResources().getDisplayMetrics().density)));
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fuli_detail;
    }

    @Override
    protected void initData() {
        String idstr = getIntent().getStringExtra("id");
        if (!TextUtils.isEmpty(idstr)) {
            // `parseInt` throws `NumberFormatException` for a non-numeric id.
            id = Integer.parseInt(idstr);
        }
        if (id != -1) {
            FuliModel.getFuliDetailInfo(this, id, "0", new JsonCallback<FuliDetailBean>() {
                @Override
                public void onSuccess(Response<FuliDetailBean> response) {
                    if (response.isSuccessful()) {
                        FuliDetailBean fuliDetailBean = response.body();
                        // A non-"ok" stat shows the server message and leaves `url`, `enable` and
                        // `addressBean` unchanged.
                        if (TextUtils.equals("ok", fuliDetailBean.getStat())) {
                            url = fuliDetailBean.getUrl();
                            // `setCookie` also loads `url`, so the page first appears only after
                            // this reply.
                            setCookie();
                            enable = fuliDetailBean.getEnable();
                            if (enable == 1) {
                                tv_get.setBackgroundColor(getResources().getColor(R.color.yellow));
                                tv_get.setClickable(true);
                            } else {
                                tv_get.setBackgroundColor(getResources().getColor(R.color.light_yellow));
                                tv_get.setClickable(false);
                            }
                            // The address may be null; the click handler checks for that.
                            addressBean = fuliDetailBean.getAddress();
                        } else {
                            TipsUtil.showToast(mContext, fuliDetailBean.getMsg());
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFirst > 0) {
            initData();
            isFirst++;
        }
    }

    // Copies the OkGo session cookies into the web view's cookie manager and loads the page
    private void setCookie() {
        // Clears the web view's cookies before copying, so afterwards it holds only cookies from
        // OkGo's store for `BASE_URL`.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        List cookies = OkGo.getInstance().getCookieJar().getCookieStore().getCookie(HttpUrl.parse(com.obmevia.diary.model.QZAPI.BASE_URL));
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
        if (!TextUtils.isEmpty(url)) {
            Log.e("cookie", "size: " + cookies.size());
            if (cookies != null && cookies.size() > 0) {
                for (Object cookie : cookies) {
                    // Removes these substrings from each cookie's string form, then sets the
                    // result under the page url.
                    String c = cookie.toString().replaceAll("path=/", "")
                            .replace("expires=Fri, 31 Dec 9999 23:59:59 GMT;", "")
                            .replaceAll("qiezi", "")
                            .replaceAll("news", "");
                    Log.e("cookie", "initData2: cookie set");
                    cookieManager.setCookie(url, c);
                }
            }
            // Older releases persist cookies through `CookieSyncManager`; from Lollipop on,
            // `flush` does it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.getInstance().sync();
            } else {
                cookieManager.flush();
            }
            // Loading after the cookies are stored lets the page request carry them.
            webView.loadUrl(url);
        }
    }

    /**
     * Sends the same request as `initData`, but only updates `enable` and the button; `url`,
     * cookies and `addressBean` are not touched.
     */
    public void refresh() {
        if (id != -1) {
            FuliModel.getFuliDetailInfo(this, id, "0", new JsonCallback<FuliDetailBean>() {
                @Override
                public void onSuccess(Response<FuliDetailBean> response) {
                    if (response.isSuccessful()) {
                        FuliDetailBean fuliDetailBean = response.body();
                        if (TextUtils.equals("ok", fuliDetailBean.getStat())) {
                            enable = fuliDetailBean.getEnable();
                            if (enable == 1) {
                                tv_get.setBackgroundColor(getResources().getColor(R.color.yellow));
                                tv_get.setClickable(true);
                            } else {
                                tv_get.setBackgroundColor(getResources().getColor(R.color.light_yellow));
                                tv_get.setClickable(false);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches the web view from its parent before tearing it down; loading "about:blank"
        // replaces the current page before `destroy`.
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }

            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.loadUrl("about:blank");
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.removeAllViews();
            webView.destroy();
            // Cleared so later null checks on `webView` see that it is gone.
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first walks the web view's own history and leaves the activity only when no page is
        // left to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
