/*
 * Holder for one app that can receive a share: its display name, its package name and its icon,
 * with a getter and a setter for each and no other logic.
 */
package com.midevex.slowmotionvideomaker.connection;

import android.graphics.drawable.Drawable;

public class ShareApps {
    private String appName;
    private String packName;
    private Drawable icon;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
