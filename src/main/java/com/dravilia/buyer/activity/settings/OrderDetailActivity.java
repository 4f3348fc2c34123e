/*
 * Shows a finished order. It takes the order id from the launching intent, fetches the order
 * details, and fills a fixed layout with them. OrderDetailCallback stores the response in
 * orderDetail and calls setData. setData fills a status timeline of two or three steps, appends
 * goods and price rows to llCombo, sets the receiver and order fields, and then makes the hidden
 * sections visible. The action bar's right button opens a dialog that can dial the customer
 * service line.
 */
package com.dravilia.buyer.activity.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravilia.api.entity.ApiResponse;
import com.dravilia.buyer.R;
import com.dravilia.buyer.api.ApiClient;
import com.dravilia.buyer.api.ApiUICallback;
import com.dravilia.buyer.model.Money;
import com.dravilia.buyer.model.SettingsModel.FinishedOrderDetails;
import com.dravilia.buyer.model.SettingsModel.GoodsAndCount;
import com.dravilia.buyer.util.ContextTools;
import com.dravilia.common.ui.activity.BaseActivity;

/**
 * 订单详情
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "OrderDetailActivity";
    private static final String UM_PAGE_NAME = "";

    /**
     * Made visible by setData once details arrive.
     */
    private LinearLayout llOrderInfo;
    // 物流
    private LinearLayout llExpressAcceptTime;
    private TextView tvPayTime;
    private TextView tvExpressAcceptTime;
    //时间3
    private ImageView ivOrderStatusIcon3;
    private TextView tvOrderStatusTitle3;
    private TextView tvOrderStatusTime3;
    //时间1,2
    private TextView tvOrderStatusTitle1;
    private TextView tvOrderStatusTitle2;


    // 收货信息
    private TextView tvBuyerAddress;
    private TextView tvBuyerName;
    private TextView tvBuyerPhone;

    //订单信息
    private TextView tvOrderId;
    private TextView tvPlaceOrderTime;
    private TextView tvArrivalTime;

    // 订单综合信息
    private LinearLayout llCombo;
    private TextView tvComboName;

    /**
     * Null when the intent lacks the extra. It is passed to the request as it is.
     */
    private String orderId = null;

    private FinishedOrderDetails orderDetail = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);

        Intent intent = getIntent();
        if(intent != null) {
            orderId = intent.getStringExtra("intent_putExtra_key");
        }

        initUI();

        showLoadingDialog();
        // The result goes to OrderDetailCallback, which fills the views through setData.
        ApiClient.getFinishedOrderDetail(this, orderId, new OrderDetailCallback(this));

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initUI() {
        findViewById(R.id.actionbar_btn_back).setOnClickListener(this);
        findViewById(R.id.actionbar_right_text_btn).setOnClickListener(this);

        ((TextView)findViewById(R.id.actionbar_tv_title)).setText("订单详情");
        ((TextView)findViewById(R.id.actionbar_right_text_btn)).setText("联系客服");

        //物流
        llExpressAcceptTime = findViewById(R.id.ui_ll_aed_express_acceptTime);
        tvPayTime = findViewById(R.id.ui_tv_aod_payTime);
        tvExpressAcceptTime = findViewById(R.id.ui_tv_aod_express_acceptTime);
        //订单状态时间3
        ivOrderStatusIcon3 = findViewById(R.id.ui_iv_aod_time3);
        tvOrderStatusTitle3 = findViewById(R.id.ui_tv_aod_time3_title);
        tvOrderStatusTime3 = findViewById(R.id.ui_tv_aod_time3);
        //订单状态时间1、2
        tvOrderStatusTitle1 = findViewById(R.id.ui_tv_aod_time1_title);
        tvOrderStatusTitle2 = findViewById(R.id.ui_tv_aod_time2_title);


        // 收货地址
        tvOrderId = findViewById(R.id.ui_tv_aod_orderId);
        tvBuyerAddress = findViewById(R.id.ui_tv_aod_buyerAddress);
        tvBuyerName = findViewById(R.id.ui_tv_aod_buyerName);
        tvBuyerPhone = findViewById(R.id.ui_tv_aod_buyerPhone);
        tvPlaceOrderTime = findViewById(R.id.ui_tv_aod_placeOrderTime);
        tvArrivalTime = findViewById(R.id.ui_tv_aod_arrivalTime);

        // 订单综合信息
        tvComboName = findViewById(R.id.ui_tv_aod_comboName);
        llCombo = findViewById(R.id.ui_ll_aod_combo);
        llOrderInfo = findViewById(R.id.ui_tv_aod_order_info);


    }

    /**
     * Fills the timeline by historyOrderDetailType. Type 0 uses three steps in order. Type 1 does
     * the same but puts the refund icon on the third step. Type 2 maps its two steps to the first
     * and third slots. The step count must match exactly, otherwise the timeline keeps its layout
     * defaults. For example, type 2 with three steps sets no timeline text. Other types are
     * ignored.
     */
    void setData() {
         if(orderDetail != null) {
            if (orderDetail.historyOrderDetailType != null && orderDetail.orderStatusBriefInfoList != null && orderDetail.orderStatusBriefInfoList.size() != 0) {
                switch (orderDetail.historyOrderDetailType) {
                    case 0:
                        if (orderDetail.orderStatusBriefInfoList.size() == 3) {
                            tvOrderStatusTitle1.setText(orderDetail.orderStatusBriefInfoList.get(0).orderStatusString);
                            tvOrderStatusTitle2.setText(orderDetail.orderStatusBriefInfoList.get(1).orderStatusString);
                            tvOrderStatusTitle3.setText(orderDetail.orderStatusBriefInfoList.get(2).orderStatusString);

                            tvPayTime.setText(orderDetail.orderStatusBriefInfoList.get(0).actionTime);
                            tvExpressAcceptTime.setText(orderDetail.orderStatusBriefInfoList.get(1).actionTime);
                            tvOrderStatusTime3.setText(orderDetail.orderStatusBriefInfoList.get(2).actionTime);

                        }
                        break;
                    //已退款
                    case 1:
                        if (orderDetail.orderStatusBriefInfoList.size() == 3) {
                            tvOrderStatusTitle1.setText(orderDetail.orderStatusBriefInfoList.get(0).orderStatusString);
                            tvOrderStatusTitle2.setText(orderDetail.orderStatusBriefInfoList.get(1).orderStatusString);
                            tvOrderStatusTitle3.setText(orderDetail.orderStatusBriefInfoList.get(2).orderStatusString);

                            tvPayTime.setText(orderDetail.orderStatusBriefInfoList.get(0).actionTime);
                            tvExpressAcceptTime.setText(orderDetail.orderStatusBriefInfoList.get(1).actionTime);
                            ivOrderStatusIcon3.setBackgroundResource(R.drawable.icon_order_details_refund);
                            tvOrderStatusTime3.setText(orderDetail.orderStatusBriefInfoList.get(2).actionTime);

                        }
                        break;
                    // 只有两个状态时隐藏物流时间
                    case 2:
                        if (orderDetail.orderStatusBriefInfoList.size() == 2) {
                            tvOrderStatusTitle1.setText(orderDetail.orderStatusBriefInfoList.get(0).orderStatusString);
                            tvOrderStatusTitle3.setText(orderDetail.orderStatusBriefInfoList.get(1).orderStatusString);

                            tvPayTime.setText(orderDetail.orderStatusBriefInfoList.get(0).actionTime);
                            // INVISIBLE keeps the middle row's space, so the third slot stays in
                            // its place.
                            llExpressAcceptTime.setVisibility(View.INVISIBLE);
                            tvOrderStatusTime3.setText(orderDetail.orderStatusBriefInfoList.get(1).actionTime);
                        }
                        break;
                }
            }

            // Adds one row per goods entry, such as a value of 2 shown as "2份". These rows are
            // added before the price rows in the same container.
            if(orderDetail.goodsAndCount != null) {
                int count = orderDetail.goodsAndCount.size();
                for(int i = 0; i < count; i++) {
                    GoodsAndCount goodsAndCount = orderDetail.goodsAndCount.get(i);
                    View view = LayoutInflater.from(this).inflate(R.layout.layout_goods_and_count_item, null);
                    TextView tvL = view.findViewById(R.id.ui_tv_layout_left);
                    tvL.setText(goodsAndCount.key);
                    TextView tvR = view.findViewById(R.id.ui_tv_layout_right);
                    tvR.setText(goodsAndCount.value + "份");

                    llCombo.addView(view);
                }
            }

            // Price rows follow the goods in this order: total, discount, paid. Each row is
            // skipped when its amount is null.
            if(orderDetail.comboSellPrice != null) {
                addItem("总价", orderDetail.comboSellPrice, false);
            }

            // A discount row appears only for a positive amount, and it is shown with a leading
            // minus sign.
            if(orderDetail.couponAmount != null && orderDetail.couponAmount > 0) {
                addItem("优惠", orderDetail.couponAmount, true);
            }

            if(orderDetail.payableAmount != null) {
                addItem("支付", orderDetail.payableAmount, false);
            }
            // These fields are set even when a value is null, and TextView shows null as empty
            // text.
            tvOrderId.setText(orderDetail.orderId);
            tvBuyerAddress.setText(orderDetail.buyerAddress);
            tvBuyerName.setText(orderDetail.buyerName);
            tvBuyerPhone.setText(orderDetail.buyerPhone);
            tvPlaceOrderTime.setText(orderDetail.placeOrderTime);
            tvArrivalTime.setText(orderDetail.arrivalTime);
            tvComboName.setText(orderDetail.comboName);

            // The sections are only revealed after they are filled, so an empty or failed fetch
            // leaves them as the layout defines them.
            llCombo.setVisibility(View.VISIBLE);
            llOrderInfo.setVisibility(View.VISIBLE);
            findViewById(R.id.ui_ll_aed_top).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Formats the amount through Money and appends a label–amount row to llCombo. The amount uses
     * a darker colour than the goods rows. Callers pass only non-null amounts.
     */
    void addItem(String title, Integer moneyValue, boolean isNegative) {
        Money money = new Money(moneyValue);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_goods_and_count_item, null);
        TextView tvL = view.findViewById(R.id.ui_tv_layout_left);
        tvL.setText(title);
        TextView tvR = view.findViewById(R.id.ui_tv_layout_right);
        tvR.setTextColor(getResources().getColor(R.color.uf_dark_black));
        if(isNegative) {
            tvR.setText("-"+money.toString());
        } else {
            tvR.setText(money.toString());
        }

        llCombo.addView(view);
    }

    @Override
    public void onClick(View v) {
        // The back button closes the page. The right text button opens the contact dialog.
        switch(v.getId()) {
            case R.id.actionbar_btn_back:
                finish();
                break;
            case R.id.actionbar_right_text_btn:
                contact();
                break;
        }
    }

    /**
     * 订单详情回调
     */
    public class OrderDetailCallback extends ApiUICallback {
        public OrderDetailCallback(Context context) {
            super(context);
        }

        /**
         * Stores the result and builds the page only when the activity is not finishing and the
         * result is non-null. A null result just hides the loading dialog.
         */
        @Override
        public void onSuccess(ApiResponse response, Object reqContext, Object outDo) {
            super.onSuccess(response, reqContext, outDo);
            if(!ContextTools.isActivityFinish(mContext)) {
                hideLoadingDialog();
                if(outDo != null) {
                    orderDetail = (FinishedOrderDetails) outDo;
                    if(orderDetail != null) {
                        setData();
                    }
                }
            }
        }

        @Override
        public void onFailed(ApiResponse response, Object reqContext) {
            super.onFailed(response, reqContext);
            // On failure the dialog is hidden and the detail sections stay as the layout defines
            // them.
            hideLoadingDialog();
        }
    }

    /**
     * 联系客服
     */
    void contact() {
        // The dialog cannot be cancelled, so only its two buttons close it. Confirm dials the
        // number held in a string resource and then dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("欢迎联系优饭客服");
        builder.setMessage(this.getString(R.string.customer_service_hotline_title));
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ContextTools.callingUp(OrderDetailActivity.this, OrderDetailActivity.this.getString(R.string.activity_bout_ufan_call_number));
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        AlertDialog ad = builder.create();
        ad.show();
    }
}
