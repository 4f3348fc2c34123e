/*
 * Keeps a process-wide table of temporarily locked APIs so callers can hold back requests for ten
 * seconds after a throttling response. Keys are built from the API name and version. lock records
 * a start time in a shared Hashtable, and isApiLocked compares a caller-supplied clock reading
 * against that time, removing the entry once the period has passed.
 */
package com.dravilia.api.util;

import com.dravilia.api.entity.ApiInfo;
import com.dravilia.api.entity.ApiResponse;
import com.dravilia.common.util.StringUtils;
import com.dravilia.common.util.log.MsSdkLog;

import java.util.Hashtable;
import java.util.List;

public class ApiLockHelper {

    private static final String TAG = "ApiSDK.ApiLockHelper";
    /**
     * Compared in milliseconds as LOCK_PERIOD * 1000L, giving a 10000 ms window.
     */
    private static final long LOCK_PERIOD = 10;// unit : second
    /**
     * 已经锁住的接口列表<br>
     * 锁定API，key=API缓存KEY，value=被锁时间（毫秒）
     */
    private static Hashtable<String, LockedEntity> lockedHashtable = new Hashtable<String, LockedEntity>();

    /**
     * Builds a lowercase key of the form $name$version from the trimmed values. For example, name
     * "User.Get" with version " 1.0 " gives "$user.get$1.0". Returns null if apiInfo is null or
     * either part is blank.
     */
    public static String getApiLockKey(ApiInfo apiInfo) {
        String key = null;
        if (null != apiInfo && StringUtils.isNotBlank(apiInfo.getApiName())
                && StringUtils.isNotBlank(apiInfo.getApiVersion())) {
            StringBuilder builder = new StringBuilder();
            builder.append("$").append(apiInfo.getApiName().trim());
            builder.append("$").append(apiInfo.getApiVersion().trim());
            key = builder.toString().toLowerCase();
        }
        return key;
    }

    /**
     * Returns true as soon as any key in the list is locked, and a null list counts as unlocked;
     * expired keys checked along the way are removed from the table.
     */
    public static boolean isApiLocked(List<String> lockList, long currentTimeMillis) {
        boolean ret = false;
        if (lockList != null) {
            for (String key : lockList) {
                if (isApiLocked(key, currentTimeMillis)) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * 判断接口是否已被锁定.
     * 
     * @param key
     *            = apiLockKey(apiName+apiVersion)
     * @return true=已被锁定，false=未被锁定
     */
    public static boolean isApiLocked(String key, long currentTimeMillis) {
        boolean ret = false;

        do {
            if (StringUtils.isBlank(key)) {
                break;
            }

            LockedEntity lockedEntity = lockedHashtable.get(key);
            if (lockedEntity == null) {
                break;
            }

            // Math.abs lets a clock reading earlier than the lock start also fall inside the
            // window. For example, a start of 100000 and a now of 95000 differ by 5000 ms, so the
            // API is still locked. An expired entry is removed here, so each check also prunes the
            // table.
            if (Math.abs(currentTimeMillis - lockedEntity.lockStartTime) < LOCK_PERIOD * 1000L) {
                ret = true;
            } else {
                unLock(key);
            }
            MsSdkLog.e(TAG, "" + lockedEntity.lockStartTime);
            MsSdkLog.e(TAG, currentTimeMillis + "");
            MsSdkLog.e(TAG, "" + (currentTimeMillis - lockedEntity.lockStartTime));
        } while (false);

        return ret;
    }

    public static void lock(List<String> lockList, long currentTimeMillis) {
        if (lockList != null) {
            for (String key : lockList) {
                lock(key, currentTimeMillis);
            }
        }
    }

    public static void lock(String key, long currentTimeMillis) {
        do {
            if (StringUtils.isBlank(key)) {
                break;
            }

            // Locking a key that is already present restarts its window from the new time and
            // reuses the existing entity.
            LockedEntity lockedEntity = lockedHashtable.get(key);

            if (lockedEntity == null) {
                lockedEntity = new LockedEntity(key, currentTimeMillis);
            } else {
                lockedEntity.setLockStartTime(currentTimeMillis);
            }

            lockedHashtable.put(key, lockedEntity);

            MsSdkLog.d(TAG, lockedEntity.toString() + "被限流" + LOCK_PERIOD + "秒");
        } while (false);
    }

    private static void unLock(String key) {
        do {
            if (StringUtils.isBlank(key)) {
                break;
            }

            lockedHashtable.remove(key);

        } while (false);
    }

    public static void lockApiByApiResponse(ApiResponse apiResponse) {

    }
}
