/*
 * Holds one advertisement's image address and click-through page address. Both are plain strings
 * stored as given, null until set, with no format checks.
 */
package com.quanotra.skxwy.entity;

/**
 * 广告位上的一条广告：图片地址与点击后打开的网页地址。
 */
public class Advertis {
    private String adImgUrl; // 广告图片地址
    private String adHtmlUrl; // 点击广告打开的网页地址

    public String getAdImgUrl() {
        return adImgUrl;
    }

    public void setAdImgUrl(String adImgUrl) {
        this.adImgUrl = adImgUrl;
    }

    public String getAdHtmlUrl() {
        return adHtmlUrl;
    }

    public void setAdHtmlUrl(String adHtmlUrl) {
        this.adHtmlUrl = adHtmlUrl;
    }
}
