/*
 * Shows a full-width popup with share entries and turns a tap on one entry into a ShareSDK
 * OnekeyShare request. onClick maps the tapped entry to a platform name and passes it to
 * shareTask, which builds the share from the inf array and shows it. A per-platform callback
 * adjusts the content just before it is sent. setInf must be called before any share entry is
 * tapped, because shareTask reads inf[0] to inf[3]. An optional PlatformActionListener is attached
 * only if it was set before the tap.
 */
package com.obmevia.diary.widget.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.obmevia.diary.R;
import com.obmevia.diary.ui.QzApplication;
import com.mob.MobSDK;

public class SharePopupWnd extends BasePopupWindow implements View.OnClickListener {

    private Context context;
    private PlatformActionListener platformActionListener;
    /**
     * Share content by position: 0 is the title (also the text for Moments), 1 is the body text, 2
     * is the image URL and 3 is the link URL, so at least four entries are needed.
     */
    private String[] inf;
    /**
     * When true, the share_own entry is hidden and every share uses a fixed title instead of
     * inf[0].
     */
    private boolean isPersion;
    private int iid;

    public void setInf(String[] inf) {
        this.inf = inf;
    }


    /**
     * Keeps isPersion false, so all five entries are shown and the title comes from inf[0].
     */
    public SharePopupWnd(Context context) {
        super(context);
        this.context = context;
        int wndWidth = LinearLayout.LayoutParams.MATCH_PARENT;
        setWndWidth(wndWidth);
        View view = LayoutInflater.from(context).inflate(R.layout.share_pop_wnd, null, false);
        setContentView(view);
        LinearLayout sharmoments = (LinearLayout) view.findViewById(R.id.share_moments);
        LinearLayout sharwechat = (LinearLayout) view.findViewById(R.id.share_wechat);
        LinearLayout sharsina = (LinearLayout) view.findViewById(R.id.share_sina);
        LinearLayout sharqzone = (LinearLayout) view.findViewById(R.id.share_qzone);
        LinearLayout sharown = (LinearLayout) view.findViewById(R.id.share_own);
        sharmoments.setOnClickListener(this);
        sharwechat.setOnClickListener(this);
        sharsina.setOnClickListener(this);
        sharqzone.setOnClickListener(this);
        sharown.setOnClickListener(this);
    }

    /**
     * Same layout as the one-argument constructor, but it also stores the extra flags before the
     * view is built so the share_own entry can be hidden at once.
     */
    public SharePopupWnd(Context context, int p, boolean persion) {
        super(context);
        this.context = context;
        this.iid = p;
        this.isPersion = persion;
        int wndWidth = LinearLayout.LayoutParams.MATCH_PARENT;
        setWndWidth(wndWidth);
        View view = LayoutInflater.from(context).inflate(R.layout.share_pop_wnd, null, false);
        setContentView(view);
        LinearLayout sharmoments = (LinearLayout) view.findViewById(R.id.share_moments);
        LinearLayout sharwechat = (LinearLayout) view.findViewById(R.id.share_wechat);
        LinearLayout sharsina = (LinearLayout) view.findViewById(R.id.share_sina);
        LinearLayout sharqzone = (LinearLayout) view.findViewById(R.id.share_qzone);
        LinearLayout sharown = (LinearLayout) view.findViewById(R.id.share_own);
        sharmoments.setOnClickListener(this);
        sharwechat.setOnClickListener(this);
        sharsina.setOnClickListener(this);
        sharqzone.setOnClickListener(this);
        sharown.setOnClickListener(this);
        if (isPersion)
            sharown.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View v) {
        // The share_qzone entry has no case and falls to default, so it reaches shareTask with
        // this empty name. shareTask still passes the empty name to setPlatform, because it skips
        // only null.
        String platform = "";
        switch (v.getId()) {
            case R.id.share_moments:
                platform = WechatMoments.NAME;
                break;
            case R.id.share_wechat:
                platform = Wechat.NAME;
                break;
            case R.id.share_sina:
                platform = SinaWeibo.NAME;
                break;
            // This entry shares nothing. It closes the popup only for a logged-in user and returns
            // before shareTask.
            case R.id.share_own:
                if (QzApplication.getInstance().isLogin(context)) {
                    dismiss();
                }
                return;
            default:
                break;
        }
        // The share is built and shown first, then the popup is closed.
        shareTask(platform);
        dismiss();
    }




