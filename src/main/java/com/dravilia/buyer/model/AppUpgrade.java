/*
 * Upgrade check result; upgrade is a boxed code and may be null.
 */
package com.dravilia.buyer.model;

public class AppUpgrade {
    public Integer upgrade;
    public String newVersion;
    public String url;
    public String evaUrl;
    public String desc;
    public boolean showNotice;
}
