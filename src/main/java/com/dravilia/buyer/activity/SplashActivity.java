/*
 * Shows a splash screen while AppUpgradeService checks for an upgrade, then picks the next screen.
 * When the check reports false through ReturnDateToActivity, a stored login is tried if
 * AccountService allows auto-login. Success leads to MainActivity, and failure shows a toast and
 * opens WelcomeActivity at once. Without a stored login the user goes to WelcomeActivity.
 * ContinueTask delays each MAIN or WELCOME move until at least 2000 ms after mStartTime, then
 * starts the activity and finishes the splash.
 */
package com.dravilia.buyer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.dravilia.buyer.R;
import com.dravilia.buyer.api.UiCallListener;
import com.dravilia.buyer.service.AccountService;
import com.dravilia.buyer.service.AppUpgradeService;
import com.dravilia.buyer.util.ContextTools;
import com.dravilia.common.ui.activity.BaseActivity;
import com.umeng.analytics.AnalyticsConfig;

public class SplashActivity extends BaseActivity  implements AppUpgradeService.ReturnDateListener {
	private long mStartTime = System.currentTimeMillis();
	private AppUpgradeService appUpgradeService = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		
		//设置友盟分析
		AnalyticsConfig.enableEncrypt(true);

		// mStartTime is reset here, so the 2000 ms minimum counts from onCreate.
		mStartTime = System.currentTimeMillis();
		appUpgradeService = new AppUpgradeService(this, this, true);
		appUpgradeService.startCheck();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the upgrade service, which was given this activity as its listener, when the
		// splash is destroyed.
		if (appUpgradeService != null) {
			appUpgradeService.clear();
		}
	}

	@Override
	public void ReturnDateToActivity(boolean result) {
		// When result is true, this method starts no navigation.
		if(result==false){
			 AccountService accountService=AccountService.getAccountService(mContext);
			 if(accountService.canAutoLogin()){
				 accountService.doAutoLogin(new UiCallListener() {
					@Override
					public void onSuccess(Object requestContext) {
						new ContinueTask(mContext, mStartTime, NEXT_ACTIVITY.MAIN).execute();
					}

					@Override
					public void onFailed(int code) {
						// The failure path does not go through ContinueTask, so it does not wait
						// out the 2000 ms minimum.
						ContextTools.showToastMessage(mContext, 1,"登录失败");
						Intent welcomeIntent = new Intent(mContext, WelcomeActivity.class);
						mContext.startActivity(welcomeIntent);
						((Activity) mContext).finish();
						overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
					}
				});
			} else {
				new ContinueTask(this, mStartTime, NEXT_ACTIVITY.WELCOME).execute();
			}
		}
	}

    private enum NEXT_ACTIVITY {
        WELCOME,
        MAIN
    }
    
    /**
     * A static class holds no hidden reference to the activity. It gets the context explicitly and
     * casts it to Activity in onPostExecute, so the context passed in must be an Activity.
     */
    private static class ContinueTask extends AsyncTask<Void, Void, Void> {
        private long mStartTime;
        private Context mCtx;
        private NEXT_ACTIVITY mType;
        ContinueTask(Context ctx, long startTime, NEXT_ACTIVITY type) {
            mCtx = ctx;
            mStartTime = startTime;
            mType = type;
        }
    	/**
    	 * Polls every 100 ms on a background thread until 2000 ms have passed since mStartTime.
    	 * For example, if the start time was 1500 ms ago, it sleeps about five times. If the time
    	 * has already passed, it returns at once. Interrupts are swallowed and the loop continues.
    	 */
    	@Override
    	protected Void doInBackground(Void... params) {
    	      // 闪屏逻辑尽快启动，至少保证保留的时间
            while (System.currentTimeMillis() - mStartTime < 2000) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {}
            }
            return null;
    	}

    	@Override
    	protected void onPostExecute(Void result) {
        	Intent continueIntent = null;
            if (mType == NEXT_ACTIVITY.WELCOME) {
            	continueIntent = new Intent(mCtx, WelcomeActivity.class);
            } else {
            	continueIntent = new Intent(mCtx, MainActivity.class);
            }
            if (continueIntent != null) {
                mCtx.startActivity(continueIntent);
                ((Activity) mCtx).finish();
                ((Activity) mCtx).overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
              }
    	}
    }
}
