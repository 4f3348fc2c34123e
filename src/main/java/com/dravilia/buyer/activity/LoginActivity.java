/*
 * Shows a phone-and-password login screen, prefilled from the values AccountService holds for the
 * last login. Tapping the login button runs validationData, which copies both fields into
 * phoneNumber and pwd and checks them. Only when validationData passes is AccountService.login
 * called with those values; its success callback returns to the main activity and finishes this
 * screen. The back, forgot-password and register controls each close this screen or start another
 * activity.
 */
package com.dravilia.buyer.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dravilia.buyer.R;
import com.dravilia.buyer.activity.account.FindPasswordActivity;
import com.dravilia.buyer.api.UiCallListener;
import com.dravilia.buyer.service.AccountService;
import com.dravilia.buyer.util.ContextTools;
import com.dravilia.buyer.util.Utils;
import com.dravilia.buyer.widget.ClearableEditText;
import com.dravilia.common.ui.activity.BaseActivity;

public class LoginActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "LoginActivity";

	private ClearableEditText etPhoneNumber;
	private ClearableEditText etPwd;
	private Button btnLogin;
	private String phoneNumber;
	private String pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initUI();
		
		// Prefills both fields with the phone number and password that AccountService returns as
		// stored, so a returning user can log in with one tap.
		AccountService accountService=AccountService.getAccountService(getApplicationContext());
		String lastLoginPhoneNum=accountService.getUserPhonenum();
		String lastLoginPwd=accountService.getUserPassword();
		etPhoneNumber.setText(lastLoginPhoneNum);
		etPwd.setText(lastLoginPwd);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * 初始化组件和监听器
	 * 
	 */
	private void initUI() {
		findViewById(R.id.actionbar_btn_back).setOnClickListener(this);
		((TextView) findViewById(R.id.actionbar_tv_title))
				.setText("登录");
		etPhoneNumber = findViewById(R.id.ui_et_al_phone_number);
		etPwd = findViewById(R.id.ui_et_al_pwd);
		btnLogin = findViewById(R.id.btn_login);
		btnLogin.setOnClickListener(this);

		etPhoneNumber.chooseInputType_CallNumber();
		etPwd.chooseInputType_Password();
		findViewById(R.id.tv_forget_password).setOnClickListener(this);
		findViewById(R.id.tv_to_register).setOnClickListener(this);

		 TextView tvReg=findViewById(R.id.tv_to_register);
		 // setFlags replaces the whole flag set of this text's paint with underline only.
		 tvReg.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_btn_back:
			finish();
			break;
		case R.id.tv_forget_password:
			startActivity(new Intent(this, FindPasswordActivity.class));
			break;
		case R.id.btn_login:
			// validationData must run first because it fills phoneNumber and pwd, which the login
			// call below reads.
			if (validationData()) {
				mToastMsg="登录中";
				showLoadingDialog(true);
				AccountService accountService=AccountService.getAccountService(null);
				accountService.login(getApplicationContext(), phoneNumber,pwd, new UiCallListener() {
					@Override
					public void onFailed(int code) {
						// On failure this callback only closes the dialog; it shows no message of
						// its own.
						hideLoadingDialog();
					}

					@Override
					public void onSuccess(Object requestContext) {
						hideLoadingDialog();
						ContextTools.showToastMessage(LoginActivity.this, 0, "登录成功");
						// Returns to the main activity, then finishes this login screen.
						ContextTools.popToMainActivity(LoginActivity.this);
						LoginActivity.this.finish();
					}
				});
			}

			break;
		case R.id.tv_to_register: {
			Intent intent = new Intent();
			intent.setClass(this, RegisterActivity.class);
			startActivity(intent);
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Reads both fields into phoneNumber and pwd, then checks the phone number with
	 * Utils.isMobileNO before the password. Only the first failing check shows a toast, and true
	 * is returned only when both pass. The password is checked only for being non-empty.
	 */
	boolean validationData() {
		 boolean result=false;
		 phoneNumber = etPhoneNumber.getText().toString();
		 pwd  = etPwd.getText().toString();
		 
		 if(!Utils.isMobileNO(phoneNumber)){
			 ContextTools.showToastMessage(getApplicationContext(), 2, getString(R.string.write_right_phonenumber));
		 } else if(TextUtils.isEmpty(pwd)){
			 ContextTools.showToastMessage(getApplicationContext(), 2, getString(R.string.activity_login_pwd_hint));
		 } else{
			 result=true;
		 }
		 return result;
	 }
}