    /**
     * Calls MobSDK.init on every share, fills a new OnekeyShare from inf and the fixed site
     * fields, then shows it for platform p.
     */
    public void shareTask(String p) {
        MobSDK.init(context);
        OnekeyShare oks = new OnekeyShare();
        oks.setAddress("");
        if (isPersion) {
            oks.setTitle("这是一个私人悬赏");
        }else {
            String shareTitle;
            // Text longer than 140 characters is cut to its first 139 characters. A 200-character
            // title becomes 139 characters, while a 140-character title is kept whole.
            shareTitle = inf[0].length() > 140 ? inf[0].substring(0, 140 - 1) : inf[0];
            oks.setTitle(shareTitle);
        }
        oks.setTitleUrl(inf[3]);
        String shareText;
        // This is a reference comparison. It matches when the caller passes the WechatMoments.NAME
        // constant itself, as onClick does, and then Moments gets inf[0] as its text.
        if (p == WechatMoments.NAME) {
            shareText = inf[0].length() > 140 ? inf[0].substring(0, 140 - 1) : inf[0];
            oks.setText(shareText);
        } else {
            shareText = inf[1].length() > 140 ? inf[1].substring(0, 140 - 1) : inf[1];
            oks.setText(shareText);
        }

        oks.setImageUrl(inf[2]);
        oks.setUrl(inf[3]);
        oks.setSite(context.getString(R.string.app_name));
        oks.setSiteUrl("http://www.share-site.example/wap/index.html");
        oks.setVenueName("茄子悬赏APP");
        oks.setVenueDescription("This is a beautiful place!");
        oks.setLatitude(39.12262F);
        oks.setLongitude(140.37234F);
        oks.setSilent(true);
        if (p != null) {
            oks.setPlatform(p);
        }
        oks.disableSSOWhenAuthorize();
        // Runs for the chosen platform at share time and edits the params in place. Each of the
        // three branches for the main platforms returns, so the later name checks are reached only
        // by other platforms.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                if (SinaWeibo.NAME.equals(platform.getName())) {
                    //未安装微博客户端时把链接拼到正文中
                    if (!platform.isClientValid()) {
                        paramsToShare.setText(paramsToShare.getText() + paramsToShare.getUrl());
                    }
                    return;
                    //WechatMoments为朋友圈,Wechat为微信
                } else if (WechatMoments.NAME.equals(platform.getName())) {
                    // Moments gets the text copied into the title. For Moments, that text was
                    // taken from inf[0] above.
                    paramsToShare.setTitle(paramsToShare.getText());
                    return;
                } else if (Wechat.NAME.equals(platform.getName())) {

                    return;
                }
                if (platform.getName().equals("ShortMessage")) {
                    // Text messages get the link appended to the text, for example "hello" plus
                    // the URL gives a single string.
                    paramsToShare.setText(paramsToShare.getText() + paramsToShare.getUrl());
                    return;
                } else if (platform.getName().equals("TencentWeibo")) {
                    paramsToShare.setText(paramsToShare.getText() + paramsToShare.getUrl());
                }
            }
        });

        //监听回调
        if (platformActionListener != null) {
            // The listener is read only at this point, so setting it after the tap has no effect
            // on this share.
            oks.setCallback(platformActionListener);
        }

        // The share UI is shown using the context passed to the constructor.
        oks.show(context); // 将oks中所设置的参数设置到oks中并显示分享用户界面
    }

    public void setPlatformActionListener(PlatformActionListener platformActionListener) {
        this.platformActionListener = platformActionListener;
    }

}
