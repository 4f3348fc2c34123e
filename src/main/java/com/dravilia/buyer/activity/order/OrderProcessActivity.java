/*
 * Shows an in-progress order's expected delivery time, the time elapsed since payment and its
 * status list, and keeps them current by polling. onCreate parses the order from a JSON extra,
 * fills the views, then schedules a task every 10 seconds that switches to the UI thread and,
 * while the screen is resumed, requests the underway order. GetOrderStateCallback either redraws
 * through setData or, when the order style is 3 or 4, moves on to EvaluationActivity or
 * MainActivity and finishes. onResume and onPause gate the polling, and onDestroy stops the
 * scheduler.
 */
package com.dravilia.buyer.activity.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dravilia.api.entity.ApiResponse;
import com.dravilia.buyer.R;
import com.dravilia.buyer.activity.MainActivity;
import com.dravilia.buyer.adapter.OrderStatusAdapter;
import com.dravilia.buyer.api.ApiClient;
import com.dravilia.buyer.api.ApiUICallback;
import com.dravilia.buyer.model.OrderModel.OrderDetails;
import com.dravilia.buyer.model.OrderModel.OrderStatus;
import com.dravilia.buyer.util.ContextTools;
import com.dravilia.buyer.util.DateTimeUtils;
import com.dravilia.common.ui.activity.BaseActivity;
import com.dravilia.common.util.log.MsSdkLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 等待配送(做单详情)
 */
public class OrderProcessActivity extends BaseActivity
        implements View.OnClickListener {
    private final static String TAG = "OrderProcessActivity";


    private OrderDetails mOrderDetails = null;

    private TextView tvExpectedTime;
    private TextView tvWaitTime;
    private ListView listView;
    private List<OrderStatus> orderStatusList = new ArrayList<>();

    /**
     * Set in onResume and cleared in onPause; the polling task reads it so no request is made
     * while the screen is in the background.
     */
    private boolean mIsVisible = true;

    private OrderStatusAdapter orderStatusAdapter = null;
    /**
     * 配送状态刷新线程池
     */
    private ScheduledExecutorService mSESDistrictStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_process);

        Intent intent = this.getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                mOrderDetails = JSON.parseObject(intent.getStringExtra("key_intent_order_details"), OrderDetails.class);
                MsSdkLog.d(TAG, "========mOrderDetails = " + JSON.toJSONString(mOrderDetails));
            }
        }
        initUI();
        setData();
        // One scheduler thread, first run after 10 seconds and then every 10 seconds; each tick
        // only posts work to the UI thread, where the request is issued.
        mSESDistrictStatus = Executors.newSingleThreadScheduledExecutor();
        mSESDistrictStatus.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 该页面可见
                        if (mIsVisible) {

                            ApiClient.getUnderwayOrderDetail(mContext, new GetOrderStateCallback(mContext));
                        }
                    }
                });
            }
        }, 10, 10, TimeUnit.SECONDS);
    }

    private void initUI() {
        findViewById(R.id.actionbar_btn_back).setOnClickListener(this);
        TextView tvTitle = findViewById(R.id.actionbar_tv_title);
        tvTitle.setText(R.string.title_activity_order_process);

        tvExpectedTime = findViewById(R.id.ui_tv_expected_time);
        tvWaitTime = findViewById(R.id.ui_tv_wait_time);
        listView = findViewById(R.id.ui_lv_aop_listview);

    }

    /**
     * Replaces the status list with the order's own list and builds a fresh adapter on each call,
     * so a poll refresh redraws the whole list; a null list leaves the previous adapter showing.
     * The wait text is computed from the payment time.
     */
    void setData() {
        if (mOrderDetails != null) {
            orderStatusList = mOrderDetails.orderStatusBriefInfoList;
            tvExpectedTime.setText(mOrderDetails.deliveryEst);
            tvWaitTime.setText(DateTimeUtils.getDateDurationStr(mOrderDetails.orderPayTime));

            if (orderStatusList != null) {

                OrderStatusAdapter orderStatusAdapter = new OrderStatusAdapter(this, orderStatusList);
                listView.setAdapter(orderStatusAdapter);
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_btn_back:
                this.finish();
                break;
            default:
                break;

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsVisible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsVisible = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow stops further ticks and interrupts a running one; nulling the field means a
        // second onDestroy pass does nothing.
        if (mSESDistrictStatus != null) {
            //关闭定时刷新配送状态的任务
            mSESDistrictStatus.shutdownNow();
            mSESDistrictStatus = null;
        }

    }

    /*========================= 定时获取订单的状态=========================*/
    private class GetOrderStateCallback extends ApiUICallback {
        public GetOrderStateCallback(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(ApiResponse response, Object reqContext, Object outDo) {
            super.onSuccess(response, reqContext, outDo);
            // Ignores responses that arrive after the activity finished or are not OrderDetails;
            // responses with an empty orderId are skipped as well.
            if (!ContextTools.isActivityFinish(mContext) &&
                    outDo instanceof OrderDetails) {
                OrderDetails orderDetails = (OrderDetails) outDo;
                if(!TextUtils.isEmpty(orderDetails.orderId)) { //订单号为空时不处理
                    // 3: 进入评价页；4: 返回主页
                    if (orderDetails.underwayOrderStyle != null && (orderDetails.underwayOrderStyle.intValue() == 3 || orderDetails.underwayOrderStyle.intValue() == 4)) {
                        // Style 3 opens EvaluationActivity with the order JSON under the same key
                        // this screen reads; style 4 returns to MainActivity with CLEAR_TOP and
                        // SINGLE_TOP, clearing activities above an existing MainActivity. Either
                        // way this screen then finishes.
                        if (orderDetails.underwayOrderStyle.intValue() == 3) {
                            Intent intentEva = new Intent(OrderProcessActivity.this, EvaluationActivity.class);
                            intentEva.putExtra("key_intent_order_details", JSON.toJSONString(orderDetails));
                            startActivityForResult(intentEva, MainActivity.REQUEST_FOR_EVA);
                        } else {
                            Intent intent = new Intent(OrderProcessActivity.this, MainActivity.class);
                            intent.putExtra("orderDetails", JSON.toJSONString(orderDetails));
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                            startActivity(intent);
                        }
                        OrderProcessActivity.this.finish();
                    } else {

                        //正在做单，刷新显示
                        mOrderDetails = orderDetails;
                        // Any other style stores the newer order and redraws the views from it.
                        setData();
                        MsSdkLog.i("order_trace", "" + mOrderDetails.orderId);
                    }
                }
            }
        }
    }
}
