/*
 * Process-wide singleton holding the application Context and the default environment mode, which
 * is TEST until changed. ApiSDK stores the Context during init and reads it back when it computes
 * the UA. Both fields are public as well as exposed through accessors, so a direct write skips
 * setGlobalEnvMode's null check and its log switch.
 */
package com.dravilia.api.global;

import android.content.Context;

import com.dravilia.api.constants.EnvModeEnum;
import com.dravilia.common.util.log.MsSdkLog;

public class SDKConfig {
    
    private static final String TAG = "ApiSDK.SDKConfig";
    
    /** API的SDK 单实例 */
    private static final SDKConfig instance = new SDKConfig();
    
    /** 全局的Context */
    public Context appContext = null;

    /** Api默认的环境模式 */
    public EnvModeEnum envMode = EnvModeEnum.TEST;

    /** 构造器 */
    private SDKConfig() {

    }

    /** 返回SDK单实例
     * 
     * @return SDKConfig对象 */

    public static SDKConfig getInstance() {
        return instance;
    }

    /** 获取全局的Context
     * @return android.content.Context */
    public Context getGlobalContext() {
        return appContext;
    }


    /** 设置全局的Context
     * @param appContext Android应用的Context */
    public void setGlobalContext(Context appContext) {
        this.appContext = appContext;
    }

    /** Api默认的环境模式 */
    public EnvModeEnum getGlobalEnvMode() {
        return envMode;
    }

    /** Api默认的环境模式
     * 
     * @param envMode */

    public void setGlobalEnvMode(EnvModeEnum envMode) {
        // A null mode is ignored. Switching to ONLINE turns log printing off, and switching later
        // to another mode does not turn it back on here.
        if (envMode != null) {
            this.envMode = envMode;

            if (EnvModeEnum.ONLINE.equals(envMode)) {
                // 线上环境关闭日志
                MsSdkLog.setPrintLog(false);
            }

        }
    }

}
