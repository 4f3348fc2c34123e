/*
 * Runs the first step of password recovery: the user enters a phone number and asks for a
 * verification code, then submits the code to get a token for setting a new password. The resend
 * click sends the number, and PhoneVerifyCallback stores the token from that reply in
 * mRequestCodeReturnedToken. The next-step click sends that token with the typed code, and
 * findPasswordVerifyPhoneCallback then reads a new authToken and hands it, with the phone number,
 * to SetPasswordActivity. Next step therefore depends on a code request having completed first,
 * because only that request sets the token it sends.
 */
package com.dravilia.buyer.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dravilia.api.entity.ApiResponse;
import com.dravilia.buyer.R;
import com.dravilia.buyer.api.ApiClient;
import com.dravilia.buyer.api.ApiUICallback;
import com.dravilia.buyer.util.ContextTools;
import com.dravilia.buyer.util.Utils;
import com.dravilia.buyer.widget.ClearableEditText;
import com.dravilia.buyer.widget.CountdownButton;
import com.dravilia.common.ui.activity.BaseActivity;
import com.dravilia.common.util.log.MsSdkLog;

public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {

	private ClearableEditText etPhoneNumber;
	private EditText etVerifyCode;
	private TextView tvBtn;
	private CountdownButton btnResend;

	/**
	 * Re-read from the field on every resend or next-step click, and forwarded by
	 * goPasswordActivity as the "phone" extra.
	 */
	private String phoneNumber = null;
	private String verifyCode = null;

	/**
	 * Token from the verification-code request. It stays null until PhoneVerifyCallback receives a
	 * successful reply, and it is overwritten by each later successful resend.
	 */
	private String mRequestCodeReturnedToken;

	private static final String TAG = "FindPasswordActivity";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		initUI();
	}

	private void initUI() {
		etPhoneNumber = findViewById(R.id.ui_et_ar_phone_number);
		etVerifyCode = findViewById(R.id.ui_et_input_verify_code);
		findViewById(R.id.ui_btn_next_step).setOnClickListener(this);

		findViewById(R.id.actionbar_btn_back).setOnClickListener(this);
		((TextView) findViewById(R.id.actionbar_tv_title)).setText(R.string.title_activity_find_password);

		btnResend = findViewById(R.id.ui_btn_ar_resend);
		btnResend.setOnClickListener(this);
		
		// Sets the phone field to the phone-number input type.
		etPhoneNumber.chooseInputType_CallNumber();
	}

	@Override
    public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.actionbar_btn_back:
			finish();
			break;

		case R.id.ui_btn_ar_resend:
			phoneNumber = etPhoneNumber.getText().toString();
			// When the number fails Utils.isMobileNO, no request is sent, so the resend button is
			// reset instead of being left in its countdown.
			if (!Utils.isMobileNO(phoneNumber)) {
					showWarningMessage(getString(R.string.write_right_phonenumber));
					btnResend.resetStatus();
			} else {
				ApiClient.sendUserPhoneAuthForFindPassword(getApplicationContext(), phoneNumber, new PhoneVerifyCallback(this));
			}
			break;
		case R.id.ui_btn_next_step:
			// validationData refreshes phoneNumber and verifyCode before the request reads
			// verifyCode.
			if (validationData()) {
					ApiClient.findPasswordValidateToken(getApplicationContext(), mRequestCodeReturnedToken, verifyCode, new findPasswordVerifyPhoneCallback(this));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Checks the phone number before the code, so only the first problem is reported. For example,
	 * a valid number with an empty code shows the code warning and returns false. It returns true
	 * only when both checks pass.
	 */
	boolean validationData() {
		boolean bSuc = false;
		phoneNumber = etPhoneNumber.getText().toString();
		verifyCode = etVerifyCode.getText().toString();
		if (!Utils.isMobileNO(phoneNumber)) {
			showWarningMessage(getString(R.string.write_right_phonenumber));
		} else if (TextUtils.isEmpty(verifyCode)) {
			showWarningMessage("请输入验证码");
		} else {
			bSuc = true;
		}
		return bSuc;
	}

	@Override
    protected void onResume() {
    	super.onResume();
    }

    @Override
    protected void onPause() {
    	super.onPause();
    }
    
   
    /**
     * The "token" and "phone" extra keys must match what SetPasswordActivity.onCreate reads. The
     * finish() call removes this screen from the back stack.
     */
    public void goPasswordActivity(String token){
    	Intent serviceIntent = new Intent(this, SetPasswordActivity.class);
    	serviceIntent.putExtra("token", token);
    	serviceIntent.putExtra("phone", phoneNumber);
    	startActivity(serviceIntent);
    	finish();
    }

    /**
     * Handles the reply to the code check by parsing the body as JSON and taking its authToken
     * field as the token for the password-reset screen.
     */
    private class findPasswordVerifyPhoneCallback extends ApiUICallback {

		public findPasswordVerifyPhoneCallback(Context context) {
			super(context);
		}
		@Override
		public void onSuccess(ApiResponse response, Object reqContext, Object outDo) {
			super.onSuccess(response, reqContext, outDo);
			// Skips the result if the activity has already been finished, so no message or
			// navigation happens on a closed screen.
			if (!ContextTools.isActivityFinish(mContext)) {
				try {
					String result = new String(response.getBytedata());
				    JSONObject outObj = JSON.parseObject(result);
				    String token = outObj.getString("authToken");
				    showSuccessMessage("验证已成功");
				    goPasswordActivity(token);
				} catch (Exception e) {
					MsSdkLog.e(TAG, e.toString());
					showWarningMessage("服务器响应错误");
				}
			}
		}
	}

    /**
     * Handles the reply to the code request. It only stores a token when the API reports success
     * and the activity is still open.
     */
    private class PhoneVerifyCallback extends ApiUICallback {

		public PhoneVerifyCallback(Context context) {
			super(context);
		}
		@Override
		public void onSuccess(ApiResponse response, Object reqContext, Object outDo) {
			super.onSuccess(response, reqContext, outDo);
			if (!ContextTools.isActivityFinish(mContext) && response.isApiSuccess()) {
				// outDo is only logged when absent; the token comes from the raw body.
				if (outDo == null) {
					MsSdkLog.d(TAG, "empty outdo for PhoneVerifyCallback");
				}

				String data = new String(response.getBytedata());
				if (data == null) {
					MsSdkLog.d(TAG, "empty response.getBytedata() for PhoneVerifyCallback");
				} else {
					// the response carries the auth token, so its body is not logged
					MsSdkLog.d(TAG, "received response for PhoneVerifyCallback");
					JSONObject outObj = JSON.parseObject(data);
					// This calls toString on the field directly, so the reply must contain
					// authToken. The stored value is what the next-step click later sends with the
					// code.
					mRequestCodeReturnedToken = outObj.get("authToken").toString();
				}
			}

		}
	}
}
