/*
 * Wraps android.util.Log behind one static switch, which every static level method checks before
 * it writes. An instance collects pieces in a builder and hands the joined text, under its tag, to
 * the static d or i.
 */
package com.dravilia.common.util.log;

import android.util.Log;

/**
 * SDK日志，printLog关闭时不输出。
 * <p>也可拼接后输出：new MsSdkLog(tag).append(a).append(b).d();
 */
public class MsSdkLog {

    /**
     * Starts true, so output stays on until setPrintLog(false) is called.
     */
    private static boolean printLog = true;

    private String tag;

    /**
     * Never cleared, so calling d() or i() again writes the whole text collected so far once more.
     */
    private StringBuilder msg = new StringBuilder();

    public MsSdkLog(String tag) {
        this.tag = tag;
    }

    /**
     * Returns this so calls can chain; StringBuilder writes "null" for a null argument.
     */
    public MsSdkLog append(Object obj) {
        msg.append(obj);
        return this;
    }

    public void d() {
        d(tag, msg.toString());
    }

    public void i() {
        i(tag, msg.toString());
    }

    public static boolean isPrintLog() {
        return printLog;
    }

    public static void setPrintLog(boolean printLog) {
        MsSdkLog.printLog = printLog;
    }

    public static void d(String tag, String msg) {
        if (printLog) {
            // String.valueOf turns a null message into the text "null" before it reaches Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (printLog) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (printLog) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (printLog) {
            Log.w(tag, String.valueOf(msg), tr);
        }
    }

    public static void e(String tag, String msg) {
        if (printLog) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (printLog) {
            Log.e(tag, String.valueOf(msg), tr);
        }
    }
}
