/*
 * Redeems a coupon code typed by the user. Tapping the button runs validationData, which reads the
 * text into discountCode and warns on empty input; only valid input is sent through
 * ApiClient.couponConvert. On success the callback shows a message, returns RESULT_OK and
 * finishes, which makes CouponsActivity reload its first page.
 */
package com.dravilia.buyer.activity.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravilia.api.entity.ApiResponse;
import com.dravilia.buyer.R;
import com.dravilia.buyer.api.ApiClient;
import com.dravilia.buyer.api.ApiUICallback;
import com.dravilia.buyer.util.ContextTools;
import com.dravilia.common.ui.activity.BaseActivity;
import com.dravilia.common.util.log.MsSdkLog;

/**
 * 兑换优惠码界面
 */
public class DiscountCodeActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG="DiscountCodeActivity";
    private EditText editText;
    /**
     * Written by validationData as a side effect and read right after it in onClick, so the check
     * must run before the request.
     */
    private String discountCode=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount_code);
        initUI();
    }

    private void initUI(){
        findViewById(R.id.ui_btn).setOnClickListener(this);
        findViewById(R.id.actionbar_btn_back).setOnClickListener(this);
        ((TextView)findViewById(R.id.actionbar_tv_title)).setText("兑换优惠码");//兑换优惠码
        editText=findViewById(R.id.ui_et_input_discount_code);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_btn_back://返回
                finish();
                break;
            case R.id.ui_btn://优惠码兑换
            {
                if(validationData()){
                    // The request gets the application context, while the callback is built with
                    // this activity.
                    ApiClient.couponConvert(getApplicationContext(), discountCode, new CouponConvertCallback(this));
                }
            }
            break;
        }
    }

    boolean validationData(){
        boolean isOk=true;
        discountCode =editText.getText().toString();
        // TextUtils.isEmpty only catches null or zero length, so a code made of spaces passes and
        // is sent untrimmed.
        if(TextUtils.isEmpty(discountCode)){
            isOk=false;
            showWarningMessage("请输入优惠码");
        }
        return isOk;
    }

    public class CouponConvertCallback extends ApiUICallback {
        public CouponConvertCallback(Context context) {
            super(context);
        }
        @Override
        public void onSuccess(ApiResponse response, Object reqContext, Object outDo) {
            super.onSuccess(response, reqContext, outDo);
            if(!ContextTools.isActivityFinish(mContext)){
                try {
                    showSuccessMessage("兑换成功");
                    final Intent intent = new Intent();
                    // The intent carries no data; CouponsActivity reads only the result code.
                    setResult(RESULT_OK, intent);//只有这里返回才是成功的
                    finish();
                } catch (Exception e) {
                    MsSdkLog.d(TAG, e.toString());
                }
            }
        }
    }
}
