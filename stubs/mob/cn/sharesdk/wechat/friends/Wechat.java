// Stand-in for ShareSDK's Wechat platform (cn.sharesdk.wechat.friends.Wechat), written for this project; see cn.sharesdk.framework.Platform for its behaviour.
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

/** The Wechat platform; obtain it with ShareSDK.getPlatform(Wechat.NAME). */
public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    public Wechat() {
        super(NAME);
    }
}
