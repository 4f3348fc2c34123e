/*
 * Shows short toasts and builds progress dialogs for an activity, leaving the caller to show and
 * dismiss the dialog.
 */
package com.dravilia.common.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * 提示与加载框
 */
public class ToastTools {

    /**
     * @param type 0成功，1失败，2警告，3网络
     */
    public static void showToast(Context context, int type, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 创建加载框，由调用方show
     */
    public static Dialog showLoading(Activity activity, String msg) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(msg);
        // Touches outside the dialog do not dismiss it; the back key still can, because cancelable
        // keeps its default.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
