/*
 * Shows a bottom panel that either offers a recommended meal combo to order or tracks an order
 * already placed, and it drives the order, pay and cancel steps. Both initData entry points reset
 * state through initParameter and then call refreshOrderStatus. That method fills the shared
 * widgets from whichever of mRecommend or mOrderDetails is set and shows the controls for the
 * current UI state. After an order is placed, the flow runs ApiClient.placeOrder, then the pay
 * service callbacks, then paidOrder, then getUnderwayOrderDetail, whose OrderDetails go back into
 * refreshOrderStatus. A Handler runs the one-second pay countdown and the delayed switch to the
 * pay state, and analytics events are built from the district, combo, stock and delivery fields.
 */
package com.dravilia.buyer.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dravilia.api.entity.ApiResponse;
import com.dravilia.buyer.R;
import com.dravilia.buyer.activity.MainActivity;
import com.dravilia.buyer.activity.settings.FlavorCustomizedActivity;
import com.dravilia.buyer.api.ApiClient;
import com.dravilia.buyer.api.ApiUICallback;
import com.dravilia.buyer.bizenum.UIOrderStatusEnum;
import com.dravilia.buyer.model.ComboRecommendInfo;
import com.dravilia.buyer.model.Money;
import com.dravilia.buyer.model.OrderModel.OrderDetails;
import com.dravilia.buyer.model.OrderModel.OrderInfo;
import com.dravilia.buyer.model.OrderModel.UpdateOrderInfo;
import com.dravilia.buyer.model.OrderModel.UpdateOrderResultInfo;
import com.dravilia.buyer.model.SettingsModel.GoodsAndCount;
import com.dravilia.buyer.pay.PayService;
import com.dravilia.buyer.util.ContextTools;
import com.dravilia.buyer.util.DateTimeUtils;
import com.dravilia.buyer.util.Utils;
import com.dravilia.buyer.widget.TopAlignSuperscriptSpan;
import com.dravilia.common.ui.widget.CircleImageView;
import com.dravilia.common.util.log.MsSdkLog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The view serves as its own click, touch and pay-result listener, so each widget and the pay
 * service report back into the same instance fields.
 */
public class OrderView extends RelativeLayout implements View.OnClickListener, PayService.OnPayListener,View.OnTouchListener {
    private static final String TAG = "OrderView";

	private Context mContext = null;

	private View mParentView = null;
	private CircleImageView imvChefIcon = null;
	private TextView tvChefName = null;
	private TextView tvDistance = null;
	private TextView tvAddress = null;
	private TextView tvComboType = null;
	private TextView tvComboSimpleContent = null;
	private TextView tvComboContent = null;
	private View layPrice = null;
	private TextView tvPrice = null;
	private TextView tvDiscountPrice = null;
	private View layBottomState = null;
	private View layOrderBtn = null;
	private Button btnChangeOrder = null;
	private Button btnOrder = null;
	private View layPayBtn = null;
	private Button btnCancelPay = null;
	private Button btnPay = null;
	private TextView tvRemainTime = null;
	private View layOrderState = null;
	private ImageView imvOrderState = null;
	private TextView tvOrderState = null;
	private TextView tvOrderIDTag = null;
	private View layRefundTag = null;
	private TextView tvRefundTag = null;
	private View layBeforeOrder = null;
	private TextView tvDeliveryTip = null;
	private View layAfterOrder = null;
	private TextView tvDeliveryTipLeft = null;
	private TextView tvDeliveryTipRight = null;
	/**
	 * Allows the low-stock label. PlaceOrderCallback clears it so later refreshes keep the label
	 * hidden, and initData with a new list sets it back to true.
	 */
	private boolean tvRestCountFlag = true;

	private ComboRecommendInfo mRecommend = null;
	private OrderInfo mOrderInfo = null;
	private OrderDetails mOrderDetails = null;
	/**
	 * Holds the state last passed to refreshOrderStatus. clickClose, onTouch and the order-details
	 * switch branch on it.
	 */
	private UIOrderStatusEnum mUIEnum = UIOrderStatusEnum.UI_WAIT_ORDER;

	private Timer mTimer = null;
	private TimerTask mTimerTask = null;

	/**
	 * Seconds left in the pay countdown, taken from the countDown of the placed order or of the
	 * order details. Each MSG_REFRESH_REMAIN_TIME tick lowers it by one.
	 */
	private int miRemainTime = 6;
	/**
	 * Set when refreshOrderStatus starts the countdown chain, so later wait-pay refreshes do not
	 * queue a second chain. initParameter clears it.
	 */
	private boolean isCountDown = false;

	/**
	 * The what codes handled by mHandler: one countdown tick, and the delayed switch to the
	 * wait-pay layout after an order is placed.
	 */
	private static final int MSG_REFRESH_REMAIN_TIME = 0;
	private static final int MSG_UPDATE_UI = 1;
    private TextView tvRestCount;
    private View vNotFlavor;

    public interface ViewDismissListener {
		void onDismiss();
	}
	
	/**
	 * Called from the overridden setVisibility whenever the view is set to GONE, which includes
	 * every hideView call.
	 */
	private ViewDismissListener mViewDismissListener;
	
	public void setViewDismissListener(ViewDismissListener l) {
		mViewDismissListener = l;
	}

	void setEnablePayBtn(boolean enable) {
		btnPay.setEnabled(enable);
	}

	public OrderView(Context context) {
		super(context);
	}

