/*
 * Sets up process-wide libraries at app start and keeps a district id that the rest of the app can
 * read and set. onCreate first sets up the image controller. It then registers API and upload base
 * URLs for each server mode before initApiSDK starts the network library, records the app version
 * and picks the global mode. Finally it starts the Baidu map SDK and the location service. The
 * memory callbacks only log.
 */
package com.dravilia.buyer.app;

import android.app.Application;
import android.content.ComponentCallbacks2;

import com.baidu.mapapi.SDKInitializer;
import com.dravilia.api.constants.ApiConstant;
import com.dravilia.api.constants.EnvModeEnum;
import com.dravilia.api.global.ApiSDK;
import com.dravilia.buyer.service.UFLocationService;
import com.dravilia.buyer.util.ImageController;
import com.dravilia.buyer.util.Utils;
import com.dravilia.common.util.log.MsSdkLog;

public class UFanBuyerApp extends Application{
    private static final String TAG = "UFanBuyerApp";

    /**
     * Null until setDistrictId is called; nothing in this class fills it.
     */
    private Integer districtId= null;

    @Override
    public void onCreate() {
        super.onCreate();

        ImageController.INSTANCE.init(this);
        // Runs before initApiSDK so that every mode the switch can select already has its URLs.
        initApiURL();
        initApiSDK();

        // The Baidu map SDK must be initialized before its map or search classes are used; here
        // that happens before the location service is set up.
        SDKInitializer.initialize(this);
        UFLocationService.getInstance(this).init();
    }

    /**
     * Each of three server modes gets a default and an upload base URL. ADHOC and DEBUG have no
     * modes of their own and map to TEST in initApiSDK.
     */
    private void initApiURL() {
            ApiSDK.setDefaultBaseUrl(EnvModeEnum.ONLINE,
                    ApiConstant.BASE_URL_ENV_ONLINE);
            ApiSDK.setDefaultBaseUrl(EnvModeEnum.PREPARE,
                    ApiConstant.BASE_URL_ENV_PREPARE);
            ApiSDK.setDefaultBaseUrl(EnvModeEnum.TEST,
                    ApiConstant.BASE_URL_ENV_TEST);

            ApiSDK.setFileUploadBaseUrl(EnvModeEnum.ONLINE,
                    ApiConstant.BASE_UPLOAD_URL_ENV_ONLINE);
            ApiSDK.setFileUploadBaseUrl(EnvModeEnum.PREPARE,
                    ApiConstant.BASE_UPLOAD_URL_ENV_PREPARE);
            ApiSDK.setFileUploadBaseUrl(EnvModeEnum.TEST,
                    ApiConstant.BASE_UPLOAD_URL_ENV_TEST);
    }

    /**
     * 初始化API网络库
     */
    private void initApiSDK(){

        ApiSDK.asyncInit(getApplicationContext());

        String version = Utils.getFullVersionInfo(getApplicationContext());

        ApiSDK.setAppVersion(version);

        AppEnvEnum currentEnv = AppEnvHelper.currentEnv();
        // Replaces the value from AppEnvHelper, so the switch below always sets ONLINE, whatever
        // the build type or flavor.
        currentEnv = AppEnvEnum.ONLINE;
        // Maps PREPARE to PREPARE and ADHOC to TEST, and sends DEBUG through the default branch to
        // TEST.
        switch (currentEnv) {
            case ONLINE:
                ApiSDK.setGlobalEnvMode(EnvModeEnum.ONLINE);
                break;
            case PREPARE:
                ApiSDK.setGlobalEnvMode(EnvModeEnum.PREPARE);
                break;
            case ADHOC:
                ApiSDK.setGlobalEnvMode(EnvModeEnum.TEST);
                break;
            default:
                ApiSDK.setGlobalEnvMode(EnvModeEnum.TEST);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        MsSdkLog.d(TAG, "================onLowMemory");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        MsSdkLog.d(TAG, "================onTrimMemory level = "+level);

        // Only logs a message per level and frees no memory. Levels not listed log nothing beyond
        // the line above.
        switch (level) {
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE:
                MsSdkLog.d(TAG, "内存不足(后台进程超过5个)，并且该进程优先级比较高，需要清理内存");
                break;
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:
                MsSdkLog.d(TAG, "内存不足(后台进程不足5个)，并且该进程优先级比较高，需要清理内存");
                break;
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:
                MsSdkLog.d(TAG, "内存不足(后台进程不足3个)，并且该进程优先级比较高，需要清理内存");
                break;
            case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:
                MsSdkLog.d(TAG, "内存不足，并且该进程的UI已经不可见了,4.0增加");
                break;
            case ComponentCallbacks2.TRIM_MEMORY_BACKGROUND:
                MsSdkLog.d(TAG, "内存不足，并且该进程是后台进程,4.0增加");
                break;
            case ComponentCallbacks2.TRIM_MEMORY_MODERATE:
                MsSdkLog.d(TAG, "内存不足，并且该进程在后台进程列表的中部,4.0增加");
                break;
            case ComponentCallbacks2.TRIM_MEMORY_COMPLETE:
                MsSdkLog.d(TAG, "内存不足，并且该进程在后台进程列表最后一个，马上就要被清理,4.0增加");
                break;
        }

    }

    /**
     * May return null; callers must handle it.
     */
    public Integer getDistrictId() {
        return districtId;
    }

    public void setDistrictId(Integer districtId) {
        this.districtId = districtId;
    }
}
