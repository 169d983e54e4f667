// Stand-in for ShareSDK's WeChat app-extend media object (cn.sharesdk.wechat.utils.WXAppExtendObject), written for this project.
package cn.sharesdk.wechat.utils;

/** App-defined payload carried by a WeChat message. */
public class WXAppExtendObject {
    public String extInfo;
    public String filePath;

    public WXAppExtendObject() {
    }
}
