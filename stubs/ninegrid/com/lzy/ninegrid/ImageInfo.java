// Working replacement for the ninegridview library (com.lzy.ninegrid), written for this project: one picture of a grid or a preview.
package com.lzy.ninegrid;

import java.io.Serializable;

/**
 * One picture: its thumbnail and full-size urls, and the bounds of the view that showed it
 * (window coordinates, below the status bar), which callers fill in before a preview.
 */
public class ImageInfo implements Serializable {
    private String thumbnailUrl;
    private String bigImageUrl;
    public int imageViewHeight;
    public int imageViewWidth;
    public int imageViewX;
    public int imageViewY;

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getBigImageUrl() {
        return bigImageUrl;
    }

    public void setBigImageUrl(String bigImageUrl) {
        this.bigImageUrl = bigImageUrl;
    }
}
