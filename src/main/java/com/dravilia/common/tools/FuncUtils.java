/*
 * Debounces clicks with one static timestamp that all callers share, under a class-wide lock.
 */
package com.dravilia.common.tools;

/**
 * 通用功能工具
 */
public class FuncUtils {

    /** 两次点击的最小间隔(毫秒) */
    private static final long DOUBLE_CLICK_INTERVAL = 500;

    private static long lastClickTime;

    /**
     * 距上一次点击不足间隔时为true
     */
    public static synchronized boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < DOUBLE_CLICK_INTERVAL) {
            return true;
        }
        // Only accepted clicks move the timestamp, so rapid repeats are measured from the first
        // one: clicks at 0, 300 and 600 ms give false, true, false.
        lastClickTime = time;
        return false;
    }
}
