/*
 * Static entry point that initialises the SDK once and holds global settings: base and upload URLs
 * per environment, plus protocol values such as API and SDK version, app version, location,
 * session id and user agent. Init needs a non-null Context. syncInit runs it on the calling
 * thread, and asyncInit schedules syncInit on the default thread pool. syncInit checks isInit
 * again under initLock, so setup completes at most once. A failure is only logged and leaves
 * isInit false, so a later call retries. The setter methods do not check isInit.
 */
package com.dravilia.api.global;

import android.content.Context;
import android.text.TextUtils;

import com.dravilia.api.constants.ApiConstant;
import com.dravilia.api.constants.ApiProtocolConstants;
import com.dravilia.api.constants.EnvModeEnum;
import com.dravilia.api.protocol.reader.ApiProtocolVersionPReader;
import com.dravilia.api.protocol.reader.ApiSdkVersionPReader;
import com.dravilia.api.protocol.reader.AppVersionPReader;
import com.dravilia.api.protocol.reader.LocationLatPReader;
import com.dravilia.api.protocol.reader.LocationLngPReader;
import com.dravilia.api.protocol.reader.SidPReader;
import com.dravilia.common.util.StringUtils;
import com.dravilia.common.util.log.MsSdkLog;
import com.dravilia.net.task.ThreadPoolExecutorFactory;
import com.dravilia.net.util.NetworkSdkSettings;
import com.dravilia.xstate.XState;
import com.dravilia.xstate.util.PhoneInfo;

/**  Api接口SDK 提供接口请求相关方法
 * 
 */

public class ApiSDK
{ 
    
    private static final String TAG = "ApiSDK.ApiSDK";
    
    /** 是否已经完成 SDK的初始化 */
    private static volatile boolean isInit = false;
    /**
     * Monitor for the init section; notifyAll runs after every attempt, success or failure, so any
     * thread waiting on it wakes.
     */
    private static Object initLock = new Object();

    /** 内部参数配置 */
    private static SDKConfig sdkConfig = SDKConfig.getInstance();
    
    /** 默认url地址 */
    private static String[] defaultBaseUrl = new String[3];
    static {
        // The array has three slots indexed by getEnvMode(), so each mode value must fall in 0..2
        // or these writes throw.
        defaultBaseUrl[EnvModeEnum.ONLINE.getEnvMode()] = ApiConstant.BASE_URL_ENV_ONLINE;
        defaultBaseUrl[EnvModeEnum.PREPARE.getEnvMode()] = ApiConstant.BASE_URL_ENV_PREPARE;
        defaultBaseUrl[EnvModeEnum.TEST.getEnvMode()] = ApiConstant.BASE_URL_ENV_TEST;
    }

    /** 设置默认的环境的URL地址。
     * @param env 环境类型
     * @param url Api默认的地址 */

    public static void setDefaultBaseUrl(EnvModeEnum env, String url)
    {
        // A null env or an empty url is ignored. Both the ApiConstant field and the array slot are
        // updated, so getDefaultBaseUrl returns the new value.
        if (env != null && !TextUtils.isEmpty(url))
        {
            if (env == EnvModeEnum.ONLINE)
            {
                ApiConstant.BASE_URL_ENV_ONLINE = url;
            }
            else if (env == EnvModeEnum.PREPARE)
            {
                ApiConstant.BASE_URL_ENV_PREPARE = url;
            }
            else
            {
                ApiConstant.BASE_URL_ENV_TEST = url;
            }
            // The array write uses env's own index even though the else branch above treats every
            // non-ONLINE, non-PREPARE mode as TEST.
            defaultBaseUrl[env.getEnvMode()] = url;
        }

    }

    /** 获取默认的环境的URL地址。
     * @param env 环境类型 */

    public static String getDefaultBaseUrl(EnvModeEnum env)
    {
        // A null env falls back to the ONLINE URL.
        return env != null ? defaultBaseUrl[env.getEnvMode()] : defaultBaseUrl[EnvModeEnum.ONLINE.getEnvMode()];
    }

    /** 设置默认的环境的文件上传URL地址。
     * @param env 环境类型
     * @param url 文件上传默认的地址 */

    public static void setFileUploadBaseUrl(EnvModeEnum env, String url)
    {
        // Unlike base URLs, upload URLs live only in ApiConstant, with no array copy.
        if (env != null && !TextUtils.isEmpty(url))
        {
            if (env == EnvModeEnum.ONLINE)
            {
                ApiConstant.BASE_UPLOAD_URL_ENV_ONLINE = url;
            }
            else if (env == EnvModeEnum.PREPARE)
            {
                ApiConstant.BASE_UPLOAD_URL_ENV_PREPARE = url;
            }
            else
            {
                ApiConstant.BASE_UPLOAD_URL_ENV_TEST = url;
            }
        }

    }

    /** 获取默认的环境的文件上传URL地址。
     * @param env 环境类型 */

    public static String getFileUploadBaseUrl(EnvModeEnum env)
    {
        // Any env other than ONLINE or PREPARE, null included, gives the TEST upload URL, whereas
        // getDefaultBaseUrl maps null to ONLINE.
        return env == EnvModeEnum.ONLINE ? ApiConstant.BASE_UPLOAD_URL_ENV_ONLINE
                : env == EnvModeEnum.PREPARE ? ApiConstant.BASE_UPLOAD_URL_ENV_PREPARE
                        : ApiConstant.BASE_UPLOAD_URL_ENV_TEST;
    }


