// Stand-in for ShareSDK's OnekeyShare customize callback (cn.sharesdk.onekeyshare), written for this project.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

/** Lets the caller adjust the params for the chosen platform just before they are shared. */
public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
