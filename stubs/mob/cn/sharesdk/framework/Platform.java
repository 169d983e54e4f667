// Stand-in for ShareSDK's Platform (cn.sharesdk.framework), written for this project: sign-in completes with an identity given by system properties, share completes and is recorded.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

/**
 * One third-party platform (SinaWeibo, Wechat, WechatMoments, ...). Nothing talks to the real
 * services:
 * <ul>
 * <li>{@link #showUser(String)} / {@link #authorize()} complete later on the main looper with the
 * identity in the system properties {@code share.<name>.userId}, {@code .userName},
 * {@code .userGender}, {@code .userIcon} (and {@code .unionid}, put in the result map under
 * "unionid"). Without a userId the listener's onCancel is called.</li>
 * <li>{@link #share(ShareParams)} completes (onComplete, {@link #ACTION_SHARE}) on the main looper
 * and the params are kept in {@link ShareSDK#shared()}.</li>
 * <li>{@link #isClientValid()}: no platform app is installed on this host.</li>
 * </ul>
 */
public class Platform {
    private static final String TAG = "ShareSDK-standin";

    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private volatile PlatformActionListener listener;
    private boolean ssoDisabled;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener l) {
        listener = l;
    }

    /** Whether single sign-on through the platform's app is disabled; recorded only. */
    public void SSOSetting(boolean disable) {
        ssoDisabled = disable;
    }

    /** True once a sign-in has completed with a user id. */
    public boolean isAuthValid() {
        return db.getUserId().length() > 0;
    }

    /** Same as {@link #isAuthValid()}. */
    public boolean isValid() {
        return isAuthValid();
    }

    public boolean isClientValid() {
        return false;
    }

    public void authorize() {
        signIn(ACTION_AUTHORIZING);
    }

    /** Signs in if needed and reports the user's info; account is ignored (null = self). */
    public void showUser(String account) {
        signIn(ACTION_USER_INFOR);
    }

    public void share(final ShareParams params) {
        final PlatformActionListener l = listener;
        post(new Runnable() {
            @Override
            public void run() {
                if (params != null) {
                    params.platform = name;
                    ShareSDK.record(params);
                }
                Log.i(TAG, name + " shared " + params);
                if (l != null) {
                    l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
                }
            }
        });
    }

    private void signIn(final int action) {
        final PlatformActionListener l = listener;
        post(new Runnable() {
            @Override
            public void run() {
                String userId = prop("userId");
                if (userId == null || userId.length() == 0) {
                    if (l != null) {
                        l.onCancel(Platform.this, action);
                    }
                    return;
                }
                db.set(userId, prop("userName"), prop("userGender"), prop("userIcon"));
                HashMap<String, Object> res = new HashMap<>();
                res.put("id", db.getUserId());
                res.put("nickname", db.getUserName());
                res.put("gender", db.getUserGender());
                res.put("icon", db.getUserIcon());
                String unionid = prop("unionid");
                if (unionid != null && unionid.length() > 0) {
                    res.put("unionid", unionid);
                }
                if (l != null) {
                    l.onComplete(Platform.this, action, res);
                }
            }
        });
    }

    private String prop(String key) {
        return System.getProperty("share." + name + "." + key);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    @Override
    public String toString() {
        return "Platform[" + name + "]";
    }

    /** What is shared. */
    public static class ShareParams {
        String platform;
        private String title;
        private String titleUrl;
        private String text;
        private String imageUrl;
        private String imagePath;
        private String url;
        private String site;
        private String siteUrl;
        private int shareType;

        public ShareParams() {
        }

        /** Name of the platform this was shared to; null until shared. */
        public String getPlatform() {
            return platform;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getImagePath() {
            return imagePath;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setSite(String site) {
            this.site = site;
        }

        public void setSiteUrl(String siteUrl) {
            this.siteUrl = siteUrl;
        }

        public int getShareType() {
            return shareType;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        @Override
        public String toString() {
            return "ShareParams{platform=" + platform + ", type=" + shareType + ", title=" + title
                    + ", text=" + text + ", url=" + url + ", imageUrl=" + imageUrl
                    + ", imagePath=" + imagePath + "}";
        }
    }
}
