/*
 * Runs the last step of password recovery by setting a new password with the token and phone
 * number passed from FindPasswordActivity. onCreate reads both intent extras, and the confirm
 * click checks that the two password fields match and are long enough. It then calls
 * ApiClient.findPassword with phone, token and password. On success, ResetPasswordCallbak stores
 * the phone number, clears any saved password and returns to LoginActivity.
 */
package com.dravilia.buyer.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dravilia.api.entity.ApiResponse;
import com.dravilia.buyer.R;
import com.dravilia.buyer.activity.LoginActivity;
import com.dravilia.buyer.api.ApiClient;
import com.dravilia.buyer.api.ApiUICallback;
import com.dravilia.buyer.service.AccountService;
import com.dravilia.buyer.util.ContextTools;
import com.dravilia.buyer.widget.ClearableEditText;
import com.dravilia.common.ui.activity.BaseActivity;
import com.dravilia.common.util.log.MsSdkLog;

public class SetPasswordActivity extends BaseActivity implements View.OnClickListener {

	private ClearableEditText etPwd;
	private ClearableEditText etPwdRepeat;
	private TextView tvBtn;
	private String phoneNumber;

	private String verifyCode = null;
	private String pwd = null;
	private String rePwd = null;
	private String mToken = null;
	
	
	private static final String TAG = "SetPasswordActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_password);
		initUI();
		// The intent must carry extras with a "token" entry, or this line throws, because
		// getExtras() and get("token") are dereferenced directly.
		this.mToken = getIntent().getExtras().get("token").toString();
		this.phoneNumber = getIntent().getExtras().getString("phone");
	}

	private void initUI() {
		etPwd = findViewById(R.id.ui_et_asp_pwd);
		etPwdRepeat = findViewById(R.id.ui_et_asp_pwd_repeat);
		findViewById(R.id.ui_btn_confirm).setOnClickListener(this);
		findViewById(R.id.actionbar_btn_back).setOnClickListener(this);
		((TextView) findViewById(R.id.actionbar_tv_title)).setText(R.string.title_activity_set_password);
		
		etPwd.chooseInputType_Password();
		etPwdRepeat.chooseInputType_Password();
		
	}

	@Override
    public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.actionbar_btn_back:
			finish();
			break;
		case R.id.ui_btn_confirm:
			if (validationData()) {
				// Sends the token received from the previous screen, not a newly fetched one.
				ApiClient.findPassword(getApplicationContext(), this.phoneNumber, this.mToken, this.pwd, new ResetPasswordCallbak(this));
				
			}
			break;
		default:
			break;
		}
	}

	boolean validationData() {
		boolean bSuc = false;
		pwd = etPwd.getText().toString();
		rePwd = etPwdRepeat.getText().toString();
		// The new password must be at least ContextTools.PWD_MIN_LENGTH characters long. The
		// repeat field is only compared after the length check passes.
		if (pwd == null || pwd.length() < ContextTools.PWD_MIN_LENGTH) {
			showWarningMessage("登录密码必须6位及以上的字母或数字");
		} else if (rePwd == null || !rePwd.equals(pwd)) {
			showWarningMessage("确认密码必须和登录密码一致");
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
    
    private class ResetPasswordCallbak extends ApiUICallback {

		public ResetPasswordCallbak(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(ApiResponse response, Object reqContext,
				Object outDo) {
			super.onSuccess(response, reqContext, outDo);
			if (!ContextTools.isActivityFinish(mContext)) {
				try {
					AccountService accountService = AccountService
							.getAccountService(null);
					accountService.setUserPhonenum(phoneNumber);
					// The saved password is cleared because it no longer matches the account after
					// the reset.
					accountService.clearStoredPassword();

					showSuccessMessage("修改密码成功");
					
					Intent intent = new Intent(SetPasswordActivity.this, LoginActivity.class);
					// With CLEAR_TOP plus SINGLE_TOP, an existing LoginActivity in the task is
					// brought forward and receives this intent, and the activities above it,
					// including this one, are finished.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					SetPasswordActivity.this.startActivity(intent);
				} catch (Exception e) {
					// Errors are only logged, so no message is shown and no navigation happens.
					MsSdkLog.e(TAG, e.toString());
				}
			}
		}
	}
    
}
