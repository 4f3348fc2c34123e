/*
 * Connects an Activity to the Tencent XG push service. init registers a receiver for XG
 * push-message broadcasts on the activity, then registers the device and sends the returned token
 * to the server; unInit removes that receiver. User-status updates reach the OnDealPushListener by
 * two routes: the receiver parses incoming text messages, and onActivityStart parses the
 * notification the user clicked. Both expect custom content as JSON holding an integer "type" and
 * a "data" string with a UserStat. onActivityStart and onActivityStoped use the stored activity,
 * so init must have run before the activity lifecycle calls them.
 */
package com.dravilia.buyer.service;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.dravilia.buyer.api.ApiClient;
import com.dravilia.buyer.bizenum.PushEnum;
import com.dravilia.buyer.model.UserStat;
import com.dravilia.common.util.log.MsSdkLog;

public class PushManager {
	static final String TAG = "PushManager";

	private UFPushBroadcastReceiver mPushBroadcastReceiver;
	/**
	 * Type of the last clicked notification. onActivityStart sets it, and updateUserStatInfo
	 * passes it on.
	 */
	private PushEnum mPushEnum = null;
	private Activity mContext = null;
	private OnDealPushListener mOnDealPushListener = null;
	
	public static interface OnDealPushListener {
		public abstract void OnDealPush(PushEnum pushEnum);
		
		public abstract void OnupdateUserStatInfo(UserStat userStat);
	}
	
	public void init(Activity context, OnDealPushListener onDealPushListener) {
		if(context != null) {
			// Calling init again with a new activity first unregisters the receiver from the
			// previous one, so only one receiver stays registered.
			if(mContext != null && mPushBroadcastReceiver != null) {
				mContext.unregisterReceiver(mPushBroadcastReceiver);
			}
			mContext = context;
			mOnDealPushListener = onDealPushListener;
			IntentFilter pushIntentFilter = new IntentFilter();
			pushIntentFilter.addAction("com.tencent.android.tpush.action.PUSH_MESSAGE");// 接收推送消息
			// The receiver holds the listener directly, so text messages skip mPushEnum and only
			// call OnupdateUserStatInfo.
			mPushBroadcastReceiver = new UFPushBroadcastReceiver(onDealPushListener);
			mContext.registerReceiver(mPushBroadcastReceiver, pushIntentFilter);
			
			prepareXGPush();
		}
	}
	
	/**
	 * mContext and the receiver stay set afterwards. When init never ran with a non-null activity,
	 * this does nothing.
	 */
	public void unInit() {
		if(mContext != null) {
			mContext.unregisterReceiver(mPushBroadcastReceiver);
		}
	}
	
	/**
	 * Tags are set through the application context, so no activity reference is passed to XG.
	 */
	public static void setTag(Context context, String tag) {
		if(context != null) {
			XGPushManager.setTag(context.getApplicationContext(),tag);
		}
	}
	
	public static void deleteTag(Context context, String tag) {
		if(context != null) {
			XGPushManager.deleteTag(context.getApplicationContext(),tag);
		}
	}
	
	public void onActivityStart() {
		if(mContext != null) {
			// XG returns the clicked-notification result that started this activity, or null when
			// it was started some other way.
			XGPushClickedResult clickedResult = XGPushManager.onActivityStarted(mContext);
			if(clickedResult != null) {
				String content = clickedResult.getCustomContent();
				try {
					JSONObject jsonObject = JSON.parseObject(content);
					MsSdkLog.d(TAG, "onActivityStart content = " + content);
					
					// Only USER_STAT carries a payload. Its "data" value is a nested JSON string
					// parsed into UserStat, and any parse failure is caught and logged.
					mPushEnum = PushEnum.createWithCode(jsonObject.getInteger("type"));
					
                    switch (mPushEnum){
                     case USER_STAT:
                         String data = jsonObject.getString("data");
                         if(data != null){
                        	 UserStat userStat = JSON.parseObject(data, UserStat.class);
                             if (userStat != null){
                            	 updateUserStatInfo(userStat);
                             }
                         }
                         break;
                        default:
                            break;
                    }
				} catch (Exception e) {
					MsSdkLog.e(TAG, "failed to parse push info " + e.toString());
				}
			} else {
				MsSdkLog.e(TAG, "XGPushClickedResult is null");
			}
		}
	}
	
	public void onActivityStoped() {
		if(mContext != null) {
			XGPushManager.onActivityStoped(mContext);
		}
	}
	
	public static class UFPushBroadcastReceiver extends XGPushBaseReceiver {
		private OnDealPushListener mListener;
		
		public UFPushBroadcastReceiver(){
		}
		
		public UFPushBroadcastReceiver(OnDealPushListener listener) {
			this.mListener = listener;
		}
		
		@Override
		public void onTextMessage(Context context, XGPushTextMessage xgPushTextMessage) {
			String content = xgPushTextMessage.getCustomContent();
			if (content != null) {
				try {
					JSONObject jsonObject = JSON.parseObject(content);
					if (jsonObject != null) {
						// Type 0 marks a user-status message. If the "type" key is missing,
						// getInteger returns null and unboxing it to int throws, which the catch
						// logs.
						int type = jsonObject.getInteger("type");
						String data = jsonObject.getString("data");
						if (type == 0 && data != null) {
							UserStat userStat = JSON.parseObject(data, UserStat.class);
							if (userStat != null) {
								mListener.OnupdateUserStatInfo(userStat);
							}
						} 
					}
				} catch (Exception e) {
					MsSdkLog.e(TAG, "failed to parse push message " + e.toString());
				}
			}
		}

		/**
		 * The remaining XG callbacks are required overrides and do nothing here.
		 */
		@Override
		public void onNotifactionClickedResult(Context context, XGPushClickedResult xgPushClickedResult) {
		}

		@Override
		public void onNotifactionShowedResult(Context context, XGPushShowedResult xgPushShowedResult) {
		}

		@Override
		public void onSetTagResult(Context context, int i, String s) {

		}

		@Override
		public void onDeleteTagResult(Context context, int i, String s) {

		}

		@Override
		public void onUnregisterResult(Context context, int i) {
			
		}

		@Override
		public void onRegisterResult(Context context, int i, XGPushRegisterResult xgPushRegisterResult) {
		}

	}
	
	private void prepareXGPush() {
		MsSdkLog.d(TAG, "==========prepareXGPush");
		if (mContext != null) {
			// Registration is asynchronous. On success the token object is cast to String and sent
			// to the server through ApiClient.
			XGPushManager.registerPush(mContext.getApplicationContext(), new XGIOperateCallback() {

				@Override
				public void onSuccess(Object obj, int i) {
					MsSdkLog.d(TAG, "==========XG Push TOken" + obj.toString());
					ApiClient.registerPushToken(mContext.getApplicationContext(), (String) obj);
				}

				@Override
				public void onFail(Object arg, int i, String s) {
					MsSdkLog.e(TAG, "==========failed to regist XG PUSH " + s + " " + arg.toString());
				}
			});
		}
	}
	
	/**
	 * Reports the notification type first and the status second, so the listener learns the source
	 * before it handles the data.
	 */
	public void updateUserStatInfo(UserStat userStat) {
		if (mOnDealPushListener != null) {
			mOnDealPushListener.OnDealPush(mPushEnum);
			mOnDealPushListener.OnupdateUserStatInfo(userStat);
		}
	}
}
