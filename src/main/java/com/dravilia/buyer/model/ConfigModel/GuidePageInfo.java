/*
 * Holds the list of image URLs shown on the guide pages.
 */
package com.dravilia.buyer.model.ConfigModel;

import java.util.List;

public class GuidePageInfo {
    /**
     * 图片地址URL
     */
    public List<String> urls;
}
