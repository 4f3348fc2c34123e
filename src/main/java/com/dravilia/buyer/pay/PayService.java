/*
 * Checks the server's pay info, picks the platform-specific payload, serializes it to JSON and
 * runs PayGateway.pay on a new thread. Every outcome, including early rejections, goes through
 * deliver. deliver posts to the main looper and maps the int result code onto one OnPayListener
 * callback. The listener is therefore always called on the UI thread and never from inside the pay
 * call.
 */
package com.dravilia.buyer.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dravilia.buyer.bizenum.PayPlatformEnum;

import paysdk.PayGateway;

/**
 * Payment: hands the pay info of the chosen platform to the payment SDK off the UI thread and reports
 * its result code (PayErrorCode) to the listener on the UI thread.
 */
public class PayService {

    /**
     * Exactly one of these is called for each pay call whose gateway call returns, chosen by
     * deliver.
     */
    public interface OnPayListener {
        void onPaySuccess();

        void onPayFail();

        void onPayUserCancel();

        void onPayWait();
    }

    private final Context mContext;
    private final OnPayListener mListener;
    /**
     * Bound to the main looper, so callbacks run on the UI thread no matter which thread delivers
     * the result.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public PayService(Context context, OnPayListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void pay(UFAllPayInfo payInfo) {
        // errCode 0 is normal; otherwise the server's errMsg is shown and the payment fails.
        if (payInfo == null || !Integer.valueOf(0).equals(payInfo.errCode)) {
            if (payInfo != null && !TextUtils.isEmpty(payInfo.errMsg)) {
                Toast.makeText(mContext, payInfo.errMsg, Toast.LENGTH_LONG).show();
            }
            // A null payInfo, or a null or non-zero errCode, ends here as onPayFail.
            deliver(PayErrorCode.ZFB_PAY_Failure);
            return;
        }
        final PayPlatformEnum platform = PayPlatformEnum.createWithCode(payInfo.platformType);
        // Any other platform has no pay info and fails.
        MSPayInfo info = null;
        if (platform == PayPlatformEnum.ALIPAY) {
            info = payInfo.alipayInfoBo;
        } else if (platform == PayPlatformEnum.WECHAT) {
            info = payInfo.wechatPayInfoBO;
        }
        if (info == null) {
            deliver(PayErrorCode.ZFB_PAY_Failure);
            return;
        }
        // The chosen payload is sent to the gateway as fastjson JSON text, together with the
        // platform code.
        final String orderInfo = JSON.toJSONString(info);
        new Thread(new Runnable() {
            @Override
            public void run() {
                deliver(PayGateway.pay(mContext, platform.getCode(), orderInfo));
            }
        }).start();
    }

    private void deliver(final int resultCode) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Example: ZFB_PAY_ORDER_DEAL_WITH gives onPayWait. Any code not listed, including
                // the early failures, gives onPayFail.
                switch (resultCode) {
                    case PayErrorCode.ZFB_PAY_SUCCESS:
                        mListener.onPaySuccess();
                        break;
                    case PayErrorCode.ZFB_PAY_ORDER_DEAL_WITH:
                        mListener.onPayWait();
                        break;
                    case PayErrorCode.ZFB_PAY_USER_CANCEL:
                        mListener.onPayUserCancel();
                        break;
                    default:
                        mListener.onPayFail();
                        break;
                }
            }
        });
    }
}