	/**
	 * The context must be an Activity, because initUI casts it to get the layout inflater.
	 */
	public OrderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		
		initUI();
	}
	
	private void initUI() {
		LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
		// Passing true for attachToRoot adds the inflated children to this RelativeLayout, so
		// mParentView is this view and all lookups below search its own children.
		mParentView = inflater.inflate(R.layout.layout_order_bottom, this, true);
		
		imvChefIcon = mParentView.findViewById(R.id.imv_chef_icon);
		tvChefName = mParentView.findViewById(R.id.tv_chef_name);
        tvDistance = mParentView.findViewById(R.id.tv_distance);
        tvAddress = mParentView.findViewById(R.id.tv_address);
        tvComboType = mParentView.findViewById(R.id.tv_combo_type);
        tvComboSimpleContent = mParentView.findViewById(R.id.tv_combo_simple_content);
        tvComboContent = mParentView.findViewById(R.id.tv_combo_content);
        layPrice = mParentView.findViewById(R.id.lay_price);
		tvPrice = mParentView.findViewById(R.id.tv_price);
		tvDiscountPrice = mParentView.findViewById(R.id.tv_discount_price);
		layBottomState = mParentView.findViewById(R.id.lay_bottom_state);
		layOrderBtn = mParentView.findViewById(R.id.lay_order_btn);
		btnChangeOrder = mParentView.findViewById(R.id.btn_change_order);
		btnOrder = mParentView.findViewById(R.id.btn_order);
		layPayBtn = mParentView.findViewById(R.id.lay_pay_btn);
		btnCancelPay = mParentView.findViewById(R.id.btn_cancel_pay);
		btnPay = mParentView.findViewById(R.id.btn_pay);
		tvRemainTime = mParentView.findViewById(R.id.tv_remain_time);
		layOrderState = mParentView.findViewById(R.id.lay_order_state);
		imvOrderState = mParentView.findViewById(R.id.imv_order_state);
		tvOrderState = mParentView.findViewById(R.id.tv_order_state);
		tvOrderIDTag = mParentView.findViewById(R.id.tv_order_id_tag);
		layRefundTag = mParentView.findViewById(R.id.lay_refund_tag);
		tvRefundTag = mParentView.findViewById(R.id.tv_refund_tag);
		layBeforeOrder = mParentView.findViewById(R.id.lay_before_order);
		tvDeliveryTip = mParentView.findViewById(R.id.tv_delivery_tip);
		layAfterOrder = mParentView.findViewById(R.id.lay_after_order);
		tvDeliveryTipLeft = mParentView.findViewById(R.id.tv_delivery_tip_left);
		tvDeliveryTipRight = mParentView.findViewById(R.id.tv_delivery_tip_right);

		mParentView.findViewById(R.id.ui_ib_colse).setOnClickListener(this);
        tvRestCount = mParentView.findViewById(R.id.tv_combo_simple_rest);
        vNotFlavor = mParentView.findViewById(R.id.v_not_flavor);
        vNotFlavor.setOnClickListener(this);

        // The touch listener only swaps the pressed icon. Clicks on this layout are handled by
        // onClick, and that listener is attached in refreshOrderStatus.
        layOrderState.setOnTouchListener(this);
	}

    /**
     * Stays true until changeOrder wraps past the end of the list. While it is true, the
     * not-flavor entry stays hidden even when stock is plentiful.
     */
    private boolean isFirstCircle = true;

    /**
     * The list browsed by changeOrder and the index of the recommendation on screen. The
     * order-details branch of refreshOrderStatus sets the list to null.
     */
    private List<ComboRecommendInfo> comboRecommendList = null;
    private int comboRecommendListPosition = 0;

    /**
     * District, stock and combo name passed to the list form of initData. The analytics helpers
     * read them, and mStock also picks the low-stock layout.
     */
    private Integer districtId = null;
    private Integer mStock;
    private String comboName;

    /**
     * Change clicks made since the last recmd_change event. changeOrderUM reports the value and
     * then sets it back to 0.
     */
    private Integer mChangeCount;

    /**
     * A null list returns without touching any state. Otherwise the counters and flags are reset
     * and the panel starts at index 0, so the list needs at least one item.
     */
    public void initData(List<ComboRecommendInfo> recommends,
                         Integer districtId, Integer stock, String comboName) {
        if(recommends==null){
            return;
        }

        this.districtId = districtId;
        this.mStock = stock;
        this.comboName = comboName;
        mChangeCount = 0;

        isFirstCircle = true;
        tvRestCountFlag = true;
        comboRecommendListPosition = 0;

        comboRecommendList = recommends;

        ComboRecommendInfo recommend = comboRecommendList.get(comboRecommendListPosition);

        initData(recommend);
    }
	
	/**
	 * Shows the close button because a recommendation can be dismissed. It then clears order data
	 * and queued messages before rendering the wait-order state.
	 */
	private void initData(ComboRecommendInfo recommend) {
		hideCloseBtn(false);
		
		initParameter();
		mRecommend = recommend;
		refreshOrderStatus(UIOrderStatusEnum.UI_WAIT_ORDER);
	}
	
	/**
	 * Used for an existing order. The close button is hidden, and the UI state comes from
	 * underwayOrderStyle through createWithCode.
	 */
	public void initData(OrderDetails orderDetails) {
		hideCloseBtn(true);
        initParameter();
		mOrderDetails = orderDetails;
		refreshOrderStatus(UIOrderStatusEnum.createWithCode(mOrderDetails.underwayOrderStyle));
	}
	
	void hideCloseBtn(boolean hidden) {
		if (hidden) {
			mParentView.findViewById(R.id.ui_ib_colse).setVisibility(INVISIBLE);
		} else {
			mParentView.findViewById(R.id.ui_ib_colse).setVisibility(VISIBLE);
		}
	}

	/**
	 * The GONE visibility reaches the dismiss listener through setVisibility. initParameter then
	 * stops the countdown so a hidden panel does not tick.
	 */
	public void hideView() {
		setVisibility(View.GONE);

		initParameter();
	}

	private void initParameter() {
		// Stops the running countdown and the queued switch to the pay state, so a hidden or reused
		// view does not keep ticking.
		mHandler.removeMessages(MSG_REFRESH_REMAIN_TIME);
		mHandler.removeMessages(MSG_UPDATE_UI);

		// Clearing both data sources lets refreshOrderStatus and the analytics helpers see only
		// what the caller sets next.
		mRecommend = null;
		mOrderDetails = null;
        isCountDown = false;

        // 每次弹出时使能
        setEnablePayBtn(true);
        }

	// 更换下一个
    void changeOrder() {
        // With one item, only a toast is shown, and neither the position nor the click count
        // changes.
        if(comboRecommendList.size() == 1) {
            ContextTools.showToastMessage(mContext, 2, "暂无其他菜品可供选择");
            return;
        }

        // Counted on every successful change, wraps included, so the next recmd_change event
        // reports the total clicks.
        mChangeCount++;

        comboRecommendListPosition ++;
        // Wraps to the start, and the first wrap clears isFirstCircle, which enables the flavor
        // entry. With 3 items, the third click returns to position 0.
        if(comboRecommendListPosition >= comboRecommendList.size()) {
            if(isFirstCircle){
                isFirstCircle = false;
            }
            comboRecommendListPosition = 0;

        }

        ComboRecommendInfo recommend = comboRecommendList.get(comboRecommendListPosition);
        initData(recommend);
    }

	/**
	 * Returns true only in the wait-order state, after showing the confirm dialog, so the caller
	 * can consume the close action. In any order state it returns false and shows nothing.
	 */
	public boolean clickClose() {
		boolean ret = false;

		if (mUIEnum.equals(UIOrderStatusEnum.UI_WAIT_ORDER)) {
			showAlertDialog();

			ret = true;
		}

		return ret;
	}

	@Override
	public void onClick(View v) {
		Map<String, String> event = null;

		switch (v.getId()) {

		case R.id.ui_ib_colse:
            MsSdkLog.d(TAG, "==========ui_ib_colse");
            // Pending change clicks are reported before the confirm dialog so the count is not
            // lost, and changeOrderUM sets it back to 0.
            event = getDeliveryIntervalDistrictIdAndComboNameStockStatusDishes();
			MobclickAgent.onEvent(mContext, "recmd_cancel", event);
            if(mChangeCount > 0) {
                changeOrderUM();
            }
			showAlertDialog();
			break;
        case R.id.v_not_flavor:{
            MsSdkLog.d(TAG, "==========v_not_flavor");

            // 事件
            event = getDistrictIdAndComboName();
            // category is the full list of item names joined by getComboContent, not the combo
            // name.
            event.put("category", getAllComboName());
            MobclickAgent.onEvent(mContext, "set_taste_refresh", event);
            Intent intent = new Intent(mContext, FlavorCustomizedActivity.class);
            //事件
            Map<String, String> flavorEvent = getDistrictIdAndComboName();
            flavorEvent.put("category", getAllComboName());
            flavorEvent.put("click_count", String.valueOf(mChangeCount));
            flavorEvent.put("stock_low", getStockStatus());// 库存状态

            // 传输
            intent.putExtra("intent_putExtra_key", JSON.toJSONString(flavorEvent));

            // REQUEST_FOR_NOT_FLAVOR identifies the flavor screen's result. The screen is started only
            // from an Activity context.
            if(mContext instanceof Activity){
                    ((Activity) mContext).startActivityForResult(intent, MainActivity.REQUEST_FOR_NOT_FLAVOR);
            }
        }
			break;
		case R.id.btn_change_order:

            MsSdkLog.d(TAG, "==========btn_change_order");
            changeOrder();
			break;
        case R.id.btn_order: {
            MsSdkLog.d(TAG, "==========btn_order");
            // The placement event is sent before the request, so it is recorded even if the
            // request fails.
            event = getDeliveryIntervalDistrictIdAndComboNameStockStatus();
            MobclickAgent.onEvent(mContext, "order_place", event);
            if(mChangeCount > 0) {
                changeOrderUM();
            }
            // Sends the recommended combo id, amount and address. PlaceOrderCallback then stores
            // the returned OrderInfo and starts payment.
            ApiClient.placeOrder(mContext, mRecommend.orderRecomComboId, mRecommend.payableAmount,
                    mRecommend.buyerAddressId, new PlaceOrderCallback(mContext));
            break;
        }
		case R.id.btn_cancel_pay:

            MsSdkLog.d(TAG, "==========btn_cancel_pay");
            event = getDeliveryIntervalDistrictIdAndComboNameStockStatusDishes();
            MobclickAgent.onEvent(mContext, "order_cancel", event);
            showCancelOrderAlert();
			break;
		case R.id.btn_pay:

            MsSdkLog.d(TAG, "==========btn_pay");

            // Pay info of an existing order takes precedence, and a just-placed order falls back
            // to mOrderInfo.payInfos. Disabling the button blocks repeat taps until a pay callback
            // re-enables it.
            if (mOrderDetails != null) {
                if (mOrderDetails.payInfo != null) {
                    setEnablePayBtn(false);
                    Utils.platformPay(mContext, this, mOrderDetails.payInfo);
                }
            } else if (mOrderInfo != null) {
                setEnablePayBtn(false);
                Utils.platformPay(mContext, this, mOrderInfo.payInfos);
            }
			break;
		case R.id.lay_order_state:

            MsSdkLog.d(TAG, "==========lay_order_state");

            // Opens the order progress screen with the current order details.
            ContextTools.goToOrderProcessActivity(mContext, mOrderDetails);
			break;
		case R.id.lay_refund_tag:

            MsSdkLog.d(TAG, "==========lay_refund_tag");

            // Tapping the refund tag closes the panel, which also notifies the dismiss listener.
            hideView();
            break;
		default:
			break;
		}

	}

	/**
	 * Takes the recommendation branch for wait-order, and for wait-pay or refund while mRecommend
	 * is still set. This happens when MSG_UPDATE_UI fires after a placement. Other cases use the
	 * order-details branch with a per-state switch. Listeners are attached at the end, and the
	 * first entry into wait-pay starts the countdown.
	 */
	private void refreshOrderStatus(UIOrderStatusEnum uiEnum) {
		mUIEnum = uiEnum;

        boolean useRecommendRefresh = false;

        if(mRecommend!=null){
            useRecommendRefresh = true;
        }

        if (uiEnum == UIOrderStatusEnum.UI_WAIT_ORDER
                || ((uiEnum == UIOrderStatusEnum.UI_WAIT_PAY ||
                uiEnum == UIOrderStatusEnum.UI_STATE_REFUND) && useRecommendRefresh)){

            if (!TextUtils.isEmpty(mRecommend.chefPic)) {
                Utils.displayNetworkImage(imvChefIcon, mRecommend.chefPic);
            }

			if (!TextUtils.isEmpty(mRecommend.chefTitle)) {
				tvChefName.setText(mRecommend.chefTitle);
			}

            if (!TextUtils.isEmpty(mRecommend.deliveryDist)) {
                // The recommendation carries the distance as text, so it is parsed to an int
                // before formatting. The order-details branch already has a number.
                tvDistance.setText(Utils.deliveryDistFormat(Integer.parseInt(mRecommend.deliveryDist)));
            }

			if (!TextUtils.isEmpty(mRecommend.sellerAddrDesc)) {
				tvAddress.setText(mRecommend.sellerAddrDesc);
			}

			if (!TextUtils.isEmpty(mRecommend.comboName)) {
				tvComboType.setText(mRecommend.comboName);
			}

			if (!TextUtils.isEmpty(mRecommend.meatsVegetablesNumDesc)) {
				tvComboSimpleContent.setText(mRecommend.meatsVegetablesNumDesc);
			}

			// Fewer than two items clear the line, so an earlier recommendation's items do not remain.
			if (mRecommend.goodsAndCount != null && mRecommend.goodsAndCount.size() > 1) {
                setComboContent(mRecommend.goodsAndCount);
            } else {
                tvComboContent.setText("");
            }

            if (mRecommend.payableAmount != null) {
                setFormatMoneyValue(mRecommend.payableAmount);
            }

            // A null or zero coupon blanks the discount text, so a previous recommendation's
            // discount is not left on screen.
            if (mRecommend.couponAmount != null && mRecommend.couponAmount != 0) {
                tvDiscountPrice.setText("优惠"
                        + new Money(mRecommend.couponAmount).toSimpleString() + "元");
            } else {
                tvDiscountPrice.setText("");
            }

			if (uiEnum.getCode() == UIOrderStatusEnum.UI_WAIT_ORDER.getCode()) {
				layOrderBtn.setVisibility(VISIBLE);
				layPayBtn.setVisibility(INVISIBLE);
			}
			if (uiEnum.getCode() == UIOrderStatusEnum.UI_WAIT_PAY.getCode()) {
				layOrderBtn.setVisibility(INVISIBLE);
				layPayBtn.setVisibility(VISIBLE);
			}

            layOrderState.setVisibility(INVISIBLE);
            layRefundTag.setVisibility(INVISIBLE);

            layBeforeOrder.setVisibility(VISIBLE);
            layAfterOrder.setVisibility(INVISIBLE);

			if (!TextUtils.isEmpty(mRecommend.deliveryEst)) {
				tvDeliveryTip.setText("预计送达时间："+mRecommend.deliveryEst);
			}

            // Below 10 portions, the flavor entry hides and the stock label shows, for example
            // "仅剩3份" for 3, while tvRestCountFlag holds. At 10 or more, the label hides and the
            // flavor entry shows only after the list has wrapped once.
            if(mStock < 10) {

                vNotFlavor.setVisibility(INVISIBLE);
                if(tvRestCountFlag) {
                    displayTvRestCount(true);
                    tvRestCount.setText("仅剩" + mStock + "份");
                }
                else {
                    displayTvRestCount(false);
                }
            }
            else {
                displayTvRestCount(false);

                if (!isFirstCircle) {
                    vNotFlavor.setVisibility(VISIBLE);
                } else {
                    vNotFlavor.setVisibility(INVISIBLE);
                }
            }

		} else {
            // Drops the recommendation list, so changeOrder is no longer meant to run once an
            // order is shown.
            comboRecommendList = null;
            vNotFlavor.setVisibility(INVISIBLE);

			if (!TextUtils.isEmpty(mOrderDetails.chefIcon)) {
				Utils.displayNetworkImage(imvChefIcon, mOrderDetails.chefIcon);
			}

			if (!TextUtils.isEmpty(mOrderDetails.chefNickName)) {
				tvChefName.setText(mOrderDetails.chefNickName);
			}

			if (mOrderDetails.deliveryDist != null) {
                tvDistance.setText(Utils.deliveryDistFormat(mOrderDetails.deliveryDist));
            }

			if (!TextUtils.isEmpty(mOrderDetails.shopAddress)) {
				tvAddress.setText(mOrderDetails.shopAddress);
			}

			if (!TextUtils.isEmpty(mOrderDetails.comboName)) {
				tvComboType.setText(mOrderDetails.comboName);
			}

			if (!TextUtils.isEmpty(mOrderDetails.meatsVegetablesNumDesc)) {
				tvComboSimpleContent.setText(mOrderDetails.meatsVegetablesNumDesc);
			}

			if (mOrderDetails.goodsAndCount != null && mOrderDetails.goodsAndCount.size() > 1) {
                setComboContent(mOrderDetails.goodsAndCount);
            } else {
                tvComboContent.setText("");
            }

            if (mOrderDetails.payableAmount != null) {
                setFormatMoneyValue(mOrderDetails.payableAmount);
            }

            if (mOrderDetails.couponAmount != null && mOrderDetails.couponAmount != 0) {
				tvDiscountPrice.setText("优惠"
						+ new Money(mOrderDetails.couponAmount).toSimpleString() + "元");
			} else {
				tvDiscountPrice.setText("");
			}

			switch (mUIEnum) {
			case UI_WAIT_PAY:
                MsSdkLog.d(TAG, "===================refreshOrderStatus UI_WAIT_PAY");
				layOrderBtn.setVisibility(INVISIBLE);
				layPayBtn.setVisibility(VISIBLE);

                layOrderState.setVisibility(INVISIBLE);
				layRefundTag.setVisibility(INVISIBLE);

                layBeforeOrder.setVisibility(VISIBLE);
                layAfterOrder.setVisibility(INVISIBLE);

                // Replaces the countdown with the server's remaining seconds. The tick chain
                // itself is started at the end of this method.
                if (!TextUtils.isEmpty(mOrderDetails.countDown)) {
                    miRemainTime = Integer.parseInt(mOrderDetails.countDown);
                }

				if (!TextUtils.isEmpty(mOrderDetails.deliveryEst)) {
					tvDeliveryTip.setText("预计送达时间：" + mOrderDetails.deliveryEst);
				}

				break;

            case UI_CHEF_DONE:
                MsSdkLog.d(TAG, "===================refreshOrderStatus UI_CHEF_DONE");
                layOrderBtn.setVisibility(INVISIBLE);
                layPayBtn.setVisibility(INVISIBLE);

                layOrderState.setVisibility(VISIBLE);
                layRefundTag.setVisibility(INVISIBLE);

                imvOrderState.setImageResource(R.drawable.bottom_chef_done_icon);
                tvOrderIDTag.setVisibility(View.GONE);

				if (!TextUtils.isEmpty(mOrderDetails.orderStatusString)) {
					tvOrderState.setText(mOrderDetails.orderStatusString);
				}

                if (!TextUtils.isEmpty(mOrderDetails.deliveryEst)) {
                    tvDeliveryTipLeft.setText("预计送达时间：" + mOrderDetails.deliveryEst);
                }

                // The waiting time is the duration since orderPayTime, worked out when the panel
                // is refreshed.
                if (!TextUtils.isEmpty(mOrderDetails.orderPayTime)) {
                    tvDeliveryTipRight.setText("已等待 "
                            + DateTimeUtils.getDateDurationStr(mOrderDetails.orderPayTime));
                }

                layBeforeOrder.setVisibility(INVISIBLE);
                layAfterOrder.setVisibility(VISIBLE);

                break;
            case UI_EXPRESS_DOEN:
                MsSdkLog.d(TAG, "===================refreshOrderStatus UI_EXPRESS_DOEN");
                layOrderBtn.setVisibility(INVISIBLE);
                layPayBtn.setVisibility(INVISIBLE);

                layOrderState.setVisibility(VISIBLE);
                layRefundTag.setVisibility(INVISIBLE);

                imvOrderState.setImageResource(R.drawable.bottom_car_icon);
                tvOrderIDTag.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(mOrderDetails.orderStatusString)) {
                    tvOrderState.setText(mOrderDetails.orderStatusString);
                }

                if (!TextUtils.isEmpty(mOrderDetails.deliveryEst)) {
                    tvDeliveryTipLeft.setText("预计送达时间：" + mOrderDetails.deliveryEst);
                }

                if (!TextUtils.isEmpty(mOrderDetails.orderPayTime)) {
                    tvDeliveryTipRight.setText("已等待 "
                            + DateTimeUtils.getDateDurationStr(mOrderDetails.orderPayTime));
                }

                layBeforeOrder.setVisibility(INVISIBLE);
                layAfterOrder.setVisibility(VISIBLE);

                break;
			// Hides the order time row and opens the evaluation screen. The other panels keep
			// their previous visibility.
			case UI_STATE_EVAL:
                MsSdkLog.d(TAG, "===================refreshOrderStatus UI_STATE_EVAL");
				mParentView.findViewById(R.id.lay_order_time).setVisibility(INVISIBLE);

				ContextTools.goToEvaluationActivity(mContext, mOrderDetails);
				break;
			case UI_STATE_REFUND:
                MsSdkLog.d(TAG, "===================refreshOrderStatus UI_STATE_REFUND");
				layOrderBtn.setVisibility(INVISIBLE);
				layPayBtn.setVisibility(INVISIBLE);

				layOrderState.setVisibility(INVISIBLE);
				layRefundTag.setVisibility(VISIBLE);

                layBeforeOrder.setVisibility(INVISIBLE);
                layAfterOrder.setVisibility(INVISIBLE);

                // The tag is made visible even without status text, so the refund layout always
                // shows it.
                tvRefundTag.setVisibility(View.VISIBLE);

				if (!TextUtils.isEmpty(mOrderDetails.orderStatusString)) {
					tvRefundTag.setVisibility(View.VISIBLE);
					tvRefundTag.setText(mOrderDetails.orderStatusString);
				}
				break;
			default:
				break;
			}
		}

		// Listeners are attached on every refresh rather than in initUI, so the buttons respond
		// only after a first refresh.
		btnChangeOrder.setOnClickListener(this);
		btnOrder.setOnClickListener(this);
		btnCancelPay.setOnClickListener(this);
		btnPay.setOnClickListener(this);
		layOrderState.setOnClickListener(this);
		layRefundTag.setOnClickListener(this);

		// isCountDown stays true until initParameter. Repeated wait-pay refreshes from pay
		// callbacks therefore do not queue extra ticks.
		if (uiEnum.getCode() == UIOrderStatusEnum.UI_WAIT_PAY.getCode() && !isCountDown) {
            mHandler.sendEmptyMessage(MSG_REFRESH_REMAIN_TIME);
            isCountDown = true;
        }
	}

    /**
     * Puts item keys three per line, joined by " / ", and ends with the last item's key, "x" and
     * its count. With five items a to e, count is 4, line is 1 and extractDesc is 1, giving "a / b
     * / c\nd / e" followed by x and e's count. Callers pass at least two items.
     */
    void setComboContent(List<GoodsAndCount> goodsAndCounts) {

        int count = goodsAndCounts.size() -1;

        String desc = "";
        int line = count/3;
        int extractDesc = count%3;
        for(int i =0;i<line;i++) {

            for(int j = i*3;j<(i+1)*3;j++) {
                GoodsAndCount item = goodsAndCounts.get(j);
                desc = desc + item.key+" / ";
            }

            // 去除最后的/
            desc = desc.substring(0, desc.length() - 3);
            // 换行
            desc = desc+"\n";
        }

        if (extractDesc != 0) {

            for(int j = line*3;j<count;j++) {
                GoodsAndCount item = goodsAndCounts.get(j);
                desc = desc + item.key + " / ";
            }
        }

        // The last entry is always shown with its value, and the others show keys only.
        desc = desc+ goodsAndCounts.get(count).key+"x"+ goodsAndCounts.get(count).value;
        tvComboContent.setText(desc);
    }

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The view leaves with its screen, so the pay countdown and queued switches end with it.
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Only GONE notifies the dismiss listener. INVISIBLE and VISIBLE pass straight to the
	 * superclass.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility==View.GONE && mViewDismissListener!=null) {
			mViewDismissListener.onDismiss();
		}
	}


	/**
	 * Handles a successful placement. It stores the OrderInfo, schedules the switch to wait-pay,
	 * hides the stock label and the close button, and starts payment at once.
	 */
	class PlaceOrderCallback extends ApiUICallback {

		public PlaceOrderCallback(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(ApiResponse response, Object reqContext, Object outDo) {
			super.onSuccess(response, reqContext, outDo);

			// A finishing activity ignores the result, so no widget of a closing screen is
			// updated.
			if (ContextTools.isActivityFinish(mContext)) {
				return;
			}

			// A failed cast or a failed countDown parse is logged, and the panel stays as it was.
			try {
				OrderInfo info = (OrderInfo) outDo;
				if (info != null) {
					mOrderInfo = info;
					if (!TextUtils.isEmpty(mOrderInfo.countDown)) {
                        isFirstCircle = true;
						// The switch arrives one second later, so the countdown starts one second
						// short. For example, a countDown of "60" shows 59 when MSG_UPDATE_UI
						// fires.
						miRemainTime = Integer.parseInt(mOrderInfo.countDown)-1;
                        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_UI,1000);
					}

                    // The flag is cleared so later refreshes of this order keep the low-stock
                    // label hidden.
                    displayTvRestCount(false);
                    tvRestCountFlag = false;
					hideCloseBtn(true);
					Utils.platformPay(mContext, OrderView.this, mOrderInfo.payInfos);
				}

			} catch (Exception e) {
                MsSdkLog.e(TAG, e.toString());
			}
		}

	}

	/**
	 * Reports the payment as paidOrderV3 for the current order. On success it fetches the underway
	 * order with refresh on, which redraws the panel from the server's state.
	 */
	@Override
	public void onPaySuccess() {
        MsSdkLog.d(TAG, "==============onPaySuccess");
        // 使能
        setEnablePayBtn(true);

        // 事件
        Map<String, String> event = getDeliveryIntervalDistrictIdAndComboNameStockStatus();
        MobclickAgent.onEvent(mContext, "pay_suc", event);

		// orderId stays null when mOrderDetails is set without payInfo, or when no order is
		// present.
		String orderId = null;
		if (mOrderDetails != null) {
			if (mOrderDetails.payInfo != null) {
				orderId = mOrderDetails.orderId;
			}
		} else if (mOrderInfo != null) {
			orderId = mOrderInfo.orderId;
		}

		UpdateOrderInfo info = new UpdateOrderInfo(orderId, 1, "paidOrderV3");

		ApiClient.paidOrder(mContext, info, new ApiUICallback(getContext()) {

			@Override
			public void onSuccess(ApiResponse response, Object reqContext, Object outDo) {
				super.onSuccess(response, reqContext, outDo);

				ApiClient.getUnderwayOrderDetail(mContext, new GetOrderStateCallback(true));

			}
		});
	}

	/**
	 * Hides the panel only for a successful cancelOrderV3 result. Zeroing miRemainTime keeps a
	 * pending tick from counting further before the messages are cleared.
	 */
	class UpdateOrderCallback extends ApiUICallback {

		public UpdateOrderCallback(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(ApiResponse response, Object reqContext, Object outDo) {
			super.onSuccess(response, reqContext, outDo);

			if (ContextTools.isActivityFinish(mContext)) {
				return;
			}

			if (outDo instanceof UpdateOrderResultInfo) {
				UpdateOrderResultInfo info = (UpdateOrderResultInfo) outDo;
				if (info.success && info.action.equals("cancelOrderV3")) {
					miRemainTime = 0;
					hideView();
				}
			}

		}

	}

	/**
	 * refreshView false fetches the order without touching the panel. An empty orderId leaves the
	 * panel unchanged.
	 */
	class GetOrderStateCallback extends ApiUICallback {
        private boolean refreshView = true;
        public GetOrderStateCallback(boolean refreshView) {
            this.refreshView = refreshView;
        }

		@Override
		public void onSuccess(ApiResponse response, Object reqContext, Object outDo) {
			super.onSuccess(response, reqContext, outDo);

            if (refreshView && !ContextTools.isActivityFinish(mContext)) {
                if (outDo instanceof OrderDetails) {
                    try {
                        OrderDetails info = (OrderDetails) outDo;
                        if (!TextUtils.isEmpty(info.orderId)) {
                            mOrderDetails = info;
                            // Clearing the recommendation sends refreshOrderStatus into the
                            // order-details branch, even for wait-pay.
                            mRecommend = null;
                            refreshOrderStatus(UIOrderStatusEnum.createWithCode(mOrderDetails.underwayOrderStyle));
                        }
                    } catch (Exception e) {
                        MsSdkLog.e(TAG, e.toString());
                    }
                }
            }

		}

	}

	/**
	 * Returns to the wait-pay layout so the user can retry. The isCountDown guard keeps a second
	 * countdown chain from starting.
	 */
	@Override
	public void onPayFail() {
        MsSdkLog.d(TAG, "==============onPayFail");
        // 使能
        setEnablePayBtn(true);

        // 事件
        Map<String, String> event =getDeliveryIntervalDistrictIdAndComboNameStockStatus();
        MobclickAgent.onEvent(mContext, "pay_fail", event);
        refreshOrderStatus(UIOrderStatusEnum.UI_WAIT_PAY);
	}

	/**
	 * A user cancel also keeps the order in wait-pay, and only the analytics event name and
	 * category field differ from a failure.
	 */
	@Override
	public void onPayUserCancel() {
        MsSdkLog.d(TAG, "==============onPayUserCancel");
		// 使能
		setEnablePayBtn(true);

		// 事件
        Map<String, String> event = getDeliveryIntervalDistrictIdAndComboNameStockStatusDishes();
		MobclickAgent.onEvent(mContext, "pay_cancel", event);
        refreshOrderStatus(UIOrderStatusEnum.UI_WAIT_PAY);
	}

	/**
	 * A pending result re-enables the button and shows wait-pay without any analytics event.
	 */
	@Override
	public void onPayWait() {
        MsSdkLog.d(TAG, "==============onPayWait");
		// 使能
		setEnablePayBtn(true);

        refreshOrderStatus(UIOrderStatusEnum.UI_WAIT_PAY);
	}

	/**
	 * Draws the first character of the formatted amount smaller and top-aligned, using
	 * TopAlignSuperscriptSpan(0.65f, 0.2f). The rest keeps the TextView's size.
	 */
	void setFormatMoneyValue(Integer value) {
		String source = new Money(value).toString();

		SpannableString msp = new SpannableString(source);
		msp.setSpan(new TopAlignSuperscriptSpan(0.65f, 0.2f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvPrice.setText(msp);
	}

	/**
	 * The dialog cannot be cancelled with back or an outside tap. Confirming hides the panel, and
	 * the negative button only closes the dialog.
	 */
	void showAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("提示");
		builder.setMessage("取消后将不会再次推荐，是否继续");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				hideView();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.setCancelable(false);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

    /**
     * Each helper builds on the one below it. This one adds the item list on top of delivery time,
     * stock status, district and combo.
     */
    private Map<String, String> getDeliveryIntervalDistrictIdAndComboNameStockStatusDishes() {
        Map<String, String> event = getDeliveryIntervalDistrictIdAndComboNameStockStatus();
        event.put("category", getAllComboName());
        return event;
    }

    private Map<String, String> getDeliveryIntervalDistrictIdAndComboNameStockStatus() {
        Map<String, String> event = getDistrictIdAndComboName();
        event.put("delivery_time", getDeliveryInterval());
        event.put("stock_low", getStockStatus());// 库存状态
        return event;
    }

    /**
     * Missing values become empty strings, so every event carries both the district and combo
     * keys.
     */
    private Map<String, String> getDistrictIdAndComboName() {
        Map<String, String> event = new HashMap<>();

        if(districtId == null) {
            event.put("district", "");
        }
        else {
            event.put("district", String.valueOf(districtId));
        }

        if(TextUtils.isEmpty(comboName)){
            event.put("combo", "");
        }
        else {
            event.put("combo", comboName);
        }
        return event;
    }

    /**
     * "yes" means at least 10 portions, the same threshold refreshOrderStatus uses. A null or
     * lower stock gives "no".
     */
    private String getStockStatus() {
        String stockStatus = "no";
        if(mStock!=null){
            if(mStock>=10){
                stockStatus = "yes";
            }
        }
        return stockStatus;
    }

    /**
     * Order details take precedence over the recommendation. An order without deliveryInterval, or
     * neither source, gives "".
     */
    private String getDeliveryInterval() {
        String delivery = "";

        if(mOrderDetails!=null){
            if(mOrderDetails.deliveryInterval!=null){
                delivery = String.valueOf(mOrderDetails.deliveryInterval);
            }
        }
        else if(mRecommend!=null){
            delivery = String.valueOf(mRecommend.deliveryInterval);
        }

        return delivery;
    }

    private String getAllComboName() {
        String comboName = "";

        if (mOrderDetails != null) {
            comboName = getComboContent(mOrderDetails.goodsAndCount);
        }
        else if(mRecommend!=null){
            comboName = getComboContent(mRecommend.goodsAndCount);
        }
        return comboName;
    }

    /**
     * Joins all item keys with a full-width comma and drops the trailing one, so [a, b] becomes
     * "a，b". A null or empty list gives "".
     */
    private String getComboContent(List<GoodsAndCount> goodsAndCounts) {
        String comboName = "";

        if(goodsAndCounts==null){
            return comboName;
        }

        if(goodsAndCounts.size() == 0){
            return comboName;
        }

        int count = goodsAndCounts.size();

        for(int i = 0; i<count;i++){
            GoodsAndCount goodsAndCount = goodsAndCounts.get(i);
            comboName = comboName + goodsAndCount.key+"，";
        }

        comboName = comboName.substring(0, comboName.length()-1);
        return comboName;
    }

    /**
     * Sends the change count with district, items and stock, then resets it. Callers check
     * mChangeCount > 0 first.
     */
    private void changeOrderUM() {
        Map<String, String> event = getDistrictIdAndComboName();
        event.put("category", getAllComboName());
        event.put("click_count", String.valueOf(mChangeCount));
        event.put("stock_low", getStockStatus());// 库存状态
        MobclickAgent.onEvent(mContext, "recmd_change", event);

        mChangeCount = 0;
    }

	/**
	 * Cancels the existing order first, or else the just-placed one. With neither set, confirming
	 * sends nothing.
	 */
	void showCancelOrderAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setCancelable(false);
		builder.setMessage("确定要取消订单吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (mOrderDetails != null) {
					UpdateOrderInfo info = new UpdateOrderInfo(
							mOrderDetails.orderId, 1, "cancelOrderV3");

					ApiClient.updateOrder(mContext, info, new UpdateOrderCallback(mContext));

				} else if (mOrderInfo != null) {
					UpdateOrderInfo info = new UpdateOrderInfo(
							mOrderInfo.orderId, 1, "cancelOrderV3");

					ApiClient.updateOrder(mContext, info, new UpdateOrderCallback(mContext));
				}

			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

    void displayTvRestCount(boolean display) {

        if(display) {
            tvRestCount.setVisibility(VISIBLE);
        }
        else {
            tvRestCount.setVisibility(GONE);
        }
    }

    /**
     * On press, the matching pressed icon is shown for the chef-done and delivery states, and
     * releasing restores it. Returning false lets the click reach onClick.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        int action = event.getAction();
        if(action == MotionEvent.ACTION_DOWN) {
                    switch (id) {
                        case R.id.lay_order_state:
                        if(mOrderDetails!=null){
                        switch (mUIEnum) {
                                case UI_CHEF_DONE: {
                                    imvOrderState.setImageResource(R.drawable.bottom_chef_done_icon_pre);
                                    break;
                                }
                            case UI_EXPRESS_DOEN:{
                                imvOrderState.setImageResource(R.drawable.bottom_car_icon_pre);
                                break;
                                }
                            }
                        }
                    }
        }
        else if(action == MotionEvent.ACTION_UP) {
            switch (id) {
                case R.id.lay_order_state:
                   if(mOrderDetails !=null){
                   switch (mUIEnum) {
                   case UI_CHEF_DONE: {
                           imvOrderState.setImageResource(R.drawable.bottom_chef_done_icon);
                           break;
                    }
                   case UI_EXPRESS_DOEN:{
                           imvOrderState.setImageResource(R.drawable.bottom_car_icon);
                           break;
                    }
                    }
                   }
            }
        }
        return false;
    }

    /**
     * The Handler binds to the looper of the thread that builds the view. Both messages are
     * removed by initParameter and onDetachedFromWindow.
     */
    private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

            switch (msg.what) {

            case MSG_REFRESH_REMAIN_TIME:

                // With miRemainTime at 2, the ticks show 2 and then 1 a second apart. The third
                // tick shows 0, drops the value to -1 and hides the view in the same pass,
                // removing the tick it had just queued.
                if (miRemainTime >= 0) {
                    tvRemainTime.setText("(" + DateTimeUtils.TransSecondTimeToString(miRemainTime--) + ")");
                    mHandler.sendEmptyMessageDelayed(MSG_REFRESH_REMAIN_TIME,1000);
                }

                if (miRemainTime < 0) {
                mHandler.removeMessages(MSG_REFRESH_REMAIN_TIME);
                hideView();
                // With refreshView false the callback skips the UI refresh, since this view has just been
                // hidden.
                ApiClient.getUnderwayOrderDetail(mContext, new GetOrderStateCallback(false));
                }
                break;
            case MSG_UPDATE_UI:
                refreshOrderStatus(UIOrderStatusEnum.UI_WAIT_PAY);
                break;
            }
		}
	};

}
