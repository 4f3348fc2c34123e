/*
 * Static helpers shared by screens: toasts and dialogs, dp-to-pixel and screen-width lookups,
 * keyboard hiding, and navigation to the app's screens. Most navigation helpers start their target
 * with a plain Intent. The two order screens receive the order as fastjson JSON under the extra
 * key "key_intent_order_details", and the receiving screens must read it back with the same key.
 */
package com.dravilia.buyer.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.fastjson.JSON;
import com.dravilia.buyer.activity.MainActivity;
import com.dravilia.buyer.activity.account.ModifyPasswordActivity;
import com.dravilia.buyer.activity.order.EvaluationActivity;
import com.dravilia.buyer.activity.order.OrderProcessActivity;
import com.dravilia.buyer.activity.settings.AboutUFActivity;
import com.dravilia.buyer.activity.settings.CouponsActivity;
import com.dravilia.buyer.activity.settings.FlavorActivity;
import com.dravilia.buyer.activity.settings.OrderListActivity;
import com.dravilia.buyer.activity.settings.UserSuggestionActivity;
import com.dravilia.buyer.model.OrderModel.OrderDetails;
import com.dravilia.common.ui.ToastTools;
import com.dravilia.common.ui.Tools;

/**
 * 界面相关的公共方法：提示、对话框、尺寸换算和页面跳转。
 */
public class ContextTools {

    /** 密码最短长度 */
    public static final int PWD_MIN_LENGTH = 6;

    /** 分页请求的每页条数 */
    public static final Integer DEFAULT_PAGE_SIZE = 10;

    /** 百度地图缩放级别 */
    public static final float BAIDU_ZOOM = 17.0f;
    /**
     * Same zoom level as BAIDU_ZOOM, kept as an Integer for callers that need the boxed type.
     */
    public static final Integer BAIDU_ZOOM_17 = 17;

    /**
     * True only for a finishing Activity; null and other Contexts give false.
     */
    public static boolean isActivityFinish(Context context) {
        return Tools.isActivityFinish(context);
    }

    /**
     * type：0 成功，1 失败，2 警告，3 网络（与 ToastTools 相同）。
     */
    public static void showToastMessage(Context context, int type, String msg) {
        ToastTools.showToast(context, type, msg);
    }

    /**
     * 只有一个确定按钮的对话框。title 和 listener 可以为 null。
     */
    public static void positiveAlertDialog(Context context, String title, String msg,
                                           DialogInterface.OnClickListener listener) {
        // The builder needs a Context that can host a window, such as an Activity, for show to
        // succeed.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(msg);
        // A null listener still leaves a working button, since AlertDialog buttons dismiss the
        // dialog after the click.
        builder.setPositiveButton("确定", listener);
        builder.show();
    }

    /**
     * 回到首页：MainActivity 成为新任务的根，欢迎页等之前的页面都被清除。
     */
    public static void popToMainActivity(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        // CLEAR_TASK takes effect only together with NEW_TASK; together they empty the current
        // task before MainActivity starts.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel. At density 1.5, 15 dp is 22.5
        // and becomes 23 px; at density 2, 60 dp is exactly 120 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getDisplayWidth(Context context) {
        // Width in pixels for the current orientation, so the value changes on rotation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 隐藏软键盘
     */
    public static void hideInput(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // Without a focused view, the decor view supplies the window token, so the keyboard
            // can still be hidden.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 打开拨号界面
     */
    public static void callingUp(Activity activity, String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        activity.startActivity(intent);
    }

    public static void goToFlavor(Activity activity) {
        activity.startActivity(new Intent(activity, FlavorActivity.class));
    }

    public static void goToOrderList(Activity activity) {
        activity.startActivity(new Intent(activity, OrderListActivity.class));
    }

    public static void goToCoupon(Activity activity) {
        activity.startActivity(new Intent(activity, CouponsActivity.class));
    }

    public static void goToSuggest(Activity activity) {
        activity.startActivity(new Intent(activity, UserSuggestionActivity.class));
    }

    /**
     * 设置：修改密码
     */
    public static void goToSetting(Activity activity) {
        activity.startActivity(new Intent(activity, ModifyPasswordActivity.class));
    }

    public static void goToAbout(Activity activity) {
        activity.startActivity(new Intent(activity, AboutUFActivity.class));
    }

    /**
     * Evaluation screen. From an Activity it starts for MainActivity.REQUEST_FOR_EVA, whose OK
     * result hides the order pop.
     */
    public static void goToEvaluationActivity(Context context, OrderDetails orderDetails) {
        Intent intent = new Intent(context, EvaluationActivity.class);
        intent.putExtra("key_intent_order_details", JSON.toJSONString(orderDetails));
        // Only an Activity can receive a result, so other Contexts start the screen without a
        // request code.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, MainActivity.REQUEST_FOR_EVA);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * 订单进度页面
     */
    public static void goToOrderProcessActivity(Context context, OrderDetails orderDetails) {
        // Uses the same extra key and JSON form as goToEvaluationActivity.
        Intent intent = new Intent(context, OrderProcessActivity.class);
        intent.putExtra("key_intent_order_details", JSON.toJSONString(orderDetails));
        context.startActivity(intent);
    }
}
