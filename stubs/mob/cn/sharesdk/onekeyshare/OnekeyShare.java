// Stand-in for ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare.OnekeyShare), written for this project: no share sheet; show() shares straight to the chosen platform through the Platform stand-in.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * Collects what to share, then {@link #show(Context)} builds the {@link Platform.ShareParams}
 * (title, title url, text, image url, url, site, site url; type web page when there is a url,
 * else image when there is an image, else text), lets the customize callback adjust them and
 * shares to the platform set with {@link #setPlatform(String)}. The platform picker is not
 * rebuilt: with no known platform the callback's onError is called.
 */
public class OnekeyShare {
    private String address;
    private String title;
    private String titleUrl;
    private String text;
    private String imageUrl;
    private String url;
    private String site;
    private String siteUrl;
    private String venueName;
    private String venueDescription;
    private float latitude;
    private float longitude;
    private boolean silent;
    private boolean ssoDisabled;
    private String platform;
    private ShareContentCustomizeCallback customizeCallback;
    private PlatformActionListener callback;

    public OnekeyShare() {
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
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

    public void setVenueName(String venueName) {
        this.venueName = venueName;
    }

    public void setVenueDescription(String venueDescription) {
        this.venueDescription = venueDescription;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void disableSSOWhenAuthorize() {
        ssoDisabled = true;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback cb) {
        customizeCallback = cb;
    }

    public void setCallback(PlatformActionListener cb) {
        callback = cb;
    }

    public void show(Context context) {
        Platform p = ShareSDK.getPlatform(platform);
        if (p == null) {
            final PlatformActionListener cb = callback;
            if (cb != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onError(null, Platform.ACTION_SHARE,
                                new IllegalStateException("no platform chosen (the share sheet is not available)"));
                    }
                });
            }
            return;
        }
        // Only these seven fields reach the params; the address, venue, latitude, longitude and
        // silent setters store values that show() never reads, whereas OnekeyShare passes them on
        // and, when silent, shares without its edit page.
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(title);
        sp.setTitleUrl(titleUrl);
        sp.setText(text);
        sp.setImageUrl(imageUrl);
        sp.setUrl(url);
        sp.setSite(site);
        sp.setSiteUrl(siteUrl);
        if (url != null && url.length() > 0) {
            sp.setShareType(Platform.SHARE_WEBPAGE);
        } else if (imageUrl != null && imageUrl.length() > 0) {
            sp.setShareType(Platform.SHARE_IMAGE);
        } else {
            sp.setShareType(Platform.SHARE_TEXT);
        }
        if (customizeCallback != null) {
            customizeCallback.onShare(p, sp);
        }
        p.SSOSetting(ssoDisabled);
        p.setPlatformActionListener(callback);
        p.share(sp);
    }
}
