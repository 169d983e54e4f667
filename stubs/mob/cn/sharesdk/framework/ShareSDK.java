// Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK), written for this project: one Platform object per name, and a record of everything shared.
package cn.sharesdk.framework;

import android.content.Context;

import com.mob.MobSDK;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Entry point: platforms by name and, for tests, the list of what was shared. */
public class ShareSDK {
    private static final Map<String, Platform> PLATFORMS = new HashMap<>();
    private static final List<Platform.ShareParams> SHARED = new ArrayList<>();

    private ShareSDK() {
    }

    /** Older screens' initialisation; same as MobSDK.init. */
    public static void initSDK(Context context) {
        MobSDK.init(context);
    }

    /** Older screens' shutdown; the stand-in holds nothing open. */
    public static void stopSDK(Context context) {
    }

    /** The one Platform object for name (created on first use); null for a null or empty name. */
    public static synchronized Platform getPlatform(String name) {
        if (name == null || name.length() == 0) {
            return null;
        }
        Platform p = PLATFORMS.get(name);
        if (p == null) {
            if (SinaWeibo.NAME.equals(name)) {
                p = new SinaWeibo();
            } else if (Wechat.NAME.equals(name)) {
                p = new Wechat();
            } else if (WechatMoments.NAME.equals(name)) {
                p = new WechatMoments();
            } else {
                p = new Platform(name);
            }
            PLATFORMS.put(name, p);
        }
        return p;
    }

    /** Everything shared so far, oldest first (each with {@link Platform.ShareParams#getPlatform()}). */
    public static synchronized List<Platform.ShareParams> shared() {
        return Collections.unmodifiableList(new ArrayList<>(SHARED));
    }

    /** Forgets the shares and the signed-in identities (for tests). */
    public static synchronized void reset() {
        SHARED.clear();
        PLATFORMS.clear();
    }

    static synchronized void record(Platform.ShareParams params) {
        SHARED.add(params);
    }
}
