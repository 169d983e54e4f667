/*
 * Shows one article in an embedded web view and drives its bottom bar of comment, like, collect
 * and share actions. initData reads the article id from the launch intent, fetches the detail
 * through HomeModel, loads the returned url and sets the like and collect icons. The click
 * handlers then call HomeModel with that id and, on an "ok" stat, update icons or run page scripts
 * such as showcomment(). The page calls back in through the "App" bridge: resize() fits the view
 * to the page height, and upComment() posts a comment only while the current page shares the
 * article url's host. A layout listener tracks the soft keyboard and swaps the icon row for the
 * send button.
 */
package com.obmevia.diary.ui.detail;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.obmevia.diary.R;
import com.obmevia.diary.bean.HomeDetailBean;
import com.obmevia.diary.bean.MultipleItem;
import com.obmevia.diary.model.HomeModel;
import com.obmevia.diary.model.callback.JsonCallback;
import com.obmevia.diary.ui.base.BaseActivity;
import com.obmevia.diary.ui.pub.PubCommentActivity;
import com.obmevia.diary.utils.MD5Utils;
import com.obmevia.diary.utils.ScreenUtil;
import com.obmevia.diary.utils.TipsUtil;
import com.obmevia.diary.widget.popupwindow.SharePopupWnd;
import com.obmevia.diary.widget.topbar.TopBar;
import com.obmevia.diary.widget.topbar.TopBarListener;
import com.obmevia.diary.widget.web.ProgressWebview;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeDetailActivity extends BaseActivity {
    private static final String TAG = "HomeDetailActivity";

    private ProgressWebview webView;
    private TopBar bar;
    private EditText comm_edit;
    private ImageView img_add;
    private ImageView img_collect;
    private ImageView img_zan;
    private ImageView img_share;
    private TextView tv_send;
    private View bottom_shadow;
    private LinearLayout bottom;

    /**
     * Article address from the detail response, possibly with "&z=1" appended; it is also the
     * reference for back navigation, the share link and the host check in onPagestated.
     */
    private String url;

    /**
     * Stays -1 until initData parses the intent extra; every action guarded by id != -1 does
     * nothing before then.
     */
    private int id = -1;
    /**
     * Like state from the detail response, 0 meaning not yet liked; while it is still -1 both the
     * like and the collect clicks are ignored.
     */
    private int like = -1;
    /**
     * 0 means not collected and 1 means collected; the collect click picks the request from it,
     * and the callbacks flip it on success so the next click sends the opposite request.
     */
    private int collect = -1;
    private List<HomeDetailBean.CommentBean> comment_list = null;
    /**
     * Created on the first share and reused afterwards.
     */
    private SharePopupWnd sharePopupWnd;
    private String shareImg;
    private String shareTitle;
    // whether the page shown is on the host of the article the app opened, for which alone the
    // bridge acts
    private volatile boolean ownPage = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_detail;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the page history saved in onSaveInstanceState, so a recreated activity can
        // return to the page it was on.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the web view's back/forward list into the bundle read by onCreate.
        webView.saveState(outState);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void initView() {
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        bar = findViewById(R.id.bar);
        comm_edit = findViewById(R.id.home_detail_comm_edit);
        img_add = findViewById(R.id.home_detail_add);
        img_collect = findViewById(R.id.home_detail_like);
        img_zan = findViewById(R.id.home_detail_zan);
        img_share = findViewById(R.id.home_detail_share);
        tv_send = findViewById(R.id.home_detail_send);
        bottom = findViewById(R.id.bottom);
        bottom_shadow = findViewById(R.id.bottom_shadow);
        webView = findViewById(R.id.home_detail_web);
        // Lets the page's own inputs take focus when touched.
        webView.requestFocusFromTouch();

        webView.setOnWebViewListener(new ProgressWebview.onWebViewListener() {
            @Override
            public void onPageFinish(WebView view) {
                // After every page load the page is asked for its body height in CSS pixels, which
                // it sends back to resize() through the "App" bridge; the bottom bar stays hidden
                // until the first load finishes.
                String script = "javascript:App.resize(document.body.getBoundingClientRect().height)";
                view.loadUrl(script);
                bottom.setVisibility(View.VISIBLE);
                bottom_shadow.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgressChange(WebView view, int newProgress) {

            }

            @Override
            public void onPagestated() {
                // String.valueOf turns a null url into "null", whose parsed host is null, so
                // before the article url is known any page with a real host gives false. Example:
                // after following a link to another site the hosts differ, ownPage becomes false
                // and upComment ignores calls.
                ownPage = TextUtils.equals(Uri.parse(String.valueOf(webView.getUrl())).getHost(), Uri.parse(String.valueOf(url)).getHost());
            }
        });

        // Exposes this activity to page scripts as the object "App"; only methods marked
        // @JavascriptInterface, resize and upComment, can be called from the page.
        webView.addJavascriptInterface(this, "App");
    }

    private List getData(List<HomeDetailBean.CommentBean> list) {
        List<MultipleItem> data = new ArrayList<>();

        for (HomeDetailBean.CommentBean bean : list) {
            int type = MultipleItem.IMG;
            if (bean == null) {
                continue;
            }
            List<HomeDetailBean.CommentBean.ResourceBean> resource = bean.getResource();
            if (resource != null && resource.size() != 0) {
                // the first audio or video resource decides the item type
                for (int i = 0; i < resource.size(); i++) {
                    String res_type = resource.get(i).getType();
                    if (TextUtils.equals("audio", res_type)) {
                        type = MultipleItem.AUDIO;
                        break;
                    } else if (TextUtils.equals("video", res_type)) {
                        type = MultipleItem.VIDEO;
                        break;
                    }
                }
            }
            switch (type) {
                case MultipleItem.IMG:
                    data.add(new MultipleItem(MultipleItem.IMG, bean));
                    break;
                case MultipleItem.VIDEO:
                    data.add(new MultipleItem(MultipleItem.VIDEO, bean));
                    break;
                case MultipleItem.AUDIO:
                    data.add(new MultipleItem(MultipleItem.AUDIO, bean));
                    break;
            }
        }
        return data;
    }

    @JavascriptInterface
    public void resize(final float height) {
        // Bridge calls arrive off the UI thread, so the layout change is posted to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The CSS height is scaled by screen density to physical pixels, e.g. 1200 × 3.0 =
                // 3600 px, and the width is the full screen; these fresh params replace any rules
                // the layout file gave the view.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        getResources().getDisplayMetrics().widthPixels,
                        (int) (height * getResources().getDisplayMetrics().density)
                );
                webView.setLayoutParams(lp);
            }
        });
    }

    @JavascriptInterface
    public void upComment(String cmid, String content) {
        // Drops calls made while the web view shows a page on a host other than the article's.
        if (!ownPage) {
            return;
        }
        HomeModel.upComment(this, cmid, content, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                Log.e(TAG, "onSuccess: " + body);
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        String stat = jsonObject.getString("stat");
                        String msg = jsonObject.getString("msg");
                        TipsUtil.showToast(mContext, msg);
                        // The server message is shown whatever the stat; only on "ok" with
                        // non-empty ap and cid are both values inserted as they are into a call to
                        // the page's showzd(cid, ap). Missing keys throw JSONException, which is
                        // only logged.
                        if (TextUtils.equals("ok", stat)) {
                            String ap = jsonObject.getString("ap");
                            String cid = jsonObject.getString("cid");
                            if (!TextUtils.isEmpty(ap) && !TextUtils.isEmpty(cid)) {
                                webView.loadUrl("javascript:showzd(" + cid + "," + ap + ")");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // HTTP failures show the status code and message joined with no separator.
                    TipsUtil.showToast(mContext, response.code() + response.message());
                }
            }
        });
    }

    @Override
    protected void initEvent() {
        bar.setTbListener(new TopBarListener() {
            @Override
            public void onRetBtnClick() {
                activity.finish();
            }

            @Override
            public void onCancelBtnClick() {

            }

            @Override
            public void onRightBtnClick() {

            }

            @Override
            public void onDoneBtnClick() {

            }
        });

        /**
         * 点赞
         */
        img_zan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Requires login and a loaded detail; there is no unlike path, so each tap sends a
                // like request.
                if (application.isLogin(mContext)) {
                    if (id != -1 && like != -1) {
                        likeArticle();
                    }
                }
            }
        });

        /**
         * 分享
         */
        img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTask();
            }
        });
        /**
         * 收藏
         */
        img_collect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (application.isLogin(mContext)) {
                    // Only 0 and 1 lead to a request; any other collect value leaves the tap
                    // without effect.
                    if (id != -1 && like != -1) {
                        if (collect == 0) {
                            //文章没有收藏，点击收藏文章
                            collectArticle();
                        } else if (collect == 1) {
                            uncollectArticle();
                        }
                    }
                }
            }
        });

        /**
         * 跳转至写评论页面
         */
        img_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (application.isLogin(mContext)) {
                    // Opens the comment editor for this article, passing the id as the int extra
                    // "rid".
                    if (id != -1) {
                        startActivity(new Intent(HomeDetailActivity.this, PubCommentActivity.class)
                                .putExtra("rid", id));
                    }
                }
            }
        });
        /**
         * 发送评论的内容
         */
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (application.isLogin(mContext)) {
                    sendComment();
                }
            }
        });

        /**
         * 键盘的弹出和隐藏的监听
         */
        findViewById(android.R.id.content).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                // The visible frame shrinks when the keyboard is up, e.g. root 2340 px with
                // visible bottom 1500 gives 840. Closed, the difference is at most the navigation
                // bar, so showBtn compares against that height to avoid mistaking the bar for the
                // keyboard.
                int heightDiff = getWindow().getDecorView().getRootView().getHeight() - r.bottom;
                showBtn(heightDiff);
            }
        });

        bottom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Consumes every touch on the bar so taps between its buttons do not reach the web
                // view underneath.
                return true;
            }
        });
    }

    private void sendComment() {
        // Trimmed text that ends up empty only shows a toast, so whitespace alone is never sent.
        String content = comm_edit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            TipsUtil.showToast(mContext, "内容不能为空");
            return;
        }
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,
                InputMethodManager.HIDE_NOT_ALWAYS);
        // The keyboard is hidden and the field cleared before the request, so the typed text is
        // gone even if the request then fails.
        comm_edit.setText("");
        if (id != -1) {
            // Nothing is posted while id is still -1, though the field has already been cleared.
            HomeModel.createComment(this, id, content, null, new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            String stat = jsonObject.getString("stat");
                            String msg = jsonObject.getString("msg");
                            TipsUtil.showToast(mContext, msg);
                            if (TextUtils.equals(stat, "ok")) {
                                //刷新评论列表, 通过js的方式回调
                                webView.loadUrl("javascript:showcomment()");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * 点赞
     */
    private void likeArticle() {
        HomeModel.likeArticle(this, id, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body());
                        String msg = jsonObject.getString("msg");
                        String stat = jsonObject.getString("stat");
                        TipsUtil.showToast(mContext, msg);
                        if (TextUtils.equals("ok", stat)) {
                            // Switches to the same icon initData uses for a non-zero like value.
                            img_zan.setImageResource(R.mipmap.home_detail_zan);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 取消收藏
     */
    private void uncollectArticle() {
        // Mirrors collectArticle: on "ok" it shows home_detail_like, which initData uses for
        // collect == 0, and sets collect to 0.
        HomeModel.uncollectArticle(this, id, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body());
                        String msg = jsonObject.getString("msg");
                        String stat = jsonObject.getString("stat");
                        TipsUtil.showToast(mContext, msg);
                        if (TextUtils.equals("ok", stat)) {
                            img_collect.setImageResource(R.mipmap.home_detail_like);
                            collect = 0;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 收藏
     */
    private void collectArticle() {
        // On "ok" it shows home_detail_unlike, the icon for a collected article, and sets collect
        // to 1.
        HomeModel.collectArticle(this, id, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body());
                        String msg = jsonObject.getString("msg");
                        String stat = jsonObject.getString("stat");
                        TipsUtil.showToast(mContext, msg);
                        if (TextUtils.equals("ok", stat)) {
                            img_collect.setImageResource(R.mipmap.home_detail_unlike);
                            collect = 1;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {
        // The id arrives as a string extra; a missing or empty one leaves id at -1 so nothing
        // loads, and a non-numeric one throws NumberFormatException.
        String id_str = getIntent().getStringExtra("id");
        if (!TextUtils.isEmpty(id_str)) {
            id = Integer.parseInt(id_str);
        }
        if (id != -1) {
            HomeModel.getHomeDetailInfo(this, id, "0", new JsonCallback<HomeDetailBean>() {
                @Override
                public void onSuccess(Response<HomeDetailBean> response) {
                    if (response.isSuccessful()) {
                        if (TextUtils.equals(response.body().getStat(), "ok")) {
                            url = response.body().getUrl();
                            if (!TextUtils.isEmpty(url)) {
                                // For urls containing this host marker, "&z=1" is appended as an
                                // extra query parameter before loading.
                                if (url.contains("newsapp.example")) {
                                    url = url + "&z=1";
                                }
                                webView.loadUrl(url);
                            }

                            // These values are fetched once per launch; the click callbacks update
                            // collect and the icons, and onNewIntent only refreshes comments.
                            like = response.body().getLike();
                            collect = response.body().getCollect();
                            shareTitle = response.body().getTitle();
                            shareImg = response.body().getShareimg();

                            // collect 0 shows home_detail_like and any other value
                            // home_detail_unlike; like 0 shows home_detail_zan2 and any other
                            // value home_detail_zan.
                            if (collect == 0) {
                                img_collect.setImageResource(R.mipmap.home_detail_like);
                            } else {
                                img_collect.setImageResource(R.mipmap.home_detail_unlike);
                            }
                            if (like == 0) {
                                img_zan.setImageResource(R.mipmap.home_detail_zan2);
                            } else {
                                img_zan.setImageResource(R.mipmap.home_detail_zan);
                            }
                            comment_list = response.body().getComment();
                        } else {
                            TipsUtil.showToast(mContext, response.body().getMsg());
                        }
                    }
                }

                @Override
                public void onError(Response<HomeDetailBean> response) {
                    super.onError(response);
                    // Errors show the status code and the response body separated by a space.
                    TipsUtil.showToast(mContext, response.code() + " " + response.body());
                }
            });
        }
    }

    private void shareTask() {
        // nothing to share until the article url has been loaded
        if (url == null) {
            return;
        }
        if (sharePopupWnd == null) {
            // The listener turns the share outcome into a toast for completion, failure or
            // cancellation.
            sharePopupWnd = new SharePopupWnd(mContext, 0, false);
            sharePopupWnd.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    TipsUtil.showToast(mContext, "分享成功");
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    TipsUtil.showToast(mContext, "分享失败");
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    TipsUtil.showToast(mContext, "分享取消");
                }

            });
        }

        // Guests and a uid of 0 keep uid as "0" in the share link.
        int useId = 0;
        if (application.loginBean != null && application.loginBean.getUserinfor() != null) {
            useId = application.loginBean.getUserinfor().getUid();
        }
        String uid = "0";
        if (useId != 0) {
            // A logged-in uid becomes the uid, a fixed marker and an MD5 digest of the uid joined
            // with a fixed suffix, e.g. uid 42 gives "42", the marker, then md5 of "42" plus that
            // suffix.
            uid = useId + "qzrb" + MD5Utils.md5Password(useId + "YOUR_SALT_HERE");
        }

        String tmpUrl;
        // The separator depends on an existing query: "…/a?id=7" becomes
        // "…/a?id=7&from=share&uid=0", while "…/a" becomes "…/a?from=share&uid=0".
        if (url.contains("?")) {
            tmpUrl = url + "&from=share" + "&uid=" + uid;
        } else {
            tmpUrl = url + "?from=share" + "&uid=" + uid;
        }

        // The array holds the title, defaulting to "资讯" when null, an empty second entry, the
        // image address built from shareImg, and the share link.
        sharePopupWnd.setInf(new String[]{shareTitle == null ? "资讯" : shareTitle, "", "https://oss-cn-hangzhou.aliyuncs.com/newsapp-pic/" + shareImg, tmpUrl});
        sharePopupWnd.showAtLocation(bar, Gravity.BOTTOM, 0, 0);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showBtn(int heightDiff) {
        // With the keyboard up, the field gets its background and only the send button shows. With
        // it down, the icon row returns only when the field is empty, so an unsent draft keeps the
        // send button visible.
        if (heightDiff > ScreenUtil.getNavigationBarHeight(this)) {
            comm_edit.setBackground(getResources().getDrawable(R.drawable.home_comm_bg));
            setBottomVisiable(false);
        } else {
            if (TextUtils.isEmpty(comm_edit.getText().toString())) {
                comm_edit.setBackground(null);
                setBottomVisiable(true);
            }
        }
    }

    /**
     * 设置底部布局是否可见
     *
     * @param visiable true 可见
     */
    private void setBottomVisiable(boolean visiable) {
        // The four icons and the send button are always in opposite states, so exactly one of the
        // two groups is visible.
        if (visiable) {
            img_add.setVisibility(View.VISIBLE);
            img_collect.setVisibility(View.VISIBLE);
            img_share.setVisibility(View.VISIBLE);
            img_zan.setVisibility(View.VISIBLE);
            tv_send.setVisibility(View.GONE);
        } else {
            img_add.setVisibility(View.GONE);
            img_collect.setVisibility(View.GONE);
            img_share.setVisibility(View.GONE);
            img_zan.setVisibility(View.GONE);
            tv_send.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The web view is detached from its parent, stopped, stripped of JavaScript, history
            // and clients, and pointed at about:blank before destroy(); the field is then cleared
            // so no later code uses the destroyed view.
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
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Leaves the screen when there is no history or the view is back on the article url
        // itself; otherwise it steps back within the page history. Example: article, then a link,
        // then back returns to the article, and a second back closes the screen.
        if (!webView.canGoBack() || TextUtils.equals(webView.getUrl(), url)) {//是否还有顶层
            super.onBackPressed();
        } else {
            webView.goBack();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent carrying "isrefresh" true only reloads the comment list in the page; the
        // article detail is not fetched again.
        if (intent.getBooleanExtra("isrefresh", false)) {
            //刷新评论列表, 通过js的方式回调
            webView.loadUrl("javascript:showcomment()");
        }
    }
}