    /**
     * Chooses the UA in order: the value already stored in XState, then phone base info from the
     * global Context, then a synthetic string. It reads the Context from sdkConfig, which syncInit
     * stores before it reaches here.
     */
    private static void resetUA()
    {
        String uaStr =  XState.getValue("ua");

        // 获得手机基础UA信息
        if (StringUtils.isBlank(uaStr))
        {
            uaStr = PhoneInfo.getPhoneBaseInfo(sdkConfig.getGlobalContext());
        }

        // 系统默认
        if (StringUtils.isBlank(uaStr))
        {
            // With empty parts the result is "APISDK/" + SDK version + " (;;;)".
            StringBuilder sbUA = new StringBuilder("APISDK/").append(ApiProtocolConstants.SDK_VERSION_VALUE);
            sbUA.append(" (").append("").append(";");
            sbUA.append("").append(";");
            sbUA.append("").append(";");
            sbUA.append("").append(")");
            
            XState.setValue("ua", sbUA.toString());
        }
        // 使用手机基础UA信息，并补充SDK的版本号
        else
        {
            // The "$$#sdk_version#$$" token is replaced by the SDK version. A string without it is
            // stored unchanged, and so is a stored UA on a rerun, since its token was already
            // replaced.
            uaStr = uaStr.replace("$$#sdk_version#$$", ApiProtocolConstants.SDK_VERSION_VALUE);
            XState.setValue("ua", uaStr);
        }
    }

    /** SDK初始化.
     * @param appContext 应用全局的Context */

    public static synchronized void asyncInit(final Context appContext)
    {
        if (!isInit)
        {
            // The null check runs on the caller's thread, so the exception reaches the caller
            // instead of being lost in the pool task.
            if (appContext == null)
            {
                MsSdkLog.e(TAG,"[ApiSDK init] The Parameter context can not be null.");
                throw new IllegalArgumentException("The Parameter context can not be null.");
            }

            // 异步初始化SDK
            Runnable initTask = new Runnable()
            {

                @Override
                public void run()
                {
                    ApiSDK.syncInit(appContext);
                }
            };
            // The isInit check above is only a fast path: two calls before the first task finishes
            // submit two tasks, and syncInit's own checks make the second do nothing.
            ThreadPoolExecutorFactory.getDefaultThreadPoolExecutor().submit(initTask);
        }
    }

    public static synchronized void syncInit(Context appContext)
    {
        if (!isInit)
        {
            if (appContext == null)
            {
                MsSdkLog.e(TAG,"[ApiSDK init] The Parameter context can not be null.");
                throw new IllegalArgumentException("The Parameter context can not be null.");
            }

            MsSdkLog.d(TAG,"[init] ApiSDK init called.");
            // The method is already static synchronized on the class; initLock adds a second lock
            // around the re-check of isInit.
            synchronized (initLock)
            {
                if (!isInit)
                {
                    MsSdkLog.d(TAG,"[init] ApiSDK init start.");

                    try
                    {
                        // The Context is stored first because resetUA, reached through
                        // initProtocolParams, reads it back from sdkConfig.
                        sdkConfig.setGlobalContext(appContext);
                        // NetworkSDK 初始化
                        NetworkSdkSettings.init(appContext);
                        XState.init(appContext);

                        /** api默认所需协议参数值绑定 */
                        initProtocolParams();

                        // Set only after every step has succeeded; any exception skips this, so
                        // init can be retried.
                        isInit = true;
                        MsSdkLog.d(TAG,"[init] ApiSDK init success.");
                    }
                    catch (Exception e)
                    {
                        MsSdkLog.e(TAG,"[init] ApiSDK init failed.",e);
                    }
                    finally
                    {
                        initLock.notifyAll();
                    }

                }
            }
        }

    }

    /** 是否初始化成功
     * 
     * @return boolean */

    public static boolean isInit()
    {
        return isInit;
    }

    /** 默认的协议字段值 */
    private static void initProtocolParams()
    {
        // 绑定api协议版本
        ApiProtocolVersionPReader.getInstance().setValue(ApiProtocolConstants.API_PROTOCOL_VERSION_VALUE);

        /** 设置当前SDK版本号 */
        ApiSdkVersionPReader.getInstance().setValue(ApiProtocolConstants.SDK_VERSION_VALUE);

        // UA计算
        resetUA();
    }

    /** 实时修改App版本号 */
    public static void setAppVersion(String appVersion){
        // A blank or null version is ignored, keeping the previous value.
        if (StringUtils.isNotBlank(appVersion)){
            AppVersionPReader.getInstance().setValue(appVersion);
        }
    }

    /** 实时修改定位位置 */
    public static void setLocation(String lng, String lat){
        // Both must be non-blank; if either is blank, neither is written, so lng and lat always
        // change together.
        if (StringUtils.isNotBlank(lng) && StringUtils.isNotBlank(lat)){
            LocationLngPReader.getInstance().setValue(lng);
            LocationLatPReader.getInstance().setValue(lat);
        }
    }

    /**
     * Each argument is handled on its own: a non-blank userId goes to XState and a non-blank sid
     * to SidPReader, and blank ones are skipped.
     */
    public static void setUserInfo(String userId, String sid){
        if (StringUtils.isNotBlank(userId)){
            XState.setValue("userId", userId);
        }
        
        if (StringUtils.isNotBlank(sid)){
            SidPReader.getInstance().setValue(sid);
        }
    }

    /** Api默认全局的环境模式
     * 
     * @param envMode */

    public static void setGlobalEnvMode(EnvModeEnum envMode)
    {
        // Passes through to SDKConfig, where null is ignored and ONLINE turns off log printing.
        SDKConfig.getInstance().setGlobalEnvMode(envMode);
    }


}
