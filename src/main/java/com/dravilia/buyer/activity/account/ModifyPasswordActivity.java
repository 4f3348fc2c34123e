/*
 * Lets a logged-in user change their password by typing the current password, a new one and a
 * confirmation. Confirm runs validationData, which fills the three string fields, and then passes
 * the current and new passwords to AccountService.resetPassword. Success shows a toast and closes
 * the screen, and the forgot-password link opens FindPasswordActivity instead.
 */
package com.dravilia.buyer.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dravilia.buyer.R;
import com.dravilia.buyer.api.UiCallListener;
import com.dravilia.buyer.service.AccountService;
import com.dravilia.buyer.util.ContextTools;
import com.dravilia.buyer.widget.ClearableEditText;
import com.dravilia.common.ui.activity.BaseActivity;

public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {

	private ClearableEditText etCurrenPassword;
	private ClearableEditText etNewPassword;
	private ClearableEditText etConfirmPassword;

	private String currenPasswordStr;
	private String newPasswordStr;
	private String confirmPasswordStr;
	
	private static final String TAG = "ModifyPasswordActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		initUI();
	}

	private void initUI() {
		etCurrenPassword = findViewById(R.id.ui_et_mp_currenpassword);
		etNewPassword = findViewById(R.id.ui_et_mp_newpassword);
		etConfirmPassword = findViewById(R.id.ui_et_mp_confirmpassword);
		findViewById(R.id.ui_btn_confirm).setOnClickListener(this);
		findViewById(R.id.actionbar_btn_back).setOnClickListener(this);
		((TextView) findViewById(R.id.actionbar_tv_title)).setText(R.string.title_activity_modify_password);
		
		etCurrenPassword.chooseInputType_Password();
		etNewPassword.chooseInputType_Password();
		etConfirmPassword.chooseInputType_Password();
		findViewById(R.id.tv_forget_password).setOnClickListener(this);
	}

	@Override
    public void onClick(View v) {
		// Created on every click, but only the forgot-password case uses it.
		Intent intent = new Intent();
    	switch (v.getId()) {
		case R.id.actionbar_btn_back:
			finish();
			break;
		case R.id.tv_forget_password:
			// Opens the recovery flow on top of this screen, which stays in the back stack.
			intent.setClass(ModifyPasswordActivity.this, FindPasswordActivity.class);
            startActivity(intent);
			break;
		case R.id.ui_btn_confirm:
			if (validationData()) {
				// The service is fetched with the application context rather than the activity.
				AccountService accountService = AccountService
						.getAccountService(getApplicationContext());
				accountService.resetPassword(currenPasswordStr, newPasswordStr,
						new UiCallListener() {

							@Override
							public void onSuccess(Object reqContext) {
								ContextTools.showToastMessage(
										ModifyPasswordActivity.this,
										Toast.LENGTH_SHORT, "修改密码成功");
								// Closes the screen only after a successful reset.
								finish();
							}

							// Failures get no handling here, so the screen stays open with its
							// input.
							@Override
							public void onFailed(int errorCode) {
							}
						});
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in order (current password present, new password at least
	 * ContextTools.PWD_MIN_LENGTH long, confirmation equal to new), and only the first failure
	 * shows a toast. For example, a new password "a1b2c3d4" with confirmation "a1b2c3d5" passes
	 * the length check but fails the equality check. The current password is only checked for
	 * emptiness here.
	 */
	boolean validationData() {
		boolean bSuc = false;
		currenPasswordStr = etCurrenPassword.getText().toString();
		newPasswordStr = etNewPassword.getText().toString();
		confirmPasswordStr = etConfirmPassword.getText().toString();

		if (TextUtils.isEmpty(currenPasswordStr)) {
			ContextTools.showToastMessage(
					getApplicationContext(),
					2,
					getString(R.string.activity_modify_password_curren_hint));
		} else if (newPasswordStr == null
				|| newPasswordStr.length() < ContextTools.PWD_MIN_LENGTH) {
			ContextTools.showToastMessage(
					getApplicationContext(),
					2,
					getString(R.string.activity_modify_password_new_pwd_hint));
		} else if (confirmPasswordStr == null
				|| !confirmPasswordStr.equals(newPasswordStr)) {
			ContextTools.showToastMessage(getApplicationContext(),
					2, "确认密码必须和登录密码一致");
		} else {
			bSuc = true;
		}
		return bSuc;

	}

}
