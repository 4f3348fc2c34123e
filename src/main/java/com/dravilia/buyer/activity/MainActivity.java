/*
 * Runs the buyer's main screen: it finds where the buyer is, centres the map there, and turns
 * server answers about the delivery district into the order entry, the status banner and the combo
 * seek bar. The position comes from the default address on the server, or from the device location
 * if that fails. gotoPOI then starts a chain of calls: district lookup, then district status and
 * combo types, then stock and shop positions. Each call's inner ApiUICallback writes a shared
 * field (mUserDistrictInfo, mDistrictStatus, mConboList, mStock) and calls refreshDistrictStatus
 * to redraw. Two single-thread schedulers poll the district status and any underway order. A
 * Handler times the slide animations that swap the seek bar and the order pop.
 */
package com.dravilia.buyer.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.dravilia.api.entity.ApiResponse;
import com.dravilia.buyer.R;
import com.dravilia.buyer.activity.address.AddressManageActivity;
import com.dravilia.buyer.activity.address.SettingsAddressActivity;
import com.dravilia.buyer.activity.order.EvaluationActivity;
import com.dravilia.buyer.activity.settings.AdvertisingPositionActivity;
import com.dravilia.buyer.api.ApiClient;
import com.dravilia.buyer.api.ApiUICallback;
import com.dravilia.buyer.app.UFanBuyerApp;
import com.dravilia.buyer.bizenum.DistrictStatusEnum;
import com.dravilia.buyer.bizenum.UIOrderStatusEnum;
import com.dravilia.buyer.listener.ILocation;
import com.dravilia.buyer.listener.IPackageSelectListener;
import com.dravilia.buyer.listener.UIBase;
import com.dravilia.buyer.model.Address;
import com.dravilia.buyer.model.BuyerAddress;
import com.dravilia.buyer.model.ComboRecommendInfo;
import com.dravilia.buyer.model.ComboType;
import com.dravilia.buyer.model.DistrictInfo;
import com.dravilia.buyer.model.DistrictStatus;
import com.dravilia.buyer.model.OperatingInfo;
import com.dravilia.buyer.model.OrderModel.OrderDetails;
import com.dravilia.buyer.model.ShopPoiInfo;
import com.dravilia.buyer.service.AccountService;
import com.dravilia.buyer.service.PushManager;
import com.dravilia.buyer.service.UFLocationService;
import com.dravilia.buyer.util.ContextTools;
import com.dravilia.buyer.util.DateTimeUtils;
import com.dravilia.buyer.util.ImageController;
import com.dravilia.buyer.util.Utils;
import com.dravilia.buyer.view.OrderView;
import com.dravilia.buyer.view.UFPackageSeekBar;
import com.dravilia.buyer.widget.CustomMainAddAddressView;
import com.dravilia.buyer.widget.TimeCountDownTextView;
import com.dravilia.common.tools.DensityUtils;
import com.dravilia.common.ui.activity.BaseActivity;
import com.dravilia.common.ui.view.TitleBar1;
import com.dravilia.common.util.log.MsSdkLog;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * APP主页，展示我的位置、餐厅分布及下单入口
 */
