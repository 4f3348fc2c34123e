/*
 * Registers a new account with a phone number, a password and an SMS verification code. Tapping
 * resend checks the phone number and asks ApiClient to send a code; PhoneVerifyCallback then
 * stores the authToken from the response in mRequestCodeReturnedToken. Tapping register runs
 * validationData, which refuses to go on until that token exists, then sends the number, password,
 * token and typed code through ApiClient.register. UserRegCallback saves the returned
 * UserLoginResult with the password through AccountService and returns to the main activity. Both
 * callbacks skip their work once the activity is finished.
 */
package com.dravilia.buyer.activity;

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
import com.dravilia.buyer.activity.common.WebViewActivity;
import com.dravilia.buyer.api.ApiClient;
import com.dravilia.buyer.api.ApiUICallback;
import com.dravilia.buyer.model.UserLoginResult;
import com.dravilia.buyer.service.AccountService;
import com.dravilia.buyer.util.ContextTools;
import com.dravilia.buyer.util.H5Utils;
import com.dravilia.buyer.util.Utils;
import com.dravilia.buyer.widget.ClearableEditText;
import com.dravilia.buyer.widget.CountdownButton;
import com.dravilia.common.ui.activity.BaseActivity;
import com.dravilia.common.util.log.MsSdkLog;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "RegisterActivity";

	private final static int REQUEST_FOR_SELECT_BANK = 100;

	private ClearableEditText etPhoneNumber;
	private ClearableEditText etPwd;
	private EditText etVerifyCode;
	private CountdownButton btnResend;
	/**
	 * authToken from the send-code response. It stays empty until PhoneVerifyCallback succeeds,
	 * and validationData blocks registration while it is empty.
	 */
	private String mRequestCodeReturnedToken;
	private String phoneNumber;
	private String pwd;
	private String verifyCode;
	private String rePwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initUI();
	}

	/**
	 * 初始化组件和监听器
	 */
	private void initUI() {
		etPhoneNumber = findViewById(R.id.ui_et_ar_phone_number);
		etPwd = findViewById(R.id.ui_et_ar_pwd);
		etVerifyCode = findViewById(R.id.ui_et_input_verify_code);

		findViewById(R.id.ui_btn_reg).setOnClickListener(this);
		findViewById(R.id.actionbar_btn_back).setOnClickListener(this);
		((TextView)findViewById(R.id.actionbar_tv_title)).setText(R.string.title_activity_register);

		TextView tvServiceTerms=findViewById(R.id.ui_tv_ar_service_terms);
		tvServiceTerms.setOnClickListener(this);

		btnResend = findViewById(R.id.ui_btn_ar_resend);
		btnResend.setOnClickListener(this);
		
		etPhoneNumber.chooseInputType_CallNumber();
		etPwd.chooseInputType_Password();
	}

	/**
	 * 控件点击切换回调
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_btn_back:
			finish();
			break;
		case R.id.ui_btn_ar_resend:
			 phoneNumber = etPhoneNumber.getText().toString();
			 if(!Utils.isMobileNO(phoneNumber)){
				 showWarningMessage(getString(R.string.write_right_phonenumber));
				 // No code request is sent for an invalid number, so the countdown button is reset
				 // here.
				 btnResend.resetStatus();
			 } else {
				 ApiClient.sendUserPhoneAuthForReg(getApplicationContext(), phoneNumber, new PhoneVerifyCallback(this));
			 }
			break;
		case R.id.ui_tv_ar_service_terms:
			 String url=H5Utils.getServiceTermsUrl();
			 // When getServiceTermsUrl returns null, tapping the terms does nothing.
			 if(url!=null){
				 Intent intent=new Intent();;
				 intent.setClass(this, WebViewActivity.class);
				 intent.putExtra("intent_putExtra_key", url);
				 startActivity(intent);
			  }
			break;
		case R.id.ui_btn_reg: 
		// validationData fills phoneNumber, pwd and verifyCode, which the register call below
		// reads.
		if(validationData()){
			ApiClient.register(getApplicationContext(), phoneNumber, pwd, mRequestCodeReturnedToken, verifyCode, new UserRegCallback(this));
			}
			break;
		default:
			break;
		}
	}

	// 注册数据输入合法性检查
	boolean validationData() {
		// The checks run in order: phone format, password length, presence of the code token, then
		// the typed code. Only the first failing check shows a warning. For example, a valid phone
		// number with an empty code field but a stored token fails only the last check and shows
		// the enter-code message. The password is checked only for length against
		// ContextTools.PWD_MIN_LENGTH.
		boolean result = false;
		phoneNumber = etPhoneNumber.getText().toString();
		pwd = etPwd.getText().toString();
		verifyCode = etVerifyCode.getText().toString();
		if (!Utils.isMobileNO(phoneNumber)) {
			showWarningMessage(getString(R.string.write_right_phonenumber));
		} else if (pwd == null || pwd.length() < ContextTools.PWD_MIN_LENGTH) {
			showWarningMessage("登录密码必须6位及以上的字母或数字");
		} else if (TextUtils.isEmpty(mRequestCodeReturnedToken)) {
			showWarningMessage("请获取验证码");
		} else if (TextUtils.isEmpty(verifyCode)) {
			showWarningMessage("请输入验证码");
		} else
			result = true;

		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	class UserRegCallback extends ApiUICallback {
		public UserRegCallback(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(ApiResponse response, Object reqContext, Object outDo) {
			super.onSuccess(response, reqContext, outDo);
			// Once the activity held in mContext is finished, no profile is saved and no toast or
			// navigation happens.
			if (!ContextTools.isActivityFinish(mContext)) {
				try {
					// outDo is cast to UserLoginResult. A failed cast or any exception while
					// saving is caught and only logged, so the screen stays open.
					UserLoginResult userLoginResult = (UserLoginResult) outDo;
					if (userLoginResult != null) {
						AccountService accountService=AccountService.getAccountService(getApplicationContext());
						// Saves the profile with the password from this screen's pwd field, which
						// validationData set before the request was sent.
						accountService.createUserProfile(userLoginResult, pwd);
						ContextTools.showToastMessage(RegisterActivity.this, 0, "注册成功");
						ContextTools.popToMainActivity(RegisterActivity.this);
						RegisterActivity.this.finish();
					}
				} catch (Exception e) {
					MsSdkLog.e(TAG, e.toString());
				}
			}
		}
	}

	private class PhoneVerifyCallback extends ApiUICallback {
		public PhoneVerifyCallback(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(ApiResponse response, Object reqContext, Object outDo) {
			super.onSuccess(response, reqContext, outDo);
			if (!ContextTools.isActivityFinish(mContext)) {
				// The token is read only when the API reports success. A null outDo is only
				// logged, and the raw response bytes are parsed instead.
				if (response.isApiSuccess()) {
					if (outDo == null) {
						MsSdkLog.d(TAG, "empty outdo for PhoneVerifyCallback");
					}
					String out = new String(response.getBytedata());
					if (out == null) {
						MsSdkLog.d(TAG, "empty response.getBytedata() for PhoneVerifyCallback");
					} else {
						MsSdkLog.d(TAG, out);
						JSONObject outObj= JSON.parseObject(out);
						// This token is what register later sends together with the typed
						// verification code.
						mRequestCodeReturnedToken = outObj.get("authToken").toString();
					}
				}
			}
		}
	}

}
