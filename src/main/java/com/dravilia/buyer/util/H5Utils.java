package com.dravilia.buyer.util;

import com.dravilia.api.constants.ProtocolEnum;
import com.dravilia.api.global.ApiSDK;
import com.dravilia.api.global.SDKConfig;

/**
 * H5 page addresses. They live under "/h5/" on the API host of the current env, so they follow
 * whatever server the app is pointed at.
 */
public class H5Utils {

    /** 服务条款 */
    public static String getServiceTermsUrl() {
        return getH5BaseUrl() + "serviceTerms.html";
    }

    /** 介绍页面 */
    public static String getIntroUrl() {
        return getH5BaseUrl() + "intro.html";
    }

    private static String getH5BaseUrl() {
        return ProtocolEnum.HTTP.getProtocol()
                + ApiSDK.getDefaultBaseUrl(SDKConfig.getInstance().getGlobalEnvMode()) + "/h5/";
    }
}
