/*
 * Keeps the buyer's account state on the device and drives login through ApiClient. A single
 * shared instance holds a Context. The profile is stored as fastjson text under USER_INFO_KEY in
 * AppConfig. The password is encrypted by PBECode with SAFE_PWD and the device uuid bytes, then
 * Base64-encoded under PWD_STORE_KEY. The login callbacks write both entries back when a call
 * succeeds. Every getter and updater parses the stored JSON again, and each updater writes the
 * whole profile back.
 */
package com.dravilia.buyer.service;

import android.content.Context;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.dravilia.api.entity.ApiResponse;
import com.dravilia.buyer.api.ApiClient;
import com.dravilia.buyer.api.ApiUICallback;
import com.dravilia.buyer.api.UiCallListener;
import com.dravilia.buyer.app.AppConfig;
import com.dravilia.buyer.model.UserLoginResult;
import com.dravilia.buyer.security.PBECode;
import com.dravilia.common.util.log.MsSdkLog;
import com.dravilia.xstate.util.PhoneInfo;

public class AccountService {
	static final String TAG="AccountService";
	/**
	 * AppConfig key for the whole login profile as one JSON string; each profile getter and
	 * updater reads or rewrites this single value.
	 */
	static final String USER_INFO_KEY = "com.dravilia.buyer.login.result";
	/**
	 * AppConfig key for the encrypted password stored as Base64 text; isLogin and canAutoLogin
	 * depend on it decrypting.
	 */
	static final String PWD_STORE_KEY = "com.dravilia.buyer.password.store";
	
	/**
	 * Fixed passphrase passed to PBECode for both encryption and decryption; changing it makes
	 * every password already stored undecryptable, so getUserPassword returns null and the user
	 * reads as logged out.
	 */
	static final String SAFE_PWD = "ufan.app.android"; // 随便写的一个字符串
	
	private static final int IM_RETRY_TIMES = 3;

	/**
	 * Shared instance created on the first getAccountService call and kept for the life of the
	 * process.
	 */
	private static AccountService accountService;

	private Context mContext = null;
	
	
	/**
	 * The first call creates the instance and binds this context. Later calls reuse it and adopt
	 * the new context only if the stored one is null, so a context passed afterwards is otherwise
	 * ignored.
	 */
	public static AccountService getAccountService(Context context) {
		if (accountService == null) {
			accountService = new AccountService();
			accountService.mContext = context;
		}
		
		if (accountService.mContext == null) {
			accountService.mContext = context;
		}
		
		return accountService;
	}
	
	/**
	 * The listener is wrapped in a LoginCallback, which stores the profile and password only when
	 * the call succeeds; nothing is saved before that.
	 */
	public void login(Context context, String phoneNum, String password, UiCallListener listener) {
		
		ApiClient.login(context,phoneNum, password, new LoginCallback(context, listener));
		
		return;
	}
	
	/**
	 * Needs both a stored profile and a password that decrypts; if either is missing it reports
	 * onFailed(0) without a network call. Otherwise it logs in again with the stored phone number,
	 * using mContext and not a caller context.
	 */
	public void doAutoLogin(UiCallListener listener) {
		// 读取已经存储的用户信息
		UserLoginResult userLoginResult = this.getUserLoginResult();
		if (userLoginResult == null) {
			listener.onFailed(0);
			return;
		} 
		
		// 读取已经存储的用户密码
		String password = this.getUserPassword();
		if (password == null) {
			listener.onFailed(0);
			return;
		}
		
		LoginCallback loginCallback =  new LoginCallback(mContext, listener);
		loginCallback.setAutoLogin(true);
				
		// 调用登陆
		ApiClient.login(mContext, userLoginResult.phoneNumber, password, loginCallback);
	}
	
