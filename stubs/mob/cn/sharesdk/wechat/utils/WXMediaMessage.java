// Stand-in for ShareSDK's WeChat message holder (cn.sharesdk.wechat.utils.WXMediaMessage), written for this project.
package cn.sharesdk.wechat.utils;

/** A message coming from WeChat; its media object, if any. */
public class WXMediaMessage {
    public String title;
    public String description;
    public Object mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(Object mediaObject) {
        this.mediaObject = mediaObject;
    }
}
