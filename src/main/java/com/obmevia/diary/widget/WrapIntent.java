package com.obmevia.diary.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.obmevia.diary.R;
import com.obmevia.diary.ui.detail.FuliDetailActivity;
import com.obmevia.diary.ui.detail.HomeDetailActivity;
import com.obmevia.diary.ui.web.WebShowActivity;
import com.obmevia.diary.utils.TipsUtil;
import com.mob.MobSDK;

import java.util.HashMap;

public class WrapIntent extends Intent {
    public final static String INNER_URI_QIEZI_WEB = "qzweb";//茄子网页
    public final static String HOME_PAGE = "page";//资讯
    public final static String FULI_PAGE = "profit";//赚钱
    public final static String URI_SHARE = "share"; //分享
    /**
     * Stays false for unknown schemes and for share links. page and profit set it only when an id
     * follows the scheme, while qzweb sets it as soon as the scheme matches, even with no payload.
     */
    public Boolean valid = false;

    public WrapIntent(Context mContext, String schem) {
        String[] split = schem.split("://");
        if (split[0].equals(INNER_URI_QIEZI_WEB)) {
            valid = true;
            if (split.length > 1 && split[1] != null) {
                String replace = split[1].replaceAll("", "");
                String[] split1 = replace.split("&/&");
                if (split1.length >= 2) {
                    if (split1[0].equals("0")) {
                        //外链
                        setAction("android.intent.action.VIEW");
                        setData(Uri.parse("http://" + split1[1]));
                        valid = true;
                    } else {
                        setClass(mContext, WebShowActivity.class);
                        putExtra("url", "http://" + split1[1]);
                        putExtra("flag", split1[0]);
                        valid = true;
                    }
                }
            }
        } else if (split[0].equals(HOME_PAGE)) {
            setClass(mContext, HomeDetailActivity.class);
            if (split.length > 1 && split[1] != null) {
                putExtra("id", split[1].replaceAll("", ""));
                valid = true;
            }
        } else if (split[0].equals(FULI_PAGE)) {
            setClass(mContext, FuliDetailActivity.class);
            if (split.length > 1 && split[1] != null) {
                putExtra("id", split[1].replaceAll("", ""));
                valid = true;
            }
        }else if (split[0].equals(URI_SHARE)){

            // Sharing goes ahead only if the package holds the external-storage write permission.
            // Otherwise a toast asks the user to grant it, and nothing is shared.
            PackageManager permissionPackageManager = mContext.getPackageManager();
            boolean permission = (PackageManager.PERMISSION_GRANTED ==    permissionPackageManager.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", "com.obmevia.diary"));
            if(permission) {
                if (split.length > 1 && split[1] != null) {
                    String replace = split[1].replaceAll("","");
                    String[] strings = replace.split("&/&");
                    if (strings[0].equals("2") && strings.length >= 5) {
                        //新闻
                        String newURL = "";
                        if(strings[1].startsWith("s.")){
                            newURL = "https://"+getString(strings[1],"s.");
                        } else {
                            newURL = "http://"+strings[1];
                        }
                        String picURL = "";
                        if(strings[4].startsWith("s.")){
                            picURL = "https://"+getString(strings[4],"s.");
                        } else {
                            picURL = "http://"+strings[4];
                        }
                        Log.e("share,share","WrapIntent: "+strings[2]+"   "+strings[3]);
                        shareTask(mContext,strings[2],strings[3],newURL,picURL);
                    } else if (!strings[0].equals("2") && strings.length >= 2) {
                        String picURL = strings[1].startsWith("s.")?"https://"+getString(strings[1],"s."):"http://"+strings[1];
                        shareImg(mContext,picURL);
                    }
                }
            } else {
                TipsUtil.showToast(mContext,"分享功能需要您的存储权限,请在手机设置中打开此权限");
            }
        }
    }

    /**
     * Removes the first occurrence of specificStr. With "s.host/a" and "s.", the position is 0 and
     * the length 2, giving "" + "host/a". Callers check startsWith first, because if the text were
     * absent, indexOf would return -1 and substring(0, -1) would throw.
     */
    public String getString(String sourceStr,String specificStr){

        int postion = sourceStr.indexOf(specificStr);

        int len = specificStr.length();

        int calen = sourceStr.length();

        String beforeChar = sourceStr.substring(0,postion);

        String afterChar = sourceStr.substring(postion + len,calen);

        return beforeChar + afterChar;
    }

    public void shareImg(final Context mContext, String url) {
        Log.e("share","shareImg: "+url);
        // ShareSDK is initialised on every call before the platform is fetched.
        MobSDK.init(mContext);
        Platform.ShareParams shareParams = new Platform.ShareParams();
        shareParams.setImageUrl(url);
        shareParams.setShareType(Platform.SHARE_IMAGE);
        // Shares straight to the WeChat platform without a picker. The listener only reports the
        // outcome as a toast and logs the error code.
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                TipsUtil.showToast(mContext, "分享成功");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                TipsUtil.showToast(mContext, "分享失败");
                Log.e("share", "onError: " + i);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                TipsUtil.showToast(mContext, "分享取消");
            }
        });
        wechat.share(shareParams);
    }

    public void shareTask(final Context context,String title,String content,String newUrl,String picUrl){
        MobSDK.init(context);
        OnekeyShare oks = new OnekeyShare();
        oks.setAddress("");
        // A title or text longer than 140 characters is cut to its first 139; a 150-character
        // title keeps characters 0 to 138.
        oks.setTitle(title.length()>140?title.substring(0,139):title);
        oks.setText(content.length()>140?content.substring(0,139):content);
        oks.setImageUrl(picUrl);
        oks.setUrl(newUrl);
        oks.setSite(context.getString(R.string.app_name));
        oks.setSiteUrl("http://www.sample-diary.example/wap/index.html");
        oks.setVenueName("茄子日报APP");
        oks.setVenueDescription("This is a beautiful place!");
        oks.setLatitude(39.12262f);
        oks.setLongitude(140.37234f);
        oks.setSilent(true);
        // Fixes the share target to the WeChat platform.
        oks.setPlatform(Wechat.NAME);
        oks.disableSSOWhenAuthorize();
        // Adjusts the parameters per platform just before sending. Sina Weibo without its client,
        // ShortMessage and TencentWeibo append the URL to the text, WeChat Moments uses the text
        // as the title, and WeChat is left unchanged.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                if (SinaWeibo.NAME.equals(platform.getName())) {
                    if (!platform.isClientValid()) {
                        paramsToShare.setText(paramsToShare.getText()+paramsToShare.getUrl());
                    }
                }  else if (WechatMoments.NAME.equals(platform.getName())) {
                    paramsToShare.setTitle(paramsToShare.getText());
                } else if (Wechat.NAME.equals(platform.getName())) {

                } else if (platform.getName().equals("ShortMessage")) {
                    paramsToShare.setText(paramsToShare.getText()+paramsToShare.getUrl());
                } else if (platform.getName().equals("TencentWeibo")) {
                    paramsToShare.setText(paramsToShare.getText()+paramsToShare.getUrl());
                }
            }
        });
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                TipsUtil.showToast(context, "分享成功");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                TipsUtil.showToast(context, "分享失败");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                TipsUtil.showToast(context, "分享取消");
            }
        });
        // Starts the share, whose result comes back as a toast through the callback above.
        oks.show(context);
    }

    public static boolean checkIsInnerUrl(String url) {
        String[] split = url.split("://");
        if (split.length > 1) {
            if (split[0].equals(INNER_URI_QIEZI_WEB) || split[0].equals(FULI_PAGE) || split[0].equals(HOME_PAGE)||split[0].equals(URI_SHARE)
                    || split[0].equals(INNER_URI_QIEZI_WEB)) {
                return true;
            }
        }
        return false;
    }

    public static final Parcelable.Creator<WrapIntent> CREATOR = new Parcelable.Creator<WrapIntent>() {
        public WrapIntent createFromParcel(Parcel in) {
            return null;
        }

        public WrapIntent[] newArray(int size) {
            return new WrapIntent[0];
        }
    };
}
