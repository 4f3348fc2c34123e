/*
 * Gathers one configuration result: a version string, the isNewest and isOpenGuidPage flags, and
 * nested boot screen, H5 URL and upgrade data.
 */
package com.dravilia.buyer.model.ConfigModel;

import com.dravilia.buyer.model.AppUpgrade;

public class ConfigCenterInfo {
    public String version;
    public boolean isNewest;
    public boolean isOpenGuidPage;
    public BootScreenInfo bootScreenInfo;
    public H5Urls h5Urls;
    public AppUpgrade upgradeInfo;

    public ConfigCenterInfo() {}
}
