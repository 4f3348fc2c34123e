/*
 * Base Android activity that the app's screens extend. On creation it stores itself as mContext.
 * It swallows a touch-down when FuncUtils reports a fast double click, and it wraps ToastTools
 * with one show method per message kind. It keeps a single loading dialog in mWaitDialog, which
 * the show and hide methods share, and it reports each resume and pause to MobclickAgent.
 */
package com.dravilia.common.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;

import com.dravilia.common.tools.FuncUtils;
import com.dravilia.common.ui.IWaitDialog;
import com.dravilia.common.ui.ToastTools;
import com.dravilia.common.ui.Tools;
import com.dravilia.common.util.log.MsSdkLog;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends Activity implements IWaitDialog {

    private static final String TAG = "App.UI.BaseActivity";
    protected Context mContext;
    protected Dialog mWaitDialog = null;
    /**
     * Text for the loading dialog; hideLoadingDialog resets it to this default, so a custom text
     * must be set again before each showLoadingDialog(true).
     */
    protected String mToastMsg = "载入中";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the down event is filtered: returning true consumes it, so no child view receives
        // the second tap of a fast double click.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (FuncUtils.isFastDoubleClick()) {
                MsSdkLog.d(TAG, "============isFastDoubleClick");
                return true;
            } 
        } 
        return super.dispatchTouchEvent(ev);
    }

    public void showSuccessMessage(String message) {
        // Each show*Message passes its own fixed code to ToastTools: 0 here, 1 for failed, 2 for
        // warning, 3 for network.
        ToastTools.showToast(getApplicationContext(), 0,
                message);
    }

    public void showFailedMessage(String message) {
        ToastTools.showToast(getApplicationContext(), 1,
                message);
    }

    public void showWarningMessage(String message) {
        ToastTools.showToast(getApplicationContext(), 2,
                message);
    }

    public void showWarningMessage(int msgResId) {
        // Resolves the string resource first, then uses the same code 2 as the String overload.
        ToastTools.showToast(getApplicationContext(), 2,
                getString(msgResId));
    }

    public void showNetworkMessage(String message) {
        ToastTools.showToast(getApplicationContext(),
                3, message);
    }

    @Override
    public void showLoadingDialog() {
        // Passes false, so an existing dialog is reused and keeps whatever text it was built with.
        showLoadingDialog(false);
    }

    @Override
    public void showLoadingDialog(boolean needRefresh) {//needRefresh 是否需要刷新文案
        if (!Tools.isActivityFinish(this)) {
            // Always builds a new dialog so a changed mToastMsg is shown. It replaces mWaitDialog,
            // first dismissing one that already exists so that hideLoadingDialog can close it.
            if (needRefresh) { 
            	//重新创建对话框
                if (mWaitDialog != null) {
                    mWaitDialog.dismiss();
                }
                mWaitDialog = ToastTools.showLoading(this, mToastMsg);
            } else {
                // Without a refresh, a dialog is built only on the first call; every later call
                // reuses it.
                if (mWaitDialog == null) {
                    mWaitDialog = ToastTools.showLoading(this, mToastMsg);
                }
            }
            // mWaitDialog is whatever showLoading returned, so it is null-checked, and show is
            // called only if it is not already on screen.
            if (mWaitDialog != null && !mWaitDialog.isShowing()) {
                mWaitDialog.show();
            }
        }
    }

    @Override
    public void hideLoadingDialog() {
        if (!Tools.isActivityFinish(this)) {
            if (mWaitDialog != null) {
                // The reference is kept after dismiss, so a later showLoadingDialog(false) shows
                // the same dialog again; the text is reset only when a dialog existed.
                mWaitDialog.dismiss();
                mToastMsg = "载入中";
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MobclickAgent.onResume here and onPause below form a pair that brackets each visible
        // period of the activity.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
