/*
 * Loads the user's taste preferences and lets them be saved back. onCreate measures the display
 * width and a 15dp padding, reads districtId from the UFanBuyerApp application, and requests the
 * data. FavoriteInfoCallback stores the TasteFlavor and calls setData, which fills three
 * CustomFlavorViewPager widgets for liked ingredients, taboos and flavors. The right action-bar
 * button sends that same TasteFlavor through updateFavoriteInfo, and UpdateFavoriteInfoCallback
 * confirms and finishes. Submitting does nothing until a load has succeeded.
 */
package com.dravilia.buyer.activity.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dravilia.api.entity.ApiResponse;
import com.dravilia.buyer.R;
import com.dravilia.buyer.api.ApiClient;
import com.dravilia.buyer.api.ApiUICallback;
import com.dravilia.buyer.app.UFanBuyerApp;
import com.dravilia.buyer.model.TasteFlavor;
import com.dravilia.buyer.util.ContextTools;
import com.dravilia.buyer.widget.CustomFlavorViewPager;
import com.dravilia.common.ui.activity.BaseActivity;
import com.dravilia.common.util.log.MsSdkLog;

public class FlavorActivity extends BaseActivity implements View.OnClickListener{
        private static final String TAG = "FlavorActivity";
        /**
         * Set only by a successful load. It is both what setData shows and what the complete
         * button submits.
         */
        private TasteFlavor tasteFlavor=null;
        private Integer districtId=null;

        /**
         * viewWidth and horizontalPadding are measured in onCreate before the request goes out, so
         * they are ready when setData runs from the callback.
         */
        int viewWidth;
        private int horizontalPadding;
        CustomFlavorViewPager cvpLikedIngredients;//喜欢的配料
        CustomFlavorViewPager cvpTaboos;//禁忌
        CustomFlavorViewPager cvpTaste;//口味偏好

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_flavor);
            initUI();
            viewWidth= ContextTools.getDisplayWidth(mContext);
            horizontalPadding=ContextTools.dip2px(mContext,15.0F);
            showLoadingDialog();
            UFanBuyerApp uFanBuyerApp = (UFanBuyerApp)getApplication();
            districtId= uFanBuyerApp.getDistrictId();
            ApiClient.getFavoriteInfo(this, 1,districtId, new FavoriteInfoCallback(this));
        }

        void initUI(){
            findViewById(R.id.actionbar_right_text_btn).setOnClickListener(this);
            findViewById(R.id.actionbar_btn_back).setOnClickListener(this);
            ((TextView)findViewById(R.id.actionbar_tv_title)).setText(R.string.title_activity_flavor);
            ((TextView)findViewById(R.id.actionbar_right_text_btn)).setText(R.string.complete);
            cvpLikedIngredients=findViewById(R.id.ui_cvp_liked_ingredients);
            cvpTaboos=findViewById(R.id.ui_cvp_taboos);
            cvpTaste=findViewById(R.id.ui_cvp_taste);
        }

        /**
         * Expects tasteFlavor to be non-null, which its only caller checks. Each list that is null
         * or empty hides its whole section instead of showing an empty pager.
         */
        void setData(){
            if(tasteFlavor.categoryList==null
                    ||tasteFlavor.categoryList.size()==0){
                findViewById(R.id.ui_ll_linear1).setVisibility(View.GONE);
            }else{
                cvpLikedIngredients.setList(tasteFlavor.categoryList, 4, 4, viewWidth, horizontalPadding, false);
            }

            if(tasteFlavor.avoidFoodList==null
                    ||tasteFlavor.avoidFoodList.size()==0){
                findViewById(R.id.ui_ll_linear2).setVisibility(View.GONE);
            }else{
                cvpTaboos.setList(tasteFlavor.avoidFoodList, 1, 4, viewWidth, horizontalPadding, false);
            }

            if(tasteFlavor.flavorList==null
                    ||tasteFlavor.flavorList.size()==0){
                findViewById(R.id.ui_ll_linear3).setVisibility(View.GONE);
            }else{
                cvpTaste.setList(tasteFlavor.flavorList,1,4,viewWidth,horizontalPadding,false);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.actionbar_btn_back://返回
                    finish();
                    break;
                case R.id.actionbar_right_text_btn://完成按钮
                {
                    // Taps before the load succeeds, or after it failed, are ignored without a
                    // message.
                    if (tasteFlavor != null) {
                        mToastMsg = "正在提交";
                        showLoadingDialog(true);
                        // Sends the object received from the load; unlike the load, this call
                        // passes no district id.
                        ApiClient.updateFavoriteInfo(this, 1, tasteFlavor, new UpdateFavoriteInfoCallback(this));
                    }
                }
                break;
            }
        }

        private class FavoriteInfoCallback extends ApiUICallback {
            public FavoriteInfoCallback(Context context) {
                super(context);
            }
            @Override
            public void onSuccess(ApiResponse response, Object reqContext, Object outDo) {
                super.onSuccess(response, reqContext, outDo);
                if(!ContextTools.isActivityFinish(mContext)){
                    hideLoadingDialog();
                    try {
                        // A null outDo keeps whatever tasteFlavor already held. A result of
                        // another type throws ClassCastException, which the catch turns into a
                        // warning.
                        if (outDo != null) {
                            tasteFlavor = (TasteFlavor)outDo;
                        }

                        if (tasteFlavor!=null) {
                            setData();
                        }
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
                // On failure only the dialog closes. Since the load runs once in onCreate,
                // tasteFlavor stays null and the complete button stays inert.
                hideLoadingDialog();
            }
        }

    private class UpdateFavoriteInfoCallback extends ApiUICallback {
        public UpdateFavoriteInfoCallback(Context context) {
            super(context);
        }
        @Override
        public void onSuccess(ApiResponse response, Object reqContext, Object outDo) {
            super.onSuccess(response, reqContext, outDo);
            if(!ContextTools.isActivityFinish(mContext)){
                hideLoadingDialog();
                try {
                    showSuccessMessage("保存成功");
                    // The screen closes only on a successful save.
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
            // A failed save keeps the screen open with the user's choices, so the button can be
            // tapped again.
            hideLoadingDialog();
        }
    }
}
