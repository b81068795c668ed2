/*
 * Plain holder for one promoted app, as the home feeds and ShareActivity's more-apps list use it:
 * a name, a store link, an image link and an optional label. The label accessors are spelled
 * getappLabel and setappLabel, and callers use those exact names.
 */
package com.midevex.slowmotionvideomaker.connection;

public class App {
    private String appName;
    private String appUrl;
    private String imgUrl;
    private String appLabel;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getappLabel() {
        return appLabel;
    }

    public void setappLabel(String appLabel) {
        this.appLabel = appLabel;
    }
}
