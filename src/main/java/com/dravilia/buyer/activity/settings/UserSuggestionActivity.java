/*
 * Lets the user type a suggestion of at most 100 characters and submit it as feedback. initUI
 * wires the back and submit buttons, then calls setMaxInputSize, which shows the remaining
 * character count and installs a TextWatcher that trims longer input. onClick rejects empty text
 * and sends the rest with ApiClient.addFeedback. SubmitSuggestionCallback then shows a
 * confirmation dialog whose button closes the screen.
 */
package com.dravilia.buyer.activity.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
 * 用户建议 Activity
 */
public class UserSuggestionActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "UserSuggestionActivity";

	private EditText editText;
	private String strValue = null;
	public TextView tvInputMaxLength;
	/**
	 * Upper limit on input length, read by the TextWatcher on every edit.
	 */
	public int maxCount = 100;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_suggestion);
		initUI();
	}
    
	private void initUI() {
		findViewById(R.id.actionbar_btn_back).setOnClickListener(this);
		((TextView)findViewById(R.id.actionbar_tv_title)).setText(R.string.title_activity_user_suggestion);
		editText = findViewById(R.id.ui_et_edittext);
        findViewById(R.id.btn_submit).setOnClickListener(this);

		tvInputMaxLength = findViewById(R.id.ui_tv_aafm_remaining);
		// Must run after editText and tvInputMaxLength are found, because setMaxInputSize uses
		// both.
		setMaxInputSize(100);
	}

	/**
	 * Stores the limit. When the limit is positive, it shows the limit as the remaining count and
	 * adds a watcher to the input; when it is zero or less, no watcher is added and the counter
	 * text is left as it was.
	 */
	public void setMaxInputSize(int size) {
		maxCount = size;
		if (maxCount > 0) {
			tvInputMaxLength.setText(""+ maxCount);
			editText.addTextChangedListener(new TextWatcher() {

				// Latest full text reported by onTextChanged, which afterTextChanged then
				// measures.
				private CharSequence temp;

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					temp = s;
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Example with maxCount 100: typing 30 characters shows 70. Pasting up to 105
					// cuts the text to 100 and moves the cursor to the end; setText runs the
					// watcher again, and that pass shows 0.
					if (temp.length() > maxCount) {
						// 超过最大长度
						editText.setText(s.toString().substring(0,
								maxCount));
						// 设置新光标所在的位置
						editText.setSelection(maxCount);
					} else {
						// 没有超过最大长度的操作
						tvInputMaxLength.setText("" + (maxCount - temp.length()));
					}

				}
			});
		}
	}

    @Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.actionbar_btn_back:
				finish();
				break;
            case R.id.btn_submit:
                strValue = editText.getText().toString();
                // Empty input shows a warning and sends nothing.
                if(TextUtils.isEmpty(strValue)) {
                	showWarningMessage("内容不能为空");
                    return;
                }
                ApiClient.addFeedback(this, strValue, new SubmitSuggestionCallback(this));
                break;
		}
	}

    /**
	 * 函数说明：请求回调
	 */
    public class SubmitSuggestionCallback extends ApiUICallback {

    	public SubmitSuggestionCallback(Context context) {
    		super(context);
    	}
        @Override
		public void onSuccess(ApiResponse response, Object reqContext,
                              Object outDo) {
			super.onSuccess(response, reqContext, outDo);
			// Skips the dialog when ContextTools.isActivityFinish is true for the callback's
			// context.
			if(ContextTools.isActivityFinish(mContext)) return;

			try{
			AlertDialog.Builder builder = new AlertDialog.Builder(
					UserSuggestionActivity.this);
			builder.setMessage(getString(R.string.SubmitAdvise_dialog));
			builder.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			// Not cancelable, so the screen closes only through the confirm button.
			builder.setCancelable(false);

			builder.create().show();
			}catch (Exception e){
				// Exceptions from building or showing the dialog are only logged, and the activity
				// stays open.
				MsSdkLog.d("UserSuggestionActivity", e.toString());
			}
		}
	}


}