public class MainActivity extends BaseActivity implements UIBase.IActionbar, UIBase.IRefreshLayout,
        View.OnClickListener, ILocation.ILocalManagerListener, IPackageSelectListener, View.OnTouchListener {
    private static final String TAG = "MainActivity";
    /**
     * Request codes sent with startActivityForResult and matched in onActivityResult.
     * REQUEST_FOR_NOT_FLAVOR is also put on the confirm button's tag, so onClick can tell a
     * replayed click from a real tap.
     */
    public static final int REQUEST_FOR_NOT_FLAVOR = 10087;// 从口味设置回来，执行推荐套餐
    private static final int REQUEST_FOR_ADDRESS_MANAGE = 10086;
    public static final int REQUEST_FOR_ADDRESS_ADD = 10088;
    public static final int REQUEST_FOR_EVA = 10089;
    private DrawerLayout mDrawerLayout;
    private TitleBar1 mTitleBar;
    private MapView mMapView;
    private String mCityCode;
    private LinearLayout mLayClickOrder, mLayDistrictStatus;
    private TextView mTvTime0, mTvOrderTag, mTvDistrictStatus;
    private View mOrderDivier, mDistrictDivier;
    private TimeCountDownTextView mTvTime1;
    private ImageView mIvCanOrder;
    private CustomMainAddAddressView mAddressView;
    private UFPackageSeekBar mSeekBar;
    private LinearLayout mComboImageContainer;
    private ImageView mComboImageView;
    private ImageButton mComboImageClose;
    private OrderView mLayOrderPop;
    /**
     * Set when the Handler's translate animations end, to record whether the order pop or the seek
     * bar last slid off-screen.
     */
    private boolean isOrderDown = false, isSeekbarDown = false;
    /**
     * true 代表首次，无论定位多少次回调，地图上只放置一个首次定位点
     */
    private boolean mIsFirstLocationCallback = true;
    /**
     * true 代表已有默认地址，地图放置默认地址图标；否则放置当前位置图标
     */
    private boolean mHasDefaultAddress = false;
    /**
     * District for the current position, set by GetDistrictCallback. Its districtId and shopCount
     * are read by the status poll, the recommend request and the seek bar's nearby-chef line.
     */
    private DistrictInfo mUserDistrictInfo;
    /**
     * Latest status from DistrictStatusCallback. It stays null until the first answer, and while
     * it is null refreshDistrictStatus does nothing and isDistrictStatusOK returns false.
     */
    private DistrictStatus mDistrictStatus;
    /**
     * Combo types from DistrictComboCallback. It is replaced only by a non-empty list, and
     * miSelectType indexes into it.
     */
    private List<ComboType> mConboList;
    /**
     * Recommendations now shown in the order pop. GetOrderStateCallback sets it to null when the
     * pop switches to an underway order, so a later empty order answer may hide the pop.
     */
    private List<ComboRecommendInfo> mComboRecommend;
    private List<ShopPoiInfo> mShopPoiInfo;

    /** 选的是第几套餐 */
    private int miSelectType = 0;

    /** 是否首次进入 */
    private boolean mIsFirst = true;
    /** 是否需要重新获取默认地址 */
    private boolean needGetBuyerChooseAddress = true;
    /**
     * 当前界面是否可见状态
     */
    private boolean mIsVisible = true;
    /**
     * Null whenever the district-status poll is not running. startRefreshDistrictStatus and
     * stopRefreshDistrictStatus keep that rule so that at most one poll exists.
     */
    private ScheduledExecutorService mSESDistrictStatus;
    private ScheduledExecutorService mSESOrderState;
    /**
     * Stock of the selected combo. Null means not yet known, and GetDistrictCallback sets it back
     * to null when the district changes, so hasStock stays false until GetStockCallback answers.
     */
    private Integer mStock;
    /**
     * 当前用户位置
     */
    private Address address = null;
    /** 推送 */
    private PushManager mPushManager = new PushManager();

    /**
     * Message codes for mHandler. changeViewWithAnimation posts them with delays so that one panel
     * slides out before the other slides in.
     */
    private static final int MSG_SEEKBAR_ANIMATION_DOWN = 0;
    private static final int MSG_SEEKBAR_ANIMATION_UP = 1;
    private static final int MSG_ORDER_VIEW_ANIMATION_DOWN = 2;
    private static final int MSG_ORDER_VIEW_ANIMATION_UP = 3;
    private static final int MSG_SEEKBAR_ANIMATION_DOWN_AT_ONCE = 4;//直接置到最底层
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registered before anything else so that a "finish_main" event posted during start-up
        // still reaches onEventMainThread. onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // initUI must run before the poll below is scheduled, because each tick reads
        // mLayOrderPop.
        initUI();
        mPushManager.init(this, null);
        // One-off query at start for an underway order. GetOrderStateCallback shows the order in
        // the pop, or opens the evaluation page.
        ApiClient.getUnderwayOrderDetail(mContext, new GetOrderStateCallback());
        // This order poll is apart from the district-status one, so stopRefreshDistrictStatus does
        // not affect it; onDestroy shuts it down. It ticks every 10 s after a 10 s delay.
        mSESOrderState = Executors.newSingleThreadScheduledExecutor();
        mSESOrderState.scheduleAtFixedRate(new Runnable() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Runs on the UI thread, so the visibility flags and views are read
                        // safely. While the pop is hidden or the screen is paused, a tick sends no
                        // request.
                        if (mIsVisible && mLayOrderPop.isShown()) {
                            ApiClient.getUnderwayOrderDetail(mContext, new GetOrderStateCallback());
                        }
                    }
                });

            }
        }, 10, 10, TimeUnit.SECONDS);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both pollers check this flag, so their ticks keep firing while paused but send no
        // requests until the screen is visible again.
        mIsVisible = true;
        mPushManager.onActivityStart();
        // 定位拿的那套API，先拿单例，再注册 (结束的时候别忘了 onPause)
        UFLocationService.getInstance(getApplicationContext()).register(this);
        // The flag is true on first start and after an address page returns RESULT_OK, and false
        // once a valid default address has been applied. onActivityResult runs before onResume, so
        // the address is fetched again on the way back.
        if (needGetBuyerChooseAddress) {
            // If the confirm button was left showing, put the combo select panel back before the
            // address, and so the district, may change.
            if (mSeekBar.isConfirmShown()) {
                mSeekBar.showSelectPanel(showNearbyKitchenCount());
            }
            // The district may change with the new address, so the old poll is stopped. It
            // restarts when refreshDistrictStatus handles the new status.
            stopRefreshDistrictStatus();
            ApiClient.getDefaultAddress(this, new GetDefaultAddressCallback(this));
        }
        // The my-location layer is switched on only on the first resume.
        if (mIsFirst) {
            mMapView.getMap().setMyLocationEnabled(true);
        }
        mIsFirst = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 反注册定位监听
        UFLocationService.getInstance(getApplicationContext()).unregister(this);
        mIsVisible = false;
        mPushManager.onActivityStoped();
    }

    @Override
    protected void onDestroy() {
        // Teardown undoes onCreate: event bus, push manager, countdown timer and both schedulers.
        // shutdownNow drops pending ticks, so no UI runnable is posted after destroy.
        EventBus.getDefault().unregister(this);
        mPushManager.unInit();
        super.onDestroy();
        // 释放定时器
        if (mTvTime1 != null) {
            mTvTime1.release();
        }
        // 关闭刷新区域状态
        stopRefreshDistrictStatus();
        mSESOrderState.shutdownNow();
    }

    @Override
    public void initActionbar() {
        mTitleBar = findViewById(R.id.title);
        mTitleBar.setLeftOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showMenu();
            }
        });
        // 右边按钮作为广告位入口
        mTitleBar.setRightOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The district id is read from the application, where GetDistrictCallback stored
                // it. mCityCode stays null until the first gotoPOI, and both are passed as they
                // are.
                Integer districtId = ((UFanBuyerApp)getApplication()).getDistrictId();
                ApiClient.getOperatingInfo(mContext, mCityCode, districtId, new GetOperationCallback(mContext));
            }
        });
        mTitleBar.setMiddleViewBackgroundResource(R.drawable.icon_ufan);
        mTitleBar.setRightViewBackgroundResource(R.drawable.btn_notice_selector);
        mTitleBar.setLeftViewBackgroundResource(R.drawable.icon_main_seller_face);
        mTitleBar.displayViewLeftRing();
    }

    /** 设置侧滑栏 */
    private void initMenu() {
        mDrawerLayout = findViewById(R.id.drawer_layout);

        // 设置侧边菜单距离
        LinearLayout layout = findViewById(R.id.navigation_drawer);
        ViewGroup.LayoutParams para = layout.getLayoutParams();
        // The drawer width is two thirds of the screen width, e.g. a 1080 px wide screen gives 720
        // px.
        para.width = DensityUtils.getScreenSize(this)[0] * 2 / 3;
        layout.setLayoutParams(para);
        // 初始化各项菜单内容
        int[] szId = new int[]{
                R.id.lay_flavor,
                R.id.lay_order_list,
                R.id.lay_address,
                R.id.lay_coupon,
                R.id.lay_suggestion,
                R.id.lay_settings,
                R.id.lay_about_uf };
        // Each menu item gets a click listener for navigation and a touch listener for the pressed
        // look. onTouch returns false, so the click still fires after the touch is handled.
        for (int id : szId) {
            View v = layout.findViewById(id);
            v.setOnClickListener(this);
            v.setOnTouchListener(this);
        }
        setData_slidingMenu();
    }

    /** 设置地图 */
    private void initMapView() {
        mMapView = findViewById(R.id.map);
        mMapView.showScaleControl(false);
        mMapView.showZoomControls(false);
        // mMapView设为不可触控
        mMapView.getMap().getUiSettings().setAllGesturesEnabled(false);
        // 隐藏缩放按钮
        View child = mMapView.getChildAt(1);
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
    }

    /** 套餐选择条 */
    private void initSeekBar() {
        mSeekBar = findViewById(R.id.lay_seekbar);
    }

    /** 准备侧边栏数据 */
    private void setData_slidingMenu() {
        AccountService accountService = AccountService.getAccountService(getApplicationContext());
        // 1.设置头像显示
        String photoUrl = accountService.getUserIcon();
        // With no icon URL the avatar view keeps its layout image.
        if (!TextUtils.isEmpty(photoUrl)) {
            ImageView ivAvatar = findViewById(R.id.imv_fp_user_icon);
            Utils.displayNetworkImage(ivAvatar, photoUrl);
        }
        // 2.设置手机号码显示
        TextView tvPhone = findViewById(R.id.tv_fp_mobile_number);
        // The phone number goes through numberFormatStar before it is shown.
        tvPhone.setText(Utils.numberFormatStar(accountService.getUserPhonenum()));
    }

    @Override
    public void initUI() {
        initActionbar();
        initMenu();
        initMapView();
        initSeekBar();
        mAddressView = findViewById(R.id.lay_main_add_address);
        mAddressView.setOnClickListener(this);
        // Starts empty. setUserMarker fills the address text only when a default address is in
        // use.
        mAddressView.setAddress(null);
        // 点击下单，默认不可见
        mLayClickOrder = findViewById(R.id.lay_click_order);
        mLayClickOrder.setOnClickListener(this);
        mLayClickOrder.setOnTouchListener(this);
        mTvTime0 = findViewById(R.id.tv_time_0);
        mOrderDivier = findViewById(R.id.order_divier0);
        mTvOrderTag = findViewById(R.id.tv_order_tag);
        mIvCanOrder = findViewById(R.id.imv_can_order_icon);
        // Both tip areas stay INVISIBLE until the first district status arrives and
        // refreshDistrictStatus chooses which one to show.
        mLayClickOrder.setVisibility(View.INVISIBLE);
        mLayDistrictStatus = findViewById(R.id.lay_district_status);
        mTvDistrictStatus = findViewById(R.id.tv_district_status);
        mDistrictDivier = findViewById(R.id.district_status_divier);
        mTvTime1 = findViewById(R.id.tv_time_1);
        mLayDistrictStatus.setVisibility(View.INVISIBLE);
        // 套餐点开弹出大图
        mComboImageContainer = findViewById(R.id.combo_img_container);
        mComboImageView = mComboImageContainer.findViewById(R.id.combo_img);
        mComboImageClose = mComboImageContainer.findViewById(R.id.combo_img_close);
        mComboImageClose.setOnClickListener(this);
        mLayOrderPop = findViewById(R.id.lay_order_pop);
        mLayOrderPop.setClickable(true);
        // The listener redraws the status and puts the seek bar back when the pop closes.
        mLayOrderPop.setViewDismissListener(dismissListener);
    }

    @Override
    public void refreshUI() {
    }

    @Override
    public void onLocationChanged(Address location) {
        // A null fix is ignored. A null map view means the UI is not built yet.
        if (location == null || mMapView == null) {
            return;
        }
        // 首次定位操作
        if (mIsFirstLocationCallback) {
            gotoPOI(location);
        }
        // 定位成功后暂停定位
        UFLocationService.getInstance(getApplicationContext()).pauseLocation();
    }

    /** 跳转到某个点 */
    private void gotoPOI(Address location) {
        // The flag is cleared first, so any further fix from the location service cannot start a
        // second district lookup. Both the default-address path and the location path come through
        // here.
        mIsFirstLocationCallback = false;
        // This city code is what the title bar's right button sends with the operating-info
        // request.
        mCityCode = location.cityCode;
        // 清空地图
        BaiduMap map = mMapView.getMap();
        map.clear();
        // 重新绘制
        address = location;
        // 放置用户位置标记
        setUserMarker(address);

        // 获取配送区域
        ApiClient.getDistrictByAddress(mContext, location, new GetDistrictCallback(mContext));
    }

    void setUserMarker(Address location){
        if (location == null)
            return;
        BaiduMap baiduMap = mMapView.getMap();
        int userResId;
        // The marker icon depends on where the position came from: a default-address icon, which
        // also updates the address text, or the current-location icon.
        if (mHasDefaultAddress) {
            // 地址区，刷新地址文本
            mAddressView.setAddress(location);
            userResId = R.drawable.default_location_icon;
        } else {
            userResId = R.drawable.user_location_icon;
        }
        LatLng currentLatLng = new LatLng(location.getLat(), location.getLng());
        baiduMap.addOverlay(new MarkerOptions()
                .position(currentLatLng)
                .icon(BitmapDescriptorFactory.fromResource(userResId)));
        // Every call zooms and animates to the marker at level 17, so drawing it again after the
        // shop markers also centres the map again.
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(currentLatLng,
                ContextTools.BAIDU_ZOOM_17.intValue());
        baiduMap.animateMapStatus(mapStatusUpdate);
    }

    @Override
    public void onProgressShow() {
    }

    @Override
    public void onProgressHide() {
    }

    @Override
    public boolean isProgressShow() {
        return false;
    }

    @Override
    public void onLocationTimeout() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_main_add_address:
                // 或简单地址 设置或更新
                if (defaultBuyerAddress != null) {
                    Intent intent = new Intent(this, AddressManageActivity.class);
                    intent.putExtra("intent_putExtra_key", JSON.toJSONString(defaultBuyerAddress));
                    startActivityForResult(intent, REQUEST_FOR_ADDRESS_MANAGE);
                } else {
                    Intent intent = new Intent(this, SettingsAddressActivity.class);
                    startActivityForResult(intent, REQUEST_FOR_ADDRESS_ADD);
                }
                break;
            case R.id.lay_click_order:// 点击下单
                // The checks run in order: stock, district status, then address. The click event
                // is logged only after the first two pass, and it is logged even when the address
                // dialog then stops the flow.
                if (!hasStock()) { // 无库存不可用
                    return;
                }
                if (!isDistrictStatusOK()) { // 区域状态不可下单
                    return;
                }
                Map<String,String> eventValue = getDistrictIdAndComboName();
                MobclickAgent.onEvent(this, "main_click", eventValue);
                if (!mHasDefaultAddress) { // 无默认地址
                    showAlert();
                    return;
                }
                // Only when all three checks pass does the seek bar switch to its confirm button,
                // with the order entry hidden.
                mSeekBar.showConfirmBtn();
                mLayClickOrder.setVisibility(View.GONE);
                break;
            case R.id.btn_confirm:// 选中套餐后的确定按钮
                // The tag is REQUEST_FOR_NOT_FLAVOR only when onActivityResult replays the click.
                // A user tap leaves it at -1.
                int reqCode = -1;
                Object obj = v.getTag();
                if (obj instanceof Integer) { // 请求码
                    reqCode = (Integer)obj;
                }
                // The tag is cleared at once, so the next real tap is counted as a user tap again.
                v.setTag(null);
                // 执行推荐套餐
                if (mConboList == null || miSelectType >= mConboList.size()) {
                    break;
                }
                // The recommend click event is logged only for user taps, not for replays.
                if(reqCode == -1){
                    Map<String,String> recommonEventValue = getDistrictIdAndComboName();
                    recommonEventValue.put("stock_low", getStockStatus());
                    MobclickAgent.onEvent(this, "recmd_click",recommonEventValue);
                }
                mToastMsg = "推荐套餐中";
                showLoadingDialog(true);
                ComboType comboType = mConboList.get(miSelectType);
                // The callback records the "refresh" event only for a replay from the flavor page,
                // and the "click_2" event for a user tap.
                ApiClient.getRecommend(this, mUserDistrictInfo.districtId, comboType.comboTypeId,
                        new GetRecommendCallback(reqCode == REQUEST_FOR_NOT_FLAVOR));
                break;
            case R.id.lay_address: {
                Intent intent = new Intent(this, AddressManageActivity.class);
                intent.putExtra("intent_putExtra_key", JSON.toJSONString(defaultBuyerAddress));
                startActivityForResult(intent, REQUEST_FOR_ADDRESS_MANAGE);
                break;
            }
            case R.id.lay_flavor:// 口味
                ContextTools.goToFlavor(this);
                break;
            case R.id.lay_order_list:// 订单列表
                ContextTools.goToOrderList(this);
                break;
            case R.id.lay_coupon:// 优惠券
                ContextTools.goToCoupon(this);
                break;
            case R.id.lay_suggestion:// 投诉建议
                ContextTools.goToSuggest(this);
                break;
            case R.id.lay_settings:// 设置
                ContextTools.goToSetting(this);
                break;
            case R.id.lay_about_uf:// 关于优饭
                ContextTools.goToAbout(this);
                break;
            case R.id.combo_img_close:
                // Fades the enlarged combo image out from alpha 1 to 0 over 300 ms. The view is
                // set to GONE only when the fade ends, so it stays on screen while fading.
                mComboImageContainer.setVisibility(View.VISIBLE);
                ObjectAnimator animator = ObjectAnimator
                        .ofFloat(mComboImageContainer, "alpha", 1f, 0f);
                animator.setDuration(300);
                animator.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mComboImageContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                animator.start();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled in this order: open drawer, then the shown order pop, then a shown
        // confirm button, and only after those does the activity close.
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawers();
        } else {
            if (mLayOrderPop.isShown()) {
                // clickClose returns true when the pop handled back itself. False lets the
                // activity close.
                if(!mLayOrderPop.clickClose()){ //执行mLayOrderPop内部的返回逻辑
                    super.onBackPressed();
                }
            }else if(!mLayOrderPop.isShown()  && mSeekBar.isConfirmShown()){
                // Leaving confirm mode brings back the order entry and select panel.
                // refreshDistrictStatus redraws the banner, which it skipped while confirm was
                // shown.
                mLayClickOrder.setVisibility(View.VISIBLE);
                mSeekBar.showSelectPanel(showNearbyKitchenCount());
                refreshDistrictStatus();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled address or flavor page changes nothing.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case REQUEST_FOR_ADDRESS_MANAGE:
                        needGetBuyerChooseAddress = true;
                        break;
                    case REQUEST_FOR_NOT_FLAVOR:
                        // A tagged click on the seek bar's confirm button makes onClick send the
                        // recommend request that the flavor check held back.
                        View viewComConfirm = mSeekBar.getComboConfirmBtn();
                        viewComConfirm.setTag(REQUEST_FOR_NOT_FLAVOR);
                        viewComConfirm.performClick();
                        break;
                    case REQUEST_FOR_ADDRESS_ADD:
                        needGetBuyerChooseAddress = true;
                        break;
                    case REQUEST_FOR_EVA:
                        // After an evaluation, the pop that showed the finished order is hidden.
                        mLayOrderPop.hideView();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /** 开启菜单 */
    private void showMenu() {
        if (!mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    /**
     * Switches between two exclusive modes: the order entry (time, tag, arrow, divider) or the
     * district status banner (text, countdown, divider). Callers then hide single parts, such as
     * the time, for each status.
     */
    private void showOrderTimeUI(boolean canShow) {
        if (canShow) {
            mLayClickOrder.setVisibility(View.VISIBLE);
            mTvTime0.setVisibility(View.VISIBLE);
            mTvOrderTag.setVisibility(View.VISIBLE);
            mIvCanOrder.setVisibility(View.VISIBLE);
            mOrderDivier.setVisibility(View.VISIBLE);

            mDistrictDivier.setVisibility(View.INVISIBLE);
            mLayDistrictStatus.setVisibility(View.INVISIBLE);
            mTvDistrictStatus.setVisibility(View.INVISIBLE);
            mTvTime1.setVisibility(View.INVISIBLE);
        } else {
            mLayClickOrder.setVisibility(View.INVISIBLE);
            mTvTime0.setVisibility(View.INVISIBLE);
            mTvOrderTag.setVisibility(View.INVISIBLE);
            mIvCanOrder.setVisibility(View.GONE);
            mOrderDivier.setVisibility(View.INVISIBLE);

            mLayDistrictStatus.setVisibility(View.VISIBLE);
            mTvDistrictStatus.setVisibility(View.VISIBLE);
            mTvTime1.setVisibility(View.VISIBLE);
            mDistrictDivier.setVisibility(View.VISIBLE);
        }
    }

    private void setTipVisibility(int tipVisibility) {
        // Hides or shows both tip areas together. It is used to clear them while the order pop
        // covers the screen.
        mLayClickOrder.setVisibility(tipVisibility);
        mLayDistrictStatus.setVisibility(tipVisibility);
    }

    /**
     * Status banner for places without delivery: the text depends on whether a default address or
     * the device location is in use. The seek bar is removed.
     */
    private void showNoUFService() {
        // 隐藏button和点击下单区域
        showOrderTimeUI(false);
        mDistrictDivier.setVisibility(View.GONE);
        mTvTime1.setNormalText("敬请期待");
        if (mHasDefaultAddress) {
            mTvDistrictStatus.setText("您的送餐地址所在区域\n暂未开通送餐服务");
        } else {
            mTvDistrictStatus.setText("当前区域暂未开通\n\"优饭\"送餐服务");
        }
        mSeekBar.setVisibility(View.GONE);
    }

    private boolean hasStock() {
        // Unknown stock counts as none. For example, null or 0 gives false and 1 gives true.
        return null != mStock && mStock >= 1;
    }

    /**
     * 根据区域状态刷新提示与下单区域
     */
    private void refreshDistrictStatus() {

        // 订单弹层或确认按钮已显示时不刷新
        if(mLayOrderPop.isShown() || mSeekBar.isConfirmShown()){
            return;
        }
        if (mDistrictStatus == null) { // 状态未初始化
            return;
        }
        // Each status chooses one of the two showOrderTimeUI modes, enables or disables the seek
        // bar, and starts or stops the one-minute poll. The poll keeps running only for states
        // that can change soon: booking, ordering, booking not started and district not open.
        DistrictStatusEnum statusEnum = DistrictStatusEnum.createWithCode(mDistrictStatus.status);
        String orderStatusStr;
        switch (statusEnum) {
            case STATUS_IS_START_BOOK:// 可预订
                showOrderTimeUI(true);
                mIvCanOrder.setVisibility(View.VISIBLE);
                mTvOrderTag.setText("点击预订");
                refreshSeekBarStatus();
                startRefreshDistrictStatus();
                try {
                    // For example, an orderBegin in the morning shows as "10:30配送". If formatting
                    // fails the text is left empty.
                    mTvTime0.setText(DateTimeUtils.longToString(mDistrictStatus.orderBegin, "HH:mm")
                            + "配送");
                } catch (ParseException e) {
                    mTvTime0.setText("");
                }
                // 无库存的情况下
                if (!hasStock()) {
                    showNoStock();
                }
                break;
            case STATUS_IS_STOP_ORDER:// 结束
                // 顶部提示
                showOrderTimeUI(false);
                mDistrictDivier.setVisibility(View.GONE);
                mTvDistrictStatus.setText("今日订餐结束");
                refreshSeekBarStatus();
                stopRefreshDistrictStatus();
                // 底部点击描述
                try {
                    // isNextDay picks the hint form: "明日HH:mm起订" when the next work date is
                    // tomorrow, otherwise "MM月dd日可订".
                    if (mDistrictStatus.isNextDay) {
                        orderStatusStr = "明日"
                                + DateTimeUtils.longToString(mDistrictStatus.nextWorkDate, "HH:mm")
                                + "起订";
                    } else {
                        String nextDayStr = DateTimeUtils.longToString(
                                mDistrictStatus.nextWorkDate, "MM月dd日");
                        orderStatusStr = nextDayStr + "可订";
                    }
                    mTvTime1.setNormalText(orderStatusStr);
                } catch (ParseException e) {
                    mTvTime1.setText("");
                }
                break;
            case STATUS_NONE:// 无配送服务
                showNoUFService();
                refreshSeekBarStatus();
                stopRefreshDistrictStatus();
                break;
            case STATUS_IS_NOT_START_BOOK:// 预订未开始
                showOrderTimeUI(true);
                mTvTime0.setVisibility(View.GONE);
                mOrderDivier.setVisibility(View.GONE);
                mIvCanOrder.setVisibility(View.GONE);
                refreshSeekBarStatus();
                startRefreshDistrictStatus();
                try {
                    // 起订时间标橙色
                    String info = DateTimeUtils.longToString(mDistrictStatus.orderPreBegin,
                            "HH:mm")
                            + "起订";
                    SpannableStringBuilder style = new SpannableStringBuilder(info);
                    style.setSpan(new ForegroundColorSpan(getResources().getColor(
                            R.color.uf_orange)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mTvOrderTag.setText(style);
                } catch (ParseException e) {
                }
                break;
            case STATUS_NOT_BISINESS_DAY:// 休息日 -> （今天休息，明天/日期 时间起订）
                showOrderTimeUI(false);
                mTvTime1.setVisibility(View.GONE);
                mDistrictDivier.setVisibility(View.GONE);
                refreshSeekBarStatus();
                stopRefreshDistrictStatus();
                try {
                    String startDay = "";
                    // Same choice as the closed case: a time of day when the next work date is
                    // tomorrow, otherwise a month and day.
                    if (mDistrictStatus.isNextDay) {
                        startDay = "明日"
                                + DateTimeUtils.longToString(mDistrictStatus.nextWorkDate, "HH:mm");
                        mTvDistrictStatus.setText("今日休息，"
                                + startDay + "起订");
                    } else {
                        startDay = DateTimeUtils.longToString(mDistrictStatus.nextWorkDate, "MM月dd日");
                        mTvDistrictStatus.setText("今日休息，" + startDay + "起订");
                    }
                } catch (ParseException e) {
                    mTvDistrictStatus.setText("");
                }
                break;
            case STATUS_DISTRICT_IS_NOT_OPEN:// 开业未开始 -> （MM月dd日开业，敬请期待）
                showOrderTimeUI(false);
                mDistrictDivier.setVisibility(View.GONE);
                mTvTime1.setVisibility(View.GONE);
                // The poll keeps running while the district is not open yet, so the screen can
                // change once it opens.
                startRefreshDistrictStatus();
                refreshSeekBarStatus();
                try {
                    String bookTime = DateTimeUtils.longToString(mDistrictStatus.openDate, "MM月dd日")
                            + "开业，敬请期待";
                    mTvDistrictStatus.setText(bookTime);
                } catch (ParseException e) {
                    mTvDistrictStatus.setText("");
                }
                break;
            case STATUS_IS_START_ORDER:// 正常订单
                showOrderTimeUI(true);
                mTvTime0.setVisibility(View.GONE);
                mOrderDivier.setVisibility(View.GONE);
                mIvCanOrder.setVisibility(View.VISIBLE);
                mTvOrderTag.setText("点击送餐");
                startRefreshDistrictStatus();
                refreshSeekBarStatus();
                // 无库存的情况下
                if (!hasStock()) {
                    showNoStock();
                }
                break;
            default:
                // Unknown status codes stop the poll and leave the views as they were.
                stopRefreshDistrictStatus();
                break;
        }
    }

    /** 展示无库存 */
    private void showNoStock() {
        // Keeps the order entry but without time, arrow or divider, shows "今日售罄" and disables the
        // current combo in the seek bar.
        showOrderTimeUI(true);
        mTvTime0.setVisibility(View.GONE);
        mIvCanOrder.setVisibility(View.GONE);
        mOrderDivier.setVisibility(View.GONE);
        mTvOrderTag.setText("今日售罄");
        mSeekBar.setCurDisable();
    }

    private void startRefreshDistrictStatus() {
        // A second call does nothing while a poll exists, so refreshDistrictStatus can call this
        // on every status answer without adding schedules. The first tick runs at once, then one
        // every minute.
        if (null == mSESDistrictStatus) {
            mSESDistrictStatus = Executors.newSingleThreadScheduledExecutor();
            mSESDistrictStatus.scheduleAtFixedRate(new Runnable() {

                @Override
                public void run() {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // A tick with no district yet, or while paused, sends nothing. Each
                            // answer goes through DistrictStatusCallback and back into
                            // refreshDistrictStatus.
                            if (mUserDistrictInfo == null || !mIsVisible)
                                return;
                            ApiClient.getDistrictStatus(mContext, mUserDistrictInfo.districtId,
                                    new DistrictStatusCallback(mContext));
                        }
                    });
                }
            }, 0, 1, TimeUnit.MINUTES);
        }
    }

    private void stopRefreshDistrictStatus() {
        if (mSESDistrictStatus != null) {
            // Set to null after shutdown because a shut-down executor cannot be reused, so the
            // next start builds a new one.
            mSESDistrictStatus.shutdownNow();
            mSESDistrictStatus = null;
        }
    }

    /** 是否能点击 */
    private void refreshSeekBarStatus() {
        // The seek bar is usable only in the two states that allow an order. A null status
        // disables it.
        mSeekBar.setIsDisable(!isDistrictStatusOK());
    }

    /** 是否允许下单 true 可以 false 不可以 */
    private boolean isDistrictStatusOK() {
        // Only "book" and "order" states return true. A null status returns false.
        if (mDistrictStatus == null) {
            return false;
        }
        DistrictStatusEnum statusEnum = DistrictStatusEnum.createWithCode(mDistrictStatus.status);
        return statusEnum == DistrictStatusEnum.STATUS_IS_START_BOOK // 可以预订
                || statusEnum == DistrictStatusEnum.STATUS_IS_START_ORDER; // 可以送餐
    }

    /** 获取套餐 库存 */
    private void getComboStock() {
        // No stock request is made without a combo list.
        if (mConboList == null || mConboList.size() < miSelectType) {
            return;
        }
        // The stock request goes ahead when the status is unknown or its code is 3 or 4, and not
        // for any other known code.
        if ((mDistrictStatus != null && mDistrictStatus.status != 3 && mDistrictStatus.status != 4)) {
            return;
        }
        ComboType comboType = mConboList.get(miSelectType);
        ApiClient.getStock(mContext, comboType.comboTypeId, new GetStockCallback(mContext));

    }

    // 选中了第几个套餐
    @Override
    public void onPackageSelect(int position) {
        MsSdkLog.d(TAG,"================onPackageSelect position = "+position);
        // A second tap on the selected combo opens its large image with a 300 ms fade-in from
        // alpha 0. A tap on another combo selects it, shows its info and fetches its stock.
        if (miSelectType == position) {
            // 再次点击已选套餐，展示套餐大图
            Map<String,String> eventValue = getDistrictIdAndComboName();
            MobclickAgent.onEvent(this, "combo_click",eventValue);
            ImageController.INSTANCE.displayNetworkImage(ImageController.ImageType.CUSTOM, mComboImageView,
                    mConboList.get(position).comboImage);
            mComboImageContainer.setAlpha(0);
            mComboImageContainer.setVisibility(View.VISIBLE);
            ObjectAnimator animator = ObjectAnimator.ofFloat(mComboImageContainer, "alpha", 0f, 1f);
            animator.setDuration(300);
            animator.start();
        } else {
            miSelectType = position;
            mSeekBar.setComboInfo(mConboList.get(position));
            getComboStock();
        }
    }

    /** 显示未设置默认地址的对话框 */
    private void showAlert() {
        // The dialog cannot be cancelled, so the buyer must choose one of the two buttons. Each
        // button logs its own analytics event, and the positive one opens the address page.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.activity_main_please_set_default_address));
        builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Map<String,String> eventValue = getDistrictIdAndComboName();
                MobclickAgent.onEvent(mContext, "add_addr_go",eventValue);
                Intent intent = new Intent(MainActivity.this, SettingsAddressActivity.class);
                startActivityForResult(intent, REQUEST_FOR_ADDRESS_ADD);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Map<String,String> eventValue = getDistrictIdAndComboName();
                MobclickAgent.onEvent(mContext, "add_addr_cancel",eventValue);
            }
        });
        // 点击屏幕其它，不会消失
        builder.setCancelable(false);
        builder.create().show();
    }

    /** 设置点击按钮时的颜色，点击后的颜色 */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Swaps icon and text colour to the pressed look on DOWN, and back on UP or CANCEL, so the
        // look also resets when the finger slides off. Returning false lets the click listener
        // still fire.
        int id = v.getId();
        int action = event.getAction();
        Resources res = getResources();
        if (action == MotionEvent.ACTION_DOWN) {
            switch (id) {
                case R.id.lay_click_order:
                    mTvOrderTag.setTextColor(getResources().getColor(R.color.uf_blue_light));
                    mIvCanOrder.setImageResource(R.drawable.order_click_enter_press);
                    break;
                case R.id.lay_address:
                    ((ImageView)v.findViewById(R.id.ui_iv_address))
                            .setImageResource(R.drawable.icon_main_my_addres_pre);
                    ((TextView)v.findViewById(R.id.ui_tv_address)).setTextColor(res
                            .getColor(R.color.uf_red));
                    break;
                case R.id.lay_flavor:
                    ((ImageView)v.findViewById(R.id.ui_iv_flavor))
                            .setImageResource(R.drawable.icon_main_flavor_pre);
                    ((TextView)v.findViewById(R.id.ui_tv_flavor)).setTextColor(res
                            .getColor(R.color.uf_red));
                    break;
                case R.id.lay_order_list:
                    ((ImageView)v.findViewById(R.id.ui_iv_order_list))
                            .setImageResource(R.drawable.icon_main_history_order_pre);
                    ((TextView)v.findViewById(R.id.ui_tv_order_list)).setTextColor(res
                            .getColor(R.color.uf_red));
                    break;
                case R.id.lay_coupon:
                    ((ImageView)v.findViewById(R.id.ui_iv_coupon))
                            .setImageResource(R.drawable.icon_main_coupon_pre);
                    ((TextView)v.findViewById(R.id.ui_tv_coupon)).setTextColor(res
                            .getColor(R.color.uf_red));
                    break;
                case R.id.lay_suggestion:
                    ((ImageView)v.findViewById(R.id.ui_iv_suggestion))
                            .setImageResource(R.drawable.icon_main_suggestion_pre);
                    ((TextView)v.findViewById(R.id.ui_tv_suggestion)).setTextColor(res
                            .getColor(R.color.uf_red));
                    break;
                case R.id.lay_settings:
                    ((ImageView)v.findViewById(R.id.ui_iv_settings))
                            .setImageResource(R.drawable.icon_main_settings_pre);
                    ((TextView)v.findViewById(R.id.ui_tv_settings)).setTextColor(res
                            .getColor(R.color.uf_red));
                    break;
                case R.id.lay_about_uf:
                    ((ImageView)v.findViewById(R.id.ui_iv_about_uf))
                            .setImageResource(R.drawable.icon_main_about_pre);
                    ((TextView)v.findViewById(R.id.ui_tv_about_uf)).setTextColor(res
                            .getColor(R.color.uf_red));
                    break;
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            switch (id) {
                case R.id.lay_click_order:
                    mTvOrderTag.setTextColor(getResources().getColor(R.color.uf_white));
                    mIvCanOrder.setImageResource(R.drawable.order_click_enter);
                    break;
                case R.id.lay_address:
                    ((ImageView)v.findViewById(R.id.ui_iv_address))
                            .setImageResource(R.drawable.icon_main_my_addres);
                    ((TextView)v.findViewById(R.id.ui_tv_address)).setTextColor(res
                            .getColor(R.color.uf_dark_black));
                    break;
                case R.id.lay_flavor:
                    ((ImageView)v.findViewById(R.id.ui_iv_flavor))
                            .setImageResource(R.drawable.icon_main_flavor);
                    ((TextView)v.findViewById(R.id.ui_tv_flavor)).setTextColor(res
                            .getColor(R.color.uf_dark_black));
                    break;
                case R.id.lay_order_list:
                    ((ImageView)v.findViewById(R.id.ui_iv_order_list))
                            .setImageResource(R.drawable.icon_main_history_order);
                    ((TextView)v.findViewById(R.id.ui_tv_order_list)).setTextColor(res
                            .getColor(R.color.uf_dark_black));
                    break;
                case R.id.lay_coupon:
                    ((ImageView)v.findViewById(R.id.ui_iv_coupon))
                            .setImageResource(R.drawable.icon_main_coupon);
                    ((TextView)v.findViewById(R.id.ui_tv_coupon)).setTextColor(res
                            .getColor(R.color.uf_dark_black));
                    break;
                case R.id.lay_suggestion:
                    ((ImageView)v.findViewById(R.id.ui_iv_suggestion))
                            .setImageResource(R.drawable.icon_main_suggestion);
                    ((TextView)v.findViewById(R.id.ui_tv_suggestion)).setTextColor(res
                            .getColor(R.color.uf_dark_black));
                    break;
                case R.id.lay_settings:
                    ((ImageView)v.findViewById(R.id.ui_iv_settings))
                            .setImageResource(R.drawable.icon_main_settings);
                    ((TextView)v.findViewById(R.id.ui_tv_settings)).setTextColor(res
                            .getColor(R.color.uf_dark_black));
                    break;
                case R.id.lay_about_uf:
                    ((ImageView)v.findViewById(R.id.ui_iv_about_uf))
                            .setImageResource(R.drawable.icon_main_about);
                    ((TextView)v.findViewById(R.id.ui_tv_about_uf)).setTextColor(res
                            .getColor(R.color.uf_light_gray));
                    break;
            }
        }
        return false;
    }

    /**
     * 收到结束主页面的事件时关闭页面
     */
    public void onEventMainThread(Object event) {
        // Every event on the bus comes here. Only the exact string "finish_main" closes the
        // screen, and anything else is ignored.
        if (event instanceof String && event.equals("finish_main")) { // 完成主页面
            finish();
        }
    }

    /**
     * Called when the order pop closes. The status is redrawn and polling restarts. If confirm
     * mode was still on, the select panel comes back and the pop slides down before the seek bar
     * slides up.
     */
    private OrderView.ViewDismissListener dismissListener = new OrderView.ViewDismissListener() {

        @Override
        public void onDismiss() {
            //刷新状态
            refreshDistrictStatus();
            //开启定时刷新
            startRefreshDistrictStatus();
            if (!mLayOrderPop.isShown() && mSeekBar.isConfirmShown()) {
                mLayClickOrder.setVisibility(View.VISIBLE);
                mSeekBar.showSelectPanel(showNearbyKitchenCount());
                changeViewWithAnimation(false);
            }
        }
    };

    /**
     * True when a status is known and it is not no service, not opened yet or a rest day. The seek
     * bar uses it to decide whether to show the nearby-kitchen count.
     */
    private boolean showNearbyKitchenCount() {
        if (mDistrictStatus != null) {
            DistrictStatusEnum statusEnum = DistrictStatusEnum.createWithCode(mDistrictStatus.status);

            return statusEnum != DistrictStatusEnum.STATUS_NONE
                    && statusEnum != DistrictStatusEnum.STATUS_DISTRICT_IS_NOT_OPEN
                    && statusEnum != DistrictStatusEnum.STATUS_NOT_BISINESS_DAY;
        }
        return false;
    }

    /** 统计事件用的区域和套餐名 */
    private Map<String,String> getDistrictIdAndComboName() {
        // Analytics values with empty strings for anything unknown, e.g. district 12 with no combo
        // list gives {district: "12", combo: ""}.
        Map<String,String> eventValue = new HashMap<String,String>();
        Integer districtId = ((UFanBuyerApp)this.getApplication()).getDistrictId();

        if (null == districtId) {
            eventValue.put("district", "");
        } else {
            eventValue.put("district", String.valueOf(districtId));
        }
        if (null == mConboList || mConboList.isEmpty()) {
            eventValue.put("combo", "");
        } else {
            // An out-of-range index gives an empty combo name and no exception.
            if (miSelectType >= 0 && miSelectType < mConboList.size())
                eventValue.put("combo", mConboList.get(miSelectType).comboName);
            else
                eventValue.put("combo", "");
        }
        return eventValue;
    }

    private String getStockStatus() {
        // Stock of 10 or more counts as "yes", fewer or unknown as "no". For example, 10 gives
        // "yes" and 9 or null gives "no".
        return (mStock == null) ? "no" : (mStock >= 10 ? "yes" : "no");
    }

    private int mHeightSeekbar=0, mHeightOrderView=0;

    /**
     * 测量套餐选择条与订单弹层的高度
     */
    private void getHeight(){
        // UNSPECIFIED specs give each view's natural height even before layout or while hidden.
        // The translate animations use these heights as the off-screen offset.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        mSeekBar.measure(w, h);
        mHeightSeekbar = mSeekBar.getMeasuredHeight();
        mLayOrderPop.measure(w, h);
        mHeightOrderView = mLayOrderPop.getMeasuredHeight();
        MsSdkLog.d(TAG, "==========changeViewWithAnimation mSeekBar mHeightSeekbar = "
                +mHeightSeekbar + "  mLayOrderPop mHeightOrderView = "+mHeightOrderView);
    }

    /**
     * 为原来LayOrderView配套的动画
     *
     * @param forRecommend
     */
    private void changeViewWithAnimation(boolean forRecommend) {
        // Heights are measured again each time because the content of both panels changes.
        getHeight();
        // Towards the recommendation: at 0 ms the pop is placed one height below and made visible,
        // at 50 ms the seek bar slides down for 500 ms, and at 600 ms the pop slides up for 500
        // ms, after the seek bar has finished at 550 ms.
        if (forRecommend) { // 返回推荐套餐，需要隐藏点ClPackageSelect 显示LayOrderView (Anim 向上动画)
            mHandler.sendEmptyMessage(MSG_SEEKBAR_ANIMATION_DOWN_AT_ONCE);
            mHandler.sendEmptyMessageDelayed(MSG_SEEKBAR_ANIMATION_DOWN, 50);
            mHandler.sendEmptyMessageDelayed(MSG_ORDER_VIEW_ANIMATION_UP, 500 + 100);
        } else { // 返回到ClPackageSelect Dialog (Anim 向下动画)
            // Back to the seek bar: the pop slides down at once for 500 ms, then the seek bar
            // slides up at 500 ms.
            mHandler.sendEmptyMessage(MSG_ORDER_VIEW_ANIMATION_DOWN);
            mHandler.sendEmptyMessageDelayed(MSG_SEEKBAR_ANIMATION_UP, 500);
        }
    }

    /**
     * 套餐选择条与订单弹层的切换动画
     */
    private Handler mHandler = new Handler() {
        // Each message starts one translationY animation between 0 and the measured height. The
        // end listeners record which panel is down.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SEEKBAR_ANIMATION_DOWN: // 执行底部消失动画
                {
                    ObjectAnimator animatorSeek = ObjectAnimator.ofFloat(mSeekBar,
                            "translationY", 0, mHeightSeekbar);
                    animatorSeek.setDuration(500);
                    animatorSeek.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            isSeekbarDown = true;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                    animatorSeek.start();
                }
                    break;
                case MSG_SEEKBAR_ANIMATION_UP: // 执行底部恢复动画
                {
                    ObjectAnimator animatorSeek = ObjectAnimator.ofFloat(mSeekBar,
                            "translationY", mHeightSeekbar, 0);
                    animatorSeek.setDuration(500);
                    animatorSeek.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            isSeekbarDown = false;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                    animatorSeek.start();
                }
                    break;
                case MSG_ORDER_VIEW_ANIMATION_DOWN: // 隐藏LayOrderView,显示底部条
                {
                    ObjectAnimator animatorOrder = ObjectAnimator.ofFloat(mLayOrderPop,
                            "translationY", 0, mHeightOrderView);
                    animatorOrder.setDuration(500);
                    animatorOrder.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            isOrderDown = true;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                    animatorOrder.start();
                }
                    break;
                case MSG_ORDER_VIEW_ANIMATION_UP: // 隐藏底部条,显示LayOrderView（用TranslationY实现动画）
                {
                    ObjectAnimator animatorOrder = ObjectAnimator.ofFloat(mLayOrderPop,
                            "translationY", mHeightOrderView, 0);
                    animatorOrder.setDuration(500);
                    animatorOrder.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            isOrderDown = false;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                    animatorOrder.start();
                }
                    break;
                case MSG_SEEKBAR_ANIMATION_DOWN_AT_ONCE: // 直接置到最底层
                {
                    // A zero-length animation from height to height moves the pop off-screen
                    // before it becomes visible, so it does not flash in place before sliding up.
                    isOrderDown = true;
                    ObjectAnimator animatorOrder = ObjectAnimator.ofFloat(mLayOrderPop,
                            "translationY", mHeightOrderView, mHeightOrderView);
                    animatorOrder.setDuration(0);
                    animatorOrder.start();
                    mLayOrderPop.setVisibility(View.VISIBLE);
                }
                    break;
            }
        }
    };

    /** 其它被使用Intent启动 事件 */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent carrying "orderDetails" JSON opens the order pop with that order. Missing,
        // unparsable or null JSON is ignored and only logged.
        if (intent != null && intent.getStringExtra("orderDetails") != null) {
            String orderDetailStr = intent.getStringExtra("orderDetails");
            OrderDetails order = null;
            try{
                order = JSON.parseObject(orderDetailStr, OrderDetails.class);
                if(order == null){
                    return;
                }
            } catch (Exception e) {
                MsSdkLog.d(TAG,e.toString());
                return;
            }
            mLayOrderPop.setVisibility(View.VISIBLE);
            mLayOrderPop.initData(order);
        }
    }

    /** 后套餐配送区域回调 */
    private class DistrictComboCallback extends ApiUICallback {

        public DistrictComboCallback(Context context) {
            super(context);
        }

        /**
         * Handles the district's combo types. An empty list hides the seek bar and keeps the old
         * mConboList.
         */
        @Override
        public void onSuccess(ApiResponse response, Object reqContext, Object outDo) {
            super.onSuccess(response, reqContext, outDo);
            if (ContextTools.isActivityFinish(mContext)) {
                return;
            }
            if (outDo instanceof List<?>) {
                List<ComboType> comboList = (List<ComboType>)outDo;
                if (comboList.isEmpty()) {
                    mSeekBar.setVisibility(View.INVISIBLE);
                } else {
                    mConboList = comboList;
                    mSeekBar.setVisibility(View.VISIBLE);
                    mSeekBar.init(comboList, MainActivity.this);
                    // The seek bar is enabled first, then refreshSeekBarStatus disables it again
                    // unless the known status allows ordering. A status that has not arrived yet
                    // also disables it.
                    mSeekBar.setIsDisable(false);
                    refreshSeekBarStatus();
                    mSeekBar.setPackageListener(MainActivity.this);
                    mSeekBar.getComboConfirmBtn().setOnClickListener(MainActivity.this);
                    mSeekBar.setChefAround(showNearbyKitchenCount(), mUserDistrictInfo.shopCount);
                    mSeekBar.setComboInfo(mConboList.get(mSeekBar.getSelectIndex()));

                    // The current selection is taken from the seek bar, so onPackageSelect
                    // compares against the same index.
                    miSelectType = mSeekBar.getSelectIndex();

                    // Stock and shop positions are requested only after a non-empty combo list
                    // arrives.
                    getComboStock();
                    ApiClient.getShopPOIsByDistrict(mContext, mUserDistrictInfo.districtId,
                            new GetShopPOICallback(mContext));
                }
            }
        }
    }

    /** 商圈状态回调 */
    private class DistrictStatusCallback extends ApiUICallback {

        public DistrictStatusCallback(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(ApiResponse response, Object reqContext, Object outDo) {
            super.onSuccess(response, reqContext, outDo);
            if (ContextTools.isActivityFinish(mContext)) {
                return;
            }

            // Each status answer, from the first query or from a poll tick, redraws the screen and
            // then fetches the current combo's stock again.
            if (outDo instanceof DistrictStatus) {
                // 获取当前状态
                mDistrictStatus = (DistrictStatus)outDo;
                refreshDistrictStatus();
                // The nearby-chefs line follows the status, which may answer after the combo types.
                if (!mSeekBar.isConfirmShown()) {
                    mSeekBar.setChefAround(showNearbyKitchenCount(), mUserDistrictInfo.shopCount);
                }
                // 获取套餐库存
                getComboStock();
            }

        }

        @Override
        public void onFailed(ApiResponse response, Object reqContext) {
            // After a failure the poll is started if none exists, so a failed first query still
            // leads to retries every minute.
            super.onFailed(response, reqContext);

            // 失败后继续定时刷新
            startRefreshDistrictStatus();

        }
    }

    /** 获取当前配送区域配置回调 */
    private class GetDistrictCallback extends ApiUICallback {

        public GetDistrictCallback(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(ApiResponse response, Object reqContext, Object outDo) {
            super.onSuccess(response, reqContext, outDo);
            if (ContextTools.isActivityFinish(mContext)) {
                return;
            }
            // Any answer that is not a district, or a district without an id, is shown as no
            // service.
            if (!(outDo instanceof DistrictInfo)) {
                showNoUFService();
            } else {
                // 重置库存
                mStock = null;
                mUserDistrictInfo = (DistrictInfo)outDo;
                if (mUserDistrictInfo.districtId == null) {
                    showNoUFService();
                } else {
                    // 记录区域
                    Integer districtId = mUserDistrictInfo.districtId;
                    ((UFanBuyerApp)MainActivity.this.getApplication()).setDistrictId(districtId);
                    // 1.查询配送区域状态
                    ApiClient.getDistrictStatus(mContext, districtId, new DistrictStatusCallback(
                            mContext));
                    // 2.查询配送区域套餐
                    ApiClient.getDistrictComboType(mContext, districtId, new DistrictComboCallback(
                            mContext));
                }
            }
        }
    }

    /** 套餐库存回调 */
    private class GetStockCallback extends ApiUICallback {

        public GetStockCallback(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(ApiResponse response, Object reqContext, Object outDo) {
            // Handles the stock answer, which may come from a user's combo change or a status
            // refresh. Either way the loading dialog is hidden.
            super.onSuccess(response, reqContext, outDo);
            if (ContextTools.isActivityFinish(mContext)) {
                return;
            }
            hideLoadingDialog();
            if (outDo instanceof Integer) {
                // A new stock value redraws the status, which may switch between the order entry
                // and the sold-out look.
                mStock = (Integer)outDo;
                refreshDistrictStatus();
            }
        }

        @Override
        public void onFailed(ApiResponse response, Object reqContext) {
            super.onFailed(response, reqContext);
            hideLoadingDialog();
        }

    }

    /** 获取商户分布信息回调 */
    private class GetShopPOICallback extends ApiUICallback {

        public GetShopPOICallback(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(ApiResponse response, Object reqContext, Object outDo) {
            super.onSuccess(response, reqContext, outDo);
            if (ContextTools.isActivityFinish(mContext)) {
                return;
            }
            // Draws shop markers. An empty list leaves the map as it was.
            if (outDo instanceof List<?>) {
                List<ShopPoiInfo> list = (List<ShopPoiInfo>)outDo;
                if (!list.isEmpty()) {
                    mShopPoiInfo = list;
                    BaiduMap map = mMapView.getMap();
                    // 清空之前重新绘制
                    map.clear();
                    for (int i = 0; i < list.size(); i++) {
                        // Shops without both coordinates are skipped and get no marker.
                        if (mShopPoiInfo.get(i).lat != null && mShopPoiInfo.get(i).lng != null) {
                            LatLng location = new LatLng(mShopPoiInfo.get(i).lat, mShopPoiInfo
                                    .get(i).lng);
                            map.addOverlay(new MarkerOptions().position(location).icon(
                                    BitmapDescriptorFactory
                                            .fromResource(R.drawable.chef_normal_icon)));
                        }

                    }
                    // 因为是重画，需要放置用户地点
                    setUserMarker(address);
                }
            }
        }
    }

    /** 获取默认地址成功回调 */
    private class GetDefaultAddressCallback extends ApiUICallback {

        public GetDefaultAddressCallback(Context context) {
            super(context);
        }

        /**
         * Handles the default-address answer. Only a BuyerAddress with a non-empty cityCode is
         * used, and everything else falls back to the device location.
         */
        @Override
        public void onSuccess(ApiResponse response, Object reqContext, Object apiDo) {
            super.onSuccess(response, reqContext, apiDo);
            if (ContextTools.isActivityFinish(mContext)) {
                return;
            }
            if (!(apiDo instanceof BuyerAddress)) {
                addressInvalidProcess();
            } else {
                defaultBuyerAddress = (BuyerAddress)apiDo;
                // 简单校验
                if (TextUtils.isEmpty(defaultBuyerAddress.cityCode)) {
                    addressInvalidProcess();
                } else {
                    // 地址已获取，回到页面时无需重新获取
                    needGetBuyerChooseAddress = false;
                    mHasDefaultAddress = true;
                    // BuyerAddress is passed where an Address is expected, so the default address
                    // takes the same district path as a location fix.
                    gotoPOI(defaultBuyerAddress);
                }
            }
        }

        @Override
        public void onFailed(ApiResponse response, Object reqContext) {
            super.onFailed(response, reqContext);
            // 切换到兴趣点
            addressInvalidProcess();
        }

        @Override
        public void onSystemError(ApiResponse response, Object reqContext) {
            super.onSystemError(response, reqContext);
            // 切换到兴趣点
            addressInvalidProcess();
        }

        /** 用户无默认地址处理 */
        private void addressInvalidProcess() {
            // Clears the default address and the address text, then sets the first-fix flag again
            // and asks for the current location. onLocationChanged then moves the map once to the
            // device position.
            mHasDefaultAddress = false;
            defaultBuyerAddress = null;
            mAddressView.setAddress(null);
            mIsFirstLocationCallback = true;
            UFLocationService.getInstance(getApplicationContext()).getCurrentLocal(
                    MainActivity.this, true);
        }
    }

    /**
     * Default address from the server. It is null when there is none, and onClick opens the add
     * page instead of the manage page in that case.
     */
    private BuyerAddress defaultBuyerAddress = null;

    /** 获取推荐套餐回调 */
    private class GetRecommendCallback extends ApiUICallback {

        // 是否记录结果
        private boolean mRecordResult = false;

        /**
         * The flag only chooses which analytics event is logged when the answer arrives.
         */
        GetRecommendCallback(boolean recordResult) {
            this.mRecordResult = recordResult;
        }

        @Override
        public void onSuccess(ApiResponse response, Object reqContext, Object outDo) {
            super.onSuccess(response, reqContext, outDo);
            if (ContextTools.isActivityFinish(mContext)) {
                return;
            }
            hideLoadingDialog();
            if (!(outDo instanceof List<?>)) {
                ContextTools
                        .positiveAlertDialog(MainActivity.this, null, response.getRtMsg(), null);
            } else {
                List<ComboRecommendInfo> result = (List<ComboRecommendInfo>)outDo;

                if (mRecordResult) {
                    Map<String,String> eventValue = getDistrictIdAndComboName();
                    eventValue.put("stock_low", getStockStatus());
                    eventValue.put("result_number", String.valueOf(result.size()));
                    MobclickAgent.onEvent(MainActivity.this, "recmd_refresh",eventValue);
                } else {
                    Map<String,String> eventValue = getDistrictIdAndComboName();
                    eventValue.put("result_number", "" + result.size());
                    MobclickAgent.onEvent(MainActivity.this, "recmd_click_2",eventValue);
                }

                if (!result.isEmpty()) {
                    mComboRecommend = result;
                    // The pop also gets the district id, the current stock and the selected
                    // combo's name.
                    mLayOrderPop.initData(mComboRecommend, mUserDistrictInfo.districtId, mStock,
                            mConboList.get(miSelectType).comboName);
                    changeViewWithAnimation(true);

                    stopRefreshDistrictStatus();
                    setTipVisibility(View.GONE);
                } else {
                    ContextTools.positiveAlertDialog(MainActivity.this, null, response.getRtMsg(),
                            null);
                }
            }
        }

        /**
         * On failure the loading dialog is hidden and the server message is shown in a dialog.
         */
        @Override
        public void onFailed(ApiResponse response, Object reqContext) {
            super.onFailed(response, reqContext);
            hideLoadingDialog();
            ContextTools.positiveAlertDialog(MainActivity.this, null, response.getRtMsg(), null);
        }
    }

    /** 获取活动页面回调 */
    private class GetOperationCallback extends ApiUICallback {
        public GetOperationCallback(Context context) {
            super(context);
        }

        /**
         * Opens the advertising page with the info as JSON when an operation id is present.
         * Otherwise it shows "暂无活动，敬请期待".
         */
        @Override
        public void onSuccess(ApiResponse response, Object reqContext, Object outDo) {
            super.onSuccess(response, reqContext, outDo);
            if (ContextTools.isActivityFinish(mContext)) {
                return;
            }
            if (!(outDo instanceof OperatingInfo)) {
                showTip();
            } else {
                OperatingInfo operatingInfo = (OperatingInfo)outDo;
                if (operatingInfo == null || operatingInfo.operationId == null) {
                    showTip();
                } else {
                    Intent intent = new Intent(MainActivity.this, AdvertisingPositionActivity.class);
                    intent.putExtra("intent_putExtra_key", JSON.toJSONString(operatingInfo));
                    MainActivity.this.startActivity(intent);
                }
            }
        }

        private void showTip() {
            MainActivity.this.showWarningMessage("暂无活动，敬请期待");
        }
    }

    /**
     * Handles the underway-order answer, from start-up or the 10 s poll. An order with an id is
     * shown in the pop, or opens the evaluation page when it is ready to be rated. An answer
     * without an id hides the pop only when it is not showing recommendations.
     */
    private class GetOrderStateCallback extends ApiUICallback {
        @Override
        public void onSuccess(ApiResponse response, Object reqContext, Object outDo) {
            super.onSuccess(response, reqContext, outDo);
            if (ContextTools.isActivityFinish(mContext)) {
                return;
            }
            if (outDo instanceof OrderDetails) {
                //有正在进行的订单
                OrderDetails orderDetails = (OrderDetails)outDo;
                if (!TextUtils.isEmpty(orderDetails.orderId)) {
                    UIOrderStatusEnum orderStatus = UIOrderStatusEnum
                            .createWithCode(orderDetails.underwayOrderStyle);
                    // The evaluation page opens with REQUEST_FOR_EVA, so a RESULT_OK return hides
                    // the pop again in onActivityResult.
                    if (orderStatus == UIOrderStatusEnum.UI_STATE_EVAL) {
                        //评价订单页面
                        mLayOrderPop.hideView();
                        Intent intent = new Intent(MainActivity.this, EvaluationActivity.class);
                        intent.putExtra("key_intent_order_details",
                                JSON.toJSONString(orderDetails));
                        MainActivity.this.startActivityForResult(intent, REQUEST_FOR_EVA);
                    } else {
                        boolean afterPop = false;
                        // Waiting for payment: the pop is filled only when it is not already
                        // shown, so a poll tick does not reset it. Other order states are filled
                        // on every answer.
                        if (orderStatus == UIOrderStatusEnum.UI_WAIT_PAY) {//待支付 已显示时不重复刷新
                            if (!mLayOrderPop.isShown()) {
                                afterPop = true;
                            }
                        } else {
                            afterPop = true;
                        }
                        if (afterPop) {
                            // 弹层改为展示订单而非推荐，订单结束时下面的分支才能隐藏它
                            mComboRecommend = null;
                            mLayOrderPop.setVisibility(View.VISIBLE);
                            mLayOrderPop.initData(orderDetails);
                            //隐藏提示框
                            MainActivity.this.stopRefreshDistrictStatus();
                            setTipVisibility(View.GONE);
                        }
                    }
                } else {
                    if (mComboRecommend == null) {//无推荐套餐时隐藏订单弹层
                        mLayOrderPop.hideView();
                    }
                }
            }
        }
    }
}
