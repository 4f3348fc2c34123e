/*
 * Welcome screen with two buttons that open the login or registration screen. It does not finish
 * itself, so Back from those screens returns here.
 */
package com.dravilia.buyer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dravilia.buyer.R;
import com.dravilia.common.ui.activity.BaseActivity;

/**
 * 未登录时的欢迎页：登录或注册。
 */
public class WelcomeActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        findViewById(R.id.btn_to_login).setOnClickListener(this);
        findViewById(R.id.btn_to_register).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each button opens its screen with a plain Intent and no extras; clicks from any other
        // view do nothing.
        switch (v.getId()) {
            case R.id.btn_to_login:
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case R.id.btn_to_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            default:
                break;
        }
    }
}
