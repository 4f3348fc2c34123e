/*
 * Loads the user's taste preferences for the current district and builds the page from them, then
 * lets the user send them back to the server. onCreate measures sizes and starts the fetch.
 * FavoriteInfoCallback stores the result in tasteFlavor and calls setData, which appends sections
 * to llContent according to showListType and ends with a submit button. Each section is a divider,
 * a title and a paged grid. The button posts tasteFlavor through UpdateFavoriteInfoCallback, which
 * returns RESULT_OK to the caller and closes the page.
 */
package com.dravilia.buyer.activity.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dravilia.api.entity.ApiResponse;
import com.dravilia.buyer.R;
import com.dravilia.buyer.api.ApiClient;
import com.dravilia.buyer.api.ApiUICallback;
import com.dravilia.buyer.app.UFanBuyerApp;
import com.dravilia.buyer.model.TasteFlavor;
import com.dravilia.buyer.model.TestModel;
import com.dravilia.buyer.util.ContextTools;
import com.dravilia.buyer.widget.CustomFlavorViewPager;
import com.dravilia.common.ui.activity.BaseActivity;
import com.dravilia.common.util.log.MsSdkLog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

/**
 * 口味定制页面
 */
public class FlavorCustomizedActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "FlavorCustomizedActivity";

    /**
     * Stays null until the fetch callback gets a non-null result. The submit button exists only
     * after that, and its click handler also checks this field.
     */
    private TasteFlavor tasteFlavor = null;
    private Integer districtId = null;
    /**
     * Analytics attributes parsed from the launching intent's JSON extra. It stays null when the
     * extra is absent, and then no analytics event is sent on submit.
     */
    private Map<String, String> event = null;

    private LinearLayout llContent;

    private int margin18dp;

    /**
     * Screen width in pixels, passed to every pager so it can size its items.
     */
    int viewWidth;
    /**
     * A 37dp side inset in pixels, shared by the dividers, titles and pagers so their left edges
     * line up.
     */
    private int horizontalPadding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires this call to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_flavor_customized);

        Intent data = getIntent();
        if (data != null) {
            String value = data.getStringExtra("intent_putExtra_key");
            if (value != null) {
                // The extra must be a JSON object whose values are all strings so it can become
                // the analytics attribute map.
                event = JSON.parseObject(value,new TypeReference<Map<String,String>>(){});
            }
        }

        initUI();

        // These sizes are computed before the request is sent, so they are ready when setData runs
        // from the callback.
        viewWidth = ContextTools.getDisplayWidth(mContext);
        horizontalPadding = ContextTools.dip2px(mContext, 37.0f);

        margin18dp = ContextTools.dip2px(mContext, 18);

        showLoadingDialog();

        UFanBuyerApp ufanApplication = (UFanBuyerApp) getApplication();
        districtId = ufanApplication.getDistrictId();
        // The response arrives in FavoriteInfoCallback, which builds the page.
        ApiClient.getFavoriteInfo(this, 2, districtId, new FavoriteInfoCallback(this));
    }

    void initUI() {
        findViewById(R.id.ui_ll_afc_close).setOnClickListener(this);
        llContent = findViewById(R.id.ui_ll_afc_content);
    }

    /**
     * Picks sections by showListType: 1 gives liked plus avoided, 2 gives liked plus flavor
     * preference, 3 gives all three. A null list or an empty list drops its section. For example,
     * type 2 with an empty flavorList shows only the liked section. Only the liked section gets
     * isExtendFunction true.
     */
    void setData() {
        if (tasteFlavor.showListType != null) {
            switch (tasteFlavor.showListType) {
                case 1://只展示爱吃的菜和不吃的菜
                    if (tasteFlavor.categoryList != null && tasteFlavor.categoryList.size() != 0) {
                        addView("爱吃的",tasteFlavor.categoryList,true);
                    }
                    if (tasteFlavor.avoidFoodList != null && tasteFlavor.avoidFoodList.size() != 0) {
                        addView("不吃的",tasteFlavor.avoidFoodList,false);
                    }
                    break;
                case 2://只展示爱吃的菜和口味偏好
                    if (tasteFlavor.categoryList != null && tasteFlavor.categoryList.size() != 0) {
                        addView("爱吃的",tasteFlavor.categoryList,true);
                    }
                    if (tasteFlavor.flavorList != null && tasteFlavor.flavorList.size() != 0) {
                        addView("口味偏好",tasteFlavor.flavorList,false);
                    }
                    break;
                case 3://爱吃的菜, 不吃的菜和口味偏好都要展示
                    if (tasteFlavor.categoryList != null && tasteFlavor.categoryList.size() != 0) {
                        addView("爱吃的",tasteFlavor.categoryList,true);
                    }
                    if (tasteFlavor.avoidFoodList != null && tasteFlavor.avoidFoodList.size() != 0) {
                        addView("不吃的",tasteFlavor.avoidFoodList,false);
                    }
                    if (tasteFlavor.flavorList != null && tasteFlavor.flavorList.size() != 0) {
                        addView("口味偏好",tasteFlavor.flavorList,false);
                    }
                    break;
                default:
                    break;
            }
        }

        // The button is appended in every case, even when showListType is null or unknown and no
        // section was added.
        addBtn();
    }

    /**
     * A null list adds nothing, not even the divider or the title.
     */
    void addView(String title, List<TestModel> list, boolean isExtendFunction) {
        if (list != null) {
            addLineView();
            addTextView(title);
            addViewPager(list, isExtendFunction);
        }
    }

    /**
     * The divider is inflated without a parent, so its layout params are only read after addView
     * gives it LinearLayout.LayoutParams. Reading them earlier would return null.
     */
    void addLineView() {
        View lineView = LayoutInflater.from(this).inflate(R.layout.row_divider, null);
        llContent.addView(lineView);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lineView.getLayoutParams();
        params.leftMargin = horizontalPadding;
        params.rightMargin = horizontalPadding;
        params.height = ContextTools.dip2px(mContext, 0.67f);
    }

    void addTextView(String title) {
        TextView tv = new TextView(this);
        tv.setTextSize(16);
        tv.setTextColor(getResources().getColor(R.color.uf_black));
        tv.setText(title);
        llContent.addView(tv);

        // The new TextView has no layout params until addView, which is why this read comes after
        // it.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv.getLayoutParams();
        params.topMargin = margin18dp;
        params.bottomMargin = margin18dp;
        params.leftMargin = horizontalPadding;
    }

    void addViewPager(List<TestModel> list, boolean isExtendFunction) {
        CustomFlavorViewPager customViewPager = new CustomFlavorViewPager(this);
        llContent.addView(customViewPager);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) customViewPager.getLayoutParams();
        params.bottomMargin = margin18dp;

        // The pager gets the screen width and the side inset so it can work out item widths
        // itself.
        customViewPager.setList(list, 3,
                3, viewWidth, horizontalPadding, isExtendFunction);
    }

    void addBtn() {
        Button btn = (Button)LayoutInflater.from(this).inflate(R.layout.layout_main_button, null);
        btn.setText("重新推荐");
        llContent.addView(btn);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btn.getLayoutParams();
        params.topMargin = margin18dp;
        params.bottomMargin = margin18dp;
        params.rightMargin = ContextTools.dip2px(mContext, 30);
        params.leftMargin = ContextTools.dip2px(mContext, 30);
        params.height = ContextTools.dip2px(mContext, 42);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fetched preferences are sent back unchanged by this class. The response goes
                // to UpdateFavoriteInfoCallback.
                if (tasteFlavor != null) {
                    if (event != null) {
                        MobclickAgent.onEvent(mContext, "recmd_change", event);
                    }
                    mToastMsg = "正在提交";
                    showLoadingDialog(true);
                    ApiClient.updateFavoriteInfo(FlavorCustomizedActivity.this, 2, tasteFlavor, new UpdateFavoriteInfoCallback(FlavorCustomizedActivity.this));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the close control is handled, and any other id is ignored.
        switch(v.getId()) {
            case R.id.ui_ll_afc_close:
                finish();
                break;
        }
    }

    /**
     * Handles the initial fetch. It skips all UI work when the activity is already finishing.
     */
    private class FavoriteInfoCallback extends ApiUICallback {
        public FavoriteInfoCallback(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(ApiResponse response, Object reqContext, Object outDo) {
            super.onSuccess(response, reqContext, outDo);
            if(!ContextTools.isActivityFinish(mContext)) {
                hideLoadingDialog();
                try {
                    // A null result leaves tasteFlavor null, so no sections or button are built.
                    // The page then shows only its close control.
                    if (outDo != null) {
                        tasteFlavor = (TasteFlavor) outDo;
                    }
                    if (tasteFlavor != null) {
                        setData();
                    }
                } catch (Exception e) {
                    MsSdkLog.e(TAG, e.toString());
                    FlavorCustomizedActivity.this.showWarningMessage("服务器响应错误");
                    hideLoadingDialog();
                }
            }
        }

        @Override
        public void onFailed(ApiResponse response, Object reqContext) {
            super.onFailed(response, reqContext);
            // On failure only the loading dialog is hidden, and the page stays empty.
            hideLoadingDialog();
        }
    }

    /**
     * Handles the submit response. On success it reports RESULT_OK with an empty intent and closes
     * the page. On failure it keeps the page open, so the user can press the button again.
     */
    private class UpdateFavoriteInfoCallback extends ApiUICallback {
        public UpdateFavoriteInfoCallback(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(ApiResponse response, Object reqContext, Object outDo) {
            super.onSuccess(response, reqContext, outDo);
            if(!ContextTools.isActivityFinish(mContext)) {
                hideLoadingDialog();

                try {
                    Intent intent = new Intent();
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } catch (Exception e) {
                    MsSdkLog.e(TAG, e.toString());
                    showWarningMessage("服务器响应错误");
                    hideLoadingDialog();
                }
            }
        }

        @Override
        public void onFailed(ApiResponse response, Object reqContext) {
            super.onFailed(response, reqContext);
            hideLoadingDialog();
        }
    }
}