	/**
	 * Makes the same two checks as doAutoLogin but sends no request, so a true here means
	 * doAutoLogin will at least reach ApiClient.login.
	 */
	public boolean canAutoLogin() {
		// 读取已经存储的用户信息
		UserLoginResult userLoginResult = this.getUserLoginResult();
		if (userLoginResult == null) {
			return false;
		} 
		
		// 读取已经存储的用户密码
		String password = this.getUserPassword();
		if (password == null) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * The uid comes from getLoginUid, which is 0 when no profile is stored. On success the
	 * callback stores the new password.
	 */
	public  void resetPassword(String oldPwd, String newPwd, UiCallListener listener){
		ApiClient.resetPassword(mContext,this.getLoginUid(), oldPwd, newPwd,new AccountModifyPasswordCallback(mContext, listener));
	}

	/**
	 * Extends the base UI callback so that a successful password change also replaces the stored
	 * encrypted password.
	 */
	public class AccountModifyPasswordCallback extends ApiUICallback {

		public AccountModifyPasswordCallback(Context context,
				UiCallListener uiCallListener) {
			super(context, uiCallListener);
		}

		@Override
		public void onSuccess(ApiResponse response, Object reqContext,
				Object outDo) {
			super.onSuccess(response, reqContext, outDo);
		
			// The base handling runs first. Then reqContext is cast to String and saved as the new
			// password. A failed cast is caught and logged, and the old stored password stays in
			// place.
			try {
				String newPwd = (String)reqContext;
				safeSaveUserPassword(newPwd);
			} catch (Exception e) {
				MsSdkLog.e(TAG, e.toString());
			}
		}
	}

	/*
	 * ---------修改用户信息--------
	 */
	public Integer getLoginUid() {
		// Falls back to 0 only when no profile is stored; a stored profile whose userId is null
		// returns null, because both branches are Integer and nothing is unboxed.
		UserLoginResult userLoginResult = this.getUserLoginResult();
		return (userLoginResult != null) ? userLoginResult.userId : Integer.valueOf(0);
	}
	
	public Integer getGender() {
		UserLoginResult userLoginResult = this.getUserLoginResult();
		return (userLoginResult != null) ? userLoginResult.gender : Integer.valueOf(0);
	}
	
	/**
	 * Like the other update methods, it reads the profile, changes one field and writes the whole
	 * JSON back. It returns false and writes nothing when no profile exists.
	 */
	public boolean updateGender( int gender) {
		UserLoginResult userLoginResult = this.getUserLoginResult();
		if (userLoginResult == null) {
			return false;
		}
		
		userLoginResult.gender = gender;
		saveLoginResult(userLoginResult);
		
		return true;
	}

	public Integer getRestNickNameModifyCount() {
		UserLoginResult userLoginResult = this.getUserLoginResult();
		return (userLoginResult != null) ? userLoginResult.restNickNameModifyCount : Integer.valueOf(0);
	}

	public boolean updateRestNickNameModifyCount(int restNickNameModifyCount) {
		UserLoginResult userLoginResult = this.getUserLoginResult();
		if (userLoginResult == null) {
			return false;
		}
		
		userLoginResult.restNickNameModifyCount = restNickNameModifyCount;
		saveLoginResult(userLoginResult);
		
		return true;
	}

	public String getNickName() {
		UserLoginResult userLoginResult = this.getUserLoginResult();
		return (userLoginResult != null) ? userLoginResult.nickname : null;
	}
	
	/**
	 * Null or empty names are rejected before the profile is read, so the stored nickname can
	 * never be cleared through this method.
	 */
	public boolean updateNickName(String newName) {
		if (newName == null || newName.length() == 0) {
			return false;
		}
		
		UserLoginResult userLoginResult = this.getUserLoginResult();
		if (userLoginResult == null) {
			return false;
		}
		
		userLoginResult.nickname = newName;
		saveLoginResult(userLoginResult);
		
		return true;
	}
	
	/**
	 * 判断用户是否登陆.
	 * @return
	 */
	public boolean isLogin() {
		// Depends only on the password entry: a stored profile without a password counts as logged
		// out, and clearStoredPassword alone is enough to log the user out.
		return (this.getUserPassword() != null);
	}
	
	/**
	 * 取得登陆用户的手机号码. 如果没有登陆,则,返回null.
	 * @return
	 */
	public String getUserPhonenum() {
		UserLoginResult userLoginResult = this.getUserLoginResult();
		return (userLoginResult != null) ? userLoginResult.phoneNumber : null;
	}
	public void setUserPhonenum(String userPhoneNum) {
		UserLoginResult userLoginResult = this.getUserLoginResult();
		if (userLoginResult != null) {
			userLoginResult.phoneNumber = userPhoneNum;
			saveLoginResult(userLoginResult);
		}
	}
	
	/**
	 * 取得登陆用户的密码. 如果没有登陆,则,返回null.
	 * 
	 * @return
	 */
	public String getUserPassword() {
		// Steps are Base64-decode, then PBECode decryption with SAFE_PWD and the device uuid, then
		// conversion to a String with the platform charset. A missing or empty entry, an empty
		// decryption result or any exception gives null.
		String password = null;
		AppConfig ap = AppConfig.getAppConfig(mContext);
		try {
			String encPassword = ap.get(PWD_STORE_KEY);
			if ((encPassword != null) && (encPassword.length() > 0)) {
				byte[] passwordBytes = Base64.decode(encPassword,
						Base64.DEFAULT); // 先解码
				passwordBytes = PBECode.decrypt(passwordBytes, SAFE_PWD,
						PhoneInfo.getUuId(mContext).getBytes()); // 由uuid解密

				if (passwordBytes.length > 0) {
					password = new String(passwordBytes);
				}
			}
		} catch (Exception e) {
			MsSdkLog.e(TAG, e.toString());
		}

		return password;
	}

	/**
	 * 清除已经存储的密码.
	 */
	public boolean clearStoredPassword() {
		// Always returns true. Only the password is removed; the profile JSON stays, so getters
		// such as getNickName keep returning values after logout.
		AppConfig ap = AppConfig.getAppConfig(mContext);
		ap.remove(PWD_STORE_KEY);

		return true;
	}
	
	/**
	 * 根据提供的登陆信息, 创建登陆用户 各个键的值.
	 * 
	 * @return
	 */
	public boolean createUserProfile(Integer uid, String phone, String password) {
		// Replaces any stored profile with a new one that holds only the uid and phone, so fields
		// saved earlier are lost. It always returns true, whether or not the password was stored.
		UserLoginResult userLoginResult = new UserLoginResult();		
		userLoginResult.userId = uid;
		userLoginResult.phoneNumber = phone;

		this.saveLoginResult(userLoginResult);
		safeSaveUserPassword(password);
		return true;

	}

	/**
	 * Stores the given profile as is, then the password; it always returns true.
	 */
	public boolean createUserProfile(UserLoginResult loginResult, String password) {	
		this.saveLoginResult(loginResult);
		safeSaveUserPassword(password);
		return true;
	}
	
	public String getUserIcon() {
		UserLoginResult userLoginResult = this.getUserLoginResult();
		return (userLoginResult != null) ? userLoginResult.photo : null;
	}
	
	public boolean updateUserIcon(String portraitUrl) {
		if (portraitUrl == null || portraitUrl.length() == 0) {
			return false;
		}

		UserLoginResult userLoginResult = this.getUserLoginResult();
		if (userLoginResult == null) {
			return false;
		}
		
		userLoginResult.photo= portraitUrl;
		saveLoginResult(userLoginResult);
		
		return true;
	}
	
	public boolean isUserHasShop() {
		UserLoginResult userLoginResult = this.getUserLoginResult();
		return (userLoginResult != null) ? userLoginResult.hasShop : false;
	}
	
	public String getUserShopName() {
		UserLoginResult userLoginResult = this.getUserLoginResult();
		return (userLoginResult != null) ? userLoginResult.shopName : null;
	}
	
	public boolean updateUserShopName(String shopName) {
		UserLoginResult userLoginResult = this.getUserLoginResult();
		if (userLoginResult == null) {
			return false;
		}
		
		userLoginResult.shopName = shopName;
		saveLoginResult(userLoginResult);
		
		return true;
	}

	public Integer getUserShopId() {
		UserLoginResult userLoginResult = this.getUserLoginResult();
		return (userLoginResult != null) ? userLoginResult.shopId : null;
	}
	
	/**
	 * Also sets hasShop to true, so isUserHasShop returns true afterwards even if shopId is null.
	 */
	public boolean setUserShopId(Integer shopId) {
		UserLoginResult userLoginResult = this.getUserLoginResult();
		if (userLoginResult == null) {
			return false;
		}
		
		userLoginResult.shopId = shopId;
		userLoginResult.hasShop = true;
		
		saveLoginResult(userLoginResult);
		
		return true;
	}
	
	/**
	 * Overwrites the whole stored profile with this object's JSON; a field missing from
	 * loginResult replaces the stored value.
	 */
	private void saveLoginResult(UserLoginResult loginResult) {
		AppConfig ap = AppConfig.getAppConfig(mContext);		
		ap.set(USER_INFO_KEY, JSON.toJSONString(loginResult));
	}
	
	/**
	 * Each call parses a new object, so changes to a returned profile last only if they are passed
	 * to saveLoginResult. Any exception while reading or parsing is logged and gives null.
	 */
	private UserLoginResult getUserLoginResult() {
		UserLoginResult userLoginResult = null;
		
		try {			
			AppConfig ap = AppConfig.getAppConfig(mContext);		
			String s = ap.get(USER_INFO_KEY);
			userLoginResult = JSON.parseObject(s, UserLoginResult.class);			
		} catch(NullPointerException npe) {
			MsSdkLog.e(TAG, npe.toString());
		} catch(Exception e) {
			MsSdkLog.e(TAG, e.toString());
		}
		
		return userLoginResult;
	}	
	
	/**
	 * Encrypts with the same SAFE_PWD and uuid inputs that getUserPassword uses to decrypt. It
	 * returns true only when a non-empty result was written. A null password throws inside the
	 * try, is logged and returns false.
	 */
	private boolean safeSaveUserPassword(String password) {
		boolean result = false;
		// 取得app config
		final AppConfig ap = AppConfig.getAppConfig(mContext);
		
		try {
			// 由静态密码加密
			byte[] passwordBytes = PBECode.encrypt(password.getBytes(), SAFE_PWD,
					PhoneInfo.getUuId(mContext).getBytes());
			
			// 存储到app config.
			if (passwordBytes.length > 0) {
				// Base64.DEFAULT is used here and in getUserPassword's decode; both sides must use
				// matching flags for the stored text to decode.
				ap.set(PWD_STORE_KEY, new String(Base64.encodeToString(
						passwordBytes, Base64.DEFAULT)));

				result = true;
			}
			
		} catch (Exception e) {
			MsSdkLog.e(TAG, e.toString());
		}

		return result;

	}

	
	/**
	 * Turns a successful login response into the stored profile and password; its isAutoLogin flag
	 * is set by doAutoLogin.
	 */
	private class LoginCallback extends ApiUICallback {

		private boolean isAutoLogin = false;
		
		private LoginCallback(Context context, UiCallListener listener) {
			super(context, listener);
		}
		
		public void setAutoLogin(boolean autoLogin) {
			isAutoLogin = autoLogin;
		}

        @Override
		public void onSuccess(ApiResponse response , Object reqContext, Object outDo) {
			super.onSuccess(response, reqContext, outDo);
			
			UserLoginResult userLoginResult = null;
			// Only a UserLoginResult body triggers saving; any other result leaves the stored
			// profile and password unchanged.
			if (outDo instanceof UserLoginResult) {
				userLoginResult = (UserLoginResult)outDo;
			}
			
			if (userLoginResult != null) {
				//保存登录信息和登录密码
				saveLoginResult(userLoginResult);					
				// The profile is saved first, then the password taken from reqContext, which this
				// cast requires to be the password String used in the request.
				safeSaveUserPassword((String)reqContext);
			}
		}
	}
}
