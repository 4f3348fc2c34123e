/*
 * Plain holder for one boot screen entry: a key, a URL, and effectieTime and invalidTime as
 * strings.
 */
package com.dravilia.buyer.model.ConfigModel;

public class BootScreenInfo {
    public String key;
    public String url;
    public String effectieTime;
    public String invalidTime;
}
