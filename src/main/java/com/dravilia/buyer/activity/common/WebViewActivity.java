package com.dravilia.buyer.activity.common;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.dravilia.buyer.R;
import com.dravilia.common.ui.activity.BaseActivity;

/**
 * Shows an H5 page. The URL comes in the extra "intent_putExtra_key" and may be null or empty, in
 * which case nothing is loaded. The title is taken from the page.
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        findViewById(R.id.actionbar_btn_back).setOnClickListener(this);
        final TextView tvTitle = findViewById(R.id.actionbar_tv_title);

        WebView webView = findViewById(R.id.web_view);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                tvTitle.setText(title);
            }
        });

        String url = getIntent().getStringExtra("intent_putExtra_key");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.actionbar_btn_back) {
            finish();
        }
    }
}
