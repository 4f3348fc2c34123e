/*
 * Checks the server for an app upgrade and walks the user through it. startCheck sends the
 * request, and its callback stores the returned ConfigCenterInfo and its upgradeInfo before
 * calling showUpgradeNotice. That method removes any earlier downloaded APK, then either reports
 * "no upgrade" to the listener or shows a dialog that cannot be cancelled. Choosing to upgrade
 * starts ApkDownloadTask and reports true. Declining reports false, and for a forced upgrade it
 * ends the process.
 */
package com.dravilia.buyer.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dravilia.api.entity.ApiResponse;
import com.dravilia.buyer.R;
import com.dravilia.buyer.api.ApiClient;
import com.dravilia.buyer.api.ApiUICallback;
import com.dravilia.buyer.bizenum.AppUpgradeEnum;
import com.dravilia.buyer.model.AppUpgrade;
import com.dravilia.buyer.model.ConfigModel.ConfigCenterInfo;
import com.dravilia.buyer.util.ApkDownloadTask;
import com.dravilia.buyer.util.AppFileSaveUtils;
import com.dravilia.buyer.util.ContextTools;
import com.dravilia.common.util.log.MsSdkLog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class AppUpgradeService {
	static final String TAG = "AppUpgradeService";
	private Context mContext;
	private ReturnDateListener returnDateListener;
	/**
	 * True for a check the user did not ask for. It is sent with the request, and it suppresses
	 * the "no new version" toast.
	 */
	private boolean isAuto = true;
	private ConfigCenterInfo configCenterInfo;
	private AppUpgrade appUpgrade = null;
    public AppUpgradeService(Context context, ReturnDateListener returnDateListener, boolean isAuto) {
    	MsSdkLog.d(TAG, "========================AppUpgradeService new ");
        mContext = context;
        this.isAuto = isAuto;
        this.returnDateListener = returnDateListener;
    }
    
    /**
     * The request runs asynchronously, and the dialog logic only runs once
     * FindAppUpgradeStatusCallback receives a result.
     */
    public void startCheck() {
    	ApiClient.findAppUpgradeStatus(mContext, isAuto, new FindAppUpgradeStatusCallback(mContext));
    }

    private class FindAppUpgradeStatusCallback extends ApiUICallback{

        private FindAppUpgradeStatusCallback(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(ApiResponse response, Object reqContext, Object obj) {
            super.onSuccess(response, reqContext, obj);
            try {
                // A response of another type throws ClassCastException, which is only logged. That
                // case, a null config and a null upgradeInfo all leave the listener uncalled.
                configCenterInfo = (ConfigCenterInfo) obj;
                if (null != configCenterInfo) {
                    appUpgrade = configCenterInfo.upgradeInfo;
                    if (null != appUpgrade) {
                        showUpgradeNotice();
                    }
                }
            } catch (Exception e) {
            	MsSdkLog.e(TAG, e.toString());
            }
        }
    }
    
	private void showUpgradeNotice(){
		// Makes sure the download directory exists and deletes any APK left from before, so the
		// new download writes to a clean path.
		String sdpath = AppFileSaveUtils.savePath();
		File fileDir = new File(sdpath);
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		final File apkFile = new File(sdpath, mContext.getString(R.string.apk_name));
		if(apkFile.exists()){
			apkFile.delete();
		}
		// When showNotice is false, no UI is shown and the listener simply gets false.
		if(appUpgrade.showNotice){
			// NO_NEW_VERSION reports false, with a toast only for a manual check. Every other code
			// leads to the dialog.
			final AppUpgradeEnum appUpgradeEnum = AppUpgradeEnum.createWithCode(appUpgrade.upgrade);
			if (appUpgradeEnum.equals(AppUpgradeEnum.NO_NEW_VERSION)){
				if(!isAuto){
					ContextTools.showToastMessage(mContext, 2, appUpgrade.desc);
				}
				if(returnDateListener != null)
					returnDateListener.ReturnDateToActivity(false);
			}else{
				// Only MUST_UPGRADE makes the dialog a forced one: it gets a different title and
				// its negative button exits the app.
				final boolean mustUpgrade = appUpgradeEnum.equals(AppUpgradeEnum.MUST_UPGRADE);
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				// Back press cannot dismiss the dialog, so the user has to pick one of the two
				// buttons.
				builder.setCancelable(false);
				if(mustUpgrade)
					builder.setTitle("请升级到优饭新版本！");
				else
					builder.setTitle("优饭有新版本啦！");
				builder.setMessage(appUpgrade.desc);
				builder.setPositiveButton("升级",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// The task downloads into the same apkFile path deleted above, and
								// it also receives mustUpgrade and the listener.
								new ApkDownloadTask(mContext, appUpgrade.url, apkFile.getAbsolutePath(), mustUpgrade, returnDateListener).execute();
								returnDateListener.ReturnDateToActivity(true);
							}
						});
				builder.setNegativeButton(mustUpgrade?"退出":"不升级",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								if(mustUpgrade){
									// Analytics is told the process is ending before
									// System.exit(0) terminates it.
									MobclickAgent.onKillProcess(mContext);
									System.exit(0);
								}else{
									if(returnDateListener != null)
										returnDateListener.ReturnDateToActivity(false);
								}
							}
						});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
		}else {
			if(returnDateListener != null)
				returnDateListener.ReturnDateToActivity(false);
		}
	}

    public void clear() {
    }
 
    /**
     * Callback to the hosting screen: true once a download has started, false when no upgrade will
     * happen.
     */
    public interface ReturnDateListener {
        public void ReturnDateToActivity(boolean isUpgrade);
    }
}
