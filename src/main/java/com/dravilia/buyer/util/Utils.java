/*
 * Static helpers for phone and card number display, money and distance text, app version lookup,
 * network images and payment. The number formatters return null for null input. The version
 * getters share getPackageInfo, and platformPay creates a new PayService for each payment.
 */
package com.dravilia.buyer.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.ImageView;

import com.dravilia.buyer.model.Money;
import com.dravilia.buyer.pay.PayService;
import com.dravilia.buyer.pay.UFAllPayInfo;
import com.dravilia.common.util.log.MsSdkLog;

import java.util.regex.Pattern;

/**
 * 格式化、版本信息和支付入口等公共方法。
 */
public class Utils {
    private static final String TAG = "Utils";

    /**
     * 手机号码：1 开头的 11 位数字
     */
    public static boolean isMobileNO(String mobiles) {
        if (mobiles == null) {
            return false;
        }
        // matches requires the whole string to fit, so "13812345678" passes while a 12-digit
        // string, or one with spaces, fails.
        return Pattern.compile("^1\\d{10}$").matcher(mobiles).matches();
    }

    /**
     * 13812345678 -> 138****5678。其他长度原样返回，null 返回 null。
     */
    public static String numberFormatStar(String number) {
        if (number == null || number.length() != 11) {
            return number;
        }
        // Keeps the first three and last four digits; the middle four are replaced whatever they
        // are.
        return number.substring(0, 3) + "****" + number.substring(7);
    }

    /**
     * 手机号码按 3-4-4 加空格：13812345678 -> 138 1234 5678。其他号码去掉空格返回。
     */
    public static String numberFormatEdit(String number) {
        if (number == null) {
            return null;
        }
        // Spaces are stripped first, so formatting an already spaced number gives the same result.
        String digits = number.replaceAll(" ", "");
        if (!digits.startsWith("1")) {
            return digits;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // Spaces go only before index 3 and index 7, so longer input is not split further, and
            // "1381234" gives "138 1234".
            if (i == 3 || i == 7) {
                sb.append(' ');
            }
            sb.append(digits.charAt(i));
        }
        return sb.toString();
    }

    /**
     * 卡号每 4 位加一个空格。
     */
    public static String cardNumberFormatEdit(String number) {
        if (number == null) {
            return null;
        }
        String digits = number.replaceAll(" ", "");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // Example: "12345678" becomes "1234 5678" and "123456789" becomes "1234 5678 9", with
            // no trailing space.
            if (i > 0 && i % 4 == 0) {
                sb.append(' ');
            }
            sb.append(digits.charAt(i));
        }
        return sb.toString();
    }

    public static void displayNetworkImage(ImageView imageView, String url) {
        ImageController.INSTANCE.displayNetworkImage(imageView, url);
    }

    /**
     * 分 -> 元，1234 -> "12.34"，不带 "￥"。
     */
    public static String getFormatMoney(Integer fen) {
        return new Money(fen).toSimpleString();
    }

    /**
     * 配送距离：不足 1000 米显示米，否则显示保留一位小数的公里。
     */
    public static String deliveryDistFormat(int metres) {
        if (metres < 1000) {
            return metres + "m";
        }
        // Formatted with the device's default locale, so 1500 m gives "1.5km", with a comma as the
        // decimal mark in some locales.
        return String.format("%.1fkm", metres / 1000.0);
    }

    /**
     * 版本名.版本号，如 0.9.1
     */
    public static String getFullVersionInfo(Context context) {
        // If the package lookup fails, the name is "" and the code is 0, so this returns ".0".
        return getVersionName(context) + "." + getVersionCode(context);
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionName : "";
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionCode : 0;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            MsSdkLog.e(TAG, e.toString());
            return null;
        }
    }

    /**
     * 调起支付平台，结果通过 listener 返回。
     */
    public static void platformPay(Context context, PayService.OnPayListener listener, UFAllPayInfo payInfo) {
        new PayService(context, listener).pay(payInfo);
    }
}
