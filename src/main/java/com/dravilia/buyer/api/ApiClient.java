/*
 * Builds and sends the buyer app's server calls through ApiProxy, one static method per call,
 * keeping no state beyond a log tag. Each method makes an ApiInfo from a path and version "1.0".
 * It sets the HTTP method, the login flag, "${}" replacement values or an array response type as
 * needed, then fills a map or hands over a model object as the body. The builder chain attaches
 * optional request context, an output class for parsing and a listener, and asyncRequest starts
 * the call. Every method returns void, so results reach callers only through their listener. Calls
 * that carry a password pass their map through encryptPassword before sending; it writes the
 * cipher text and a "needEncrypt" flag into that same map.
 */
package com.dravilia.buyer.api;

import android.content.Context;

import com.dravilia.api.ApiProxy;
import com.dravilia.api.constants.MethodEnum;
import com.dravilia.api.constants.ResponseTypeEnum;
import com.dravilia.api.entity.ApiInfo;
import com.dravilia.api.entity.ApiResult;
import com.dravilia.api.listener.ApiCallback;
import com.dravilia.buyer.app.Constants;
import com.dravilia.buyer.bizenum.UserInfoEnum;
import com.dravilia.buyer.bizenum.UserTypeEnum;
import com.dravilia.buyer.model.Address;
import com.dravilia.buyer.model.AppStatus;
import com.dravilia.buyer.model.BuyerAddress;
import com.dravilia.buyer.model.ComboRecommendInfo;
import com.dravilia.buyer.model.ComboType;
import com.dravilia.buyer.model.ConfigModel.ConfigCenterInfo;
import com.dravilia.buyer.model.DistrictInfo;
import com.dravilia.buyer.model.DistrictStatus;
import com.dravilia.buyer.model.OperatingInfo;
import com.dravilia.buyer.model.OrderModel.AddEvaResultInfo;
import com.dravilia.buyer.model.OrderModel.EvaDeliver;
import com.dravilia.buyer.model.OrderModel.EvaShop;
import com.dravilia.buyer.model.OrderModel.FeedBackType;
import com.dravilia.buyer.model.OrderModel.OrderDetails;
import com.dravilia.buyer.model.OrderModel.OrderInfo;
import com.dravilia.buyer.model.OrderModel.UpdateOrderInfo;
import com.dravilia.buyer.model.OrderModel.UpdateOrderResultInfo;
import com.dravilia.buyer.model.OrderModel.UserFeedback;
import com.dravilia.buyer.model.PhoneAuth;
import com.dravilia.buyer.model.Province;
import com.dravilia.buyer.model.SettingsModel.CouponList;
import com.dravilia.buyer.model.SettingsModel.FinishedOrderDetails;
import com.dravilia.buyer.model.SettingsModel.FinishedOrderList;
import com.dravilia.buyer.model.ShopPoiInfo;
import com.dravilia.buyer.model.TasteFlavor;
import com.dravilia.buyer.model.UserLoginResult;
import com.dravilia.buyer.util.Utils;
import com.dravilia.common.util.log.MsSdkLog;
import com.dravilia.security.util.EncryptHelper;
import com.dravilia.xstate.XState;
import com.dravilia.xstate.util.XStateConstants;

import java.util.HashMap;
import java.util.Map;

public class ApiClient {

    /**
     * Log tag, read only by the failure log inside encryptPassword.
     */
    private static final String TAG = "ApiClient";


    /**
     * Logs in by POSTing the phone number, the encrypted password and the app user type, and asks
     * for the reply to be parsed into UserLoginResult for the listener.
     */
    public static void login(Context context, String phoneNumber, String password, ApiCallback.ApiBasicListener listener) {
        ApiInfo apiInfo = new ApiInfo("/user/login", "1.0");
        apiInfo.setRequestMethod(MethodEnum.POST);
        HashMap<String, Object> postData = new HashMap<String, Object>();
        // encryptPassword changes postData in place; if encryption throws, "password" is left out
        // and "needEncrypt" becomes "false", but the request below is still built and sent.
        encryptPassword(context, postData, "password", password);
        postData.put("phoneNumber", phoneNumber);
        postData.put("type", Constants.USER_TYPE);
        // The plain password goes in as request context, kept apart from the encrypted body; the
        // body map holds phoneNumber, type, needEncrypt and, on success, password.
        ApiProxy.build(context, apiInfo, postData)
                .reqContext(password)
                .setOutClass(UserLoginResult.class)
                .addListener(listener)
                .asyncRequest();
    }

    /**
     * Sends no body (null) and is flagged as needing login; no output class is set, so the
     * listener gets the result unparsed.
     */
    public static void logout(Context context, ApiCallback.ApiBasicListener listener) {
        ApiInfo apiInfo = new ApiInfo("/user/logout", "1.0");
        apiInfo.setRequestMethod(MethodEnum.POST);
        apiInfo.setNeedLogin(true);
        ApiProxy.build(context, apiInfo, null)
                .addListener(listener)
                .asyncRequest();
    }

    /**
     * 注册：发送验证码
     *
     * @param context
     * @param phoneNumber
     * @param listener
     */
    public static void sendUserPhoneAuthForReg(Context context, String phoneNumber, ApiCallback.ApiBasicListener listener) {
        // Requests a registration code by POSTing the phone number with the app user type; no
        // output class is set.
        ApiInfo apiInfo = new ApiInfo("/user/register/verificationCode", "1.0");
        apiInfo.setRequestMethod(MethodEnum.POST);
        Map<String, Object> params = new HashMap<>();
        params.put("phoneNumber", phoneNumber);
        params.put("type", Constants.USER_TYPE);
        ApiProxy.build(context, apiInfo, params)
                .addListener(listener)
                .asyncRequest();
    }


    /**
     * @param context
     * @param phoneNumber
     * @param password    在加密之前不要处理密码，否则加密会出现不一致的情况
     * @param listener
     */
    public static void register(Context context, String phoneNumber, String password, String token, String smsCaptcha, ApiCallback.ApiBasicListener listener) {
        // Unlike login, no request context is attached here, so the listener works only from the
        // UserLoginResult parsed from the reply.
        ApiInfo apiInfo = new ApiInfo("/user/register", "1.0");
        apiInfo.setRequestMethod(MethodEnum.POST);
        HashMap<String, Object> postData = new HashMap<String, Object>();
        postData.put("phoneNumber", phoneNumber);
        // Token and SMS captcha go in unchanged under "token" and "captcha".
        postData.put("token", token);
        postData.put("captcha", smsCaptcha);
        postData.put("type", Constants.USER_TYPE);
        // Encryption runs after the plain fields are added; the keys differ, so this order does
        // not change the map's contents.
        encryptPassword(context, postData, "password", password);
        ApiProxy.build(context, apiInfo, postData)
                .setOutClass(UserLoginResult.class)
                .addListener(listener)
                .asyncRequest();
    }

    /**
     * 重置密码
     *
     * @param userId 修改的用户ID
     */
    public static void resetPassword(Context context, Integer userId, String oldPassWord, String password, final ApiUICallback callback) {
        // PUT to the password endpoint, flagged as needing login.
        ApiInfo apiInfo = new ApiInfo("/user/password", "1.0");
        apiInfo.setRequestMethod(MethodEnum.PUT);
        apiInfo.setNeedLogin(true);
        final HashMap<String, Object> params = new HashMap<>();
        // userId.toString() throws NullPointerException on a null id, so callers must pass a real
        // id; it is sent as a string under "user".
        params.put("user", userId.toString());
        // Both encryptPassword calls share one map, so the second overwrites "needEncrypt". If the
        // old password encrypts but the new one throws, the map holds only "oldPassword" and the
        // flag reads "false". If the old one throws and the new one succeeds, the flag reads
        // "true" though "oldPassword" is absent.
        encryptPassword(context, params, "oldPassword", oldPassWord);
        encryptPassword(context, params, "password", password);
        // The new plain password rides along as request context, as in login.
        ApiProxy.build(context, apiInfo, params)
                .reqContext(password)
                .addListener(callback)
                .asyncRequest();
    }

    public static void validatePhoneAuthForOldPhone(Context context, String token, String captcha,
                                                    ApiUICallback callback) {
        Map<String, Object> params = new HashMap<>();
        // No request method is set, so whatever ApiInfo uses by default applies; token and captcha
        // are sent and the reply is parsed into PhoneAuth.
        ApiInfo apiInfo = new ApiInfo("/user/oldPhoneNumber/validatePhone", "1.0");
        apiInfo.setNeedLogin(true);
        params.put("token", token);
        params.put("captcha", captcha);
        ApiProxy.build(context, apiInfo, params)
                .setOutClass(PhoneAuth.class)
                .addListener(callback)
                .asyncRequest();
    }


    /**
     * @param context
     * @param newPhoneNumber
     * @param callback       回调ApiDto对象
     */
    public static void validateNewPhone(Context context, String newPhoneNumber, String oldPhoneToken, ApiUICallback callback) {
        //发送验证码给新手机号
        ApiInfo apiInfo = new ApiInfo("/user/newPhoneNumber/verificationCode", "1.0");
        // Asks for a code for the new number; the old-phone token goes under "token" beside the
        // new number, and the reply is parsed into PhoneAuth.
        apiInfo.setNeedLogin(true);
        apiInfo.setRequestMethod(MethodEnum.POST);
        Map<String, Object> params = new HashMap<>();
        params.put("token", oldPhoneToken);
        params.put("phoneNumber", newPhoneNumber);
        ApiProxy.build(context, apiInfo, params)
                .setOutClass(PhoneAuth.class)
                .addListener(callback)
                .asyncRequest();
    }


    /**
     * @param token          oldPhoneToken
     * @param captcha        校验原手机号发送的验证码
     * @param userId
     * @param newPhoneNumber
     * @param callback       回调UserInfoDto对象
     */
    public static void modifyPhoneNumber(Context context, String token, String captcha, Integer userId,
                                         String newPhoneNumber, ApiUICallback callback) {
        // PUT flagged as needing login; the body carries the token, the captcha and the user id.
        final ApiInfo apiInfo = new ApiInfo("/user/newPhoneNumber", "1.0");
        apiInfo.setRequestMethod(MethodEnum.PUT);
        apiInfo.setNeedLogin(true);
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("captcha", captcha);
        // The id is put as an Integer object here, whereas resetPassword sends it as a string.
        params.put("user", userId);
        // The new phone number is not put in the body; it is only attached as request context.
        ApiProxy.build(context, apiInfo, params)
                .reqContext(newPhoneNumber)
                .addListener(callback)
                .asyncRequest();
    }

    /**
     * 上传后修改头像
     *
     * @param context
     * @param photoId    文件服务 id
     */
    public static void modifyUserPhoto(final Context context, Object reqContext, final Integer userId, Integer photoId, final ApiUICallback callback) {
        // The "${}" in the path is paired with the one-element replace array below; String.valueOf
        // turns a null userId into "null" rather than throwing.
        final ApiInfo apiInfo = new ApiInfo("/user/${}/photo", "1.0");
        apiInfo.setRequestMethod(MethodEnum.PUT);
        apiInfo.setNeedLogin(true);
        apiInfo.setReplaceValues(new String[]{String.valueOf(userId)});
        Map<String, Object> param = new HashMap<>();
        param.put("id", photoId);
        // The same userId appears both in the path and as "bizId", next to the uploaded file's id
        // under "id".
        param.put("bizId", userId);
        // The caller's reqContext is passed through unchanged.
        ApiProxy.build(context, apiInfo, param)
                .reqContext(reqContext)
                .addListener(callback)
                .asyncRequest();
    }

    /**
     * 判断店名是否含有特殊字符
     */
    public static void validateShopName(final Context context, final String shopName, final ApiUICallback callback) {
        // Sets no request method and no login flag; the shop name is the only parameter and the
        // reply is not parsed into a model.
        final ApiInfo apiInfo = new ApiInfo("/shop/validateShopName", "1.0");
        Map<String, Object> params = new HashMap<>();
        params.put("shopName", shopName);
        ApiProxy.build(context, apiInfo, params)
                .addListener(callback)
                .asyncRequest();
    }

    /**
     * @param shopId
     * @param shopName
     * @param callback 返回ShopDto对象
     */
    public static void modifyShopName(Context context, Integer shopId, String shopName, ApiUICallback callback) {
        // PUT flagged as needing login, with the shop id filling the path placeholder.
        final ApiInfo apiInfo = new ApiInfo("/shop/${}/shopName", "1.0");
        apiInfo.setRequestMethod(MethodEnum.PUT);
        apiInfo.setNeedLogin(true);
        // For example, a shopId of 42 gives the replace array {"42"} for the single placeholder.
        apiInfo.setReplaceValues(new String[]{String.valueOf(shopId)});
        Map<String, Object> params = new HashMap<>();
        params.put("shopName", shopName);
        ApiProxy.build(context, apiInfo, params)
                .addListener(callback)
                .asyncRequest();
    }

    /**
     * 检查应用的版本状态
     *
     * @param context
     * @param callback Object data:ConfigCenterInfo
     */
    public static void findAppUpgradeStatus(final Context context, boolean isAuto, ApiUICallback callback) {
        // GET to the buyer config endpoint; the reply is parsed into ConfigCenterInfo.
        ApiInfo apiInfo = new ApiInfo("/appConfig/configCenter/buyer", "1.0");
        apiInfo.setRequestMethod(MethodEnum.GET);
        Map<String, Object> params = new HashMap<>();
        // The version string comes from Utils.getFullVersionInfo on the given context.
        params.put("appVersion", Utils.getFullVersionInfo(context));
        //osType: Android:11
        params.put("osType", "11");
        //isAutoUpgrade是否自动升级
        params.put("isAutoUpgrade", isAuto);
        // The device id is read from XState under its device-id key at call time; isAuto sits in
        // the map as a boxed Boolean.
        params.put("deviceId", XState.getValue(XStateConstants.KEY_DEVICE_ID));
        ApiProxy.build(context, apiInfo, params)
                .addListener(callback)
                .setOutClass(ConfigCenterInfo.class)
                .asyncRequest();
    }

    /**
     * 根据IP获取当前所在城市
     *
     * @param context
     * @param callback
     */
    public static void ipToCity(Context context, ApiUICallback callback) {
        // Sends no body, no method and no login flag; the listener receives the result unparsed.
        ApiInfo apiInfo = new ApiInfo("/address/city/currentPosition", "1.0");
        ApiProxy.build(context, apiInfo, null)
                .addListener(callback)
                .asyncRequest();
    }


    /**
     * 检测字符中是否包含敏感词
     *
     * @param context
     * @param text    检测字符
     * @param callback
     */
    public static void isContainSensitiveWords(final Context context, String text, ApiUICallback callback) {
        // PUT carrying the text under "text"; the reply is parsed as ApiResult.
        final ApiInfo apiInfo = new ApiInfo("/sensitiveWords/validate", "1.0");
        apiInfo.setRequestMethod(MethodEnum.PUT);
        Map<String, Object> params = new HashMap<>();
        params.put("text", text);
        ApiProxy.build(context, apiInfo, params)
                .addListener(callback)
                .setOutClass(ApiResult.class)
                .asyncRequest();
    }


    /**
     * Encrypts a password into the caller's map and returns that same map object; callers in this
     * class ignore the return value.
     */
    public static HashMap<String, Object> encryptPassword(Context context, HashMap<String, Object> postData, String key, String password) {
        String resultValue = null;
        // Starts true and becomes false only when encryption throws.
        boolean needEncrypt = true;
        try {
            // The EncryptHelper instance is fetched for the application context, not the context
            // passed in.
            resultValue = EncryptHelper.instance(context.getApplicationContext()).encrypt(password);
        } catch (Exception ex) {
            // The failure is logged with TAG and the exception but not rethrown, so the caller
            // continues and still sends its request.
            MsSdkLog.e(TAG, "加密数据失败。", ex);
            needEncrypt = false;
        } finally {
            // Without encryption no password is sent, so the server refuses the request.
            if (needEncrypt) {
                // The key is written only when encryption did not throw; a successful run puts the
                // cipher text under the given key.
                postData.put(key, resultValue);
            }
            // The flag is always stored as the string "true" or "false", never a Boolean; for
            // example, a success leaves key holding the cipher text and "needEncrypt" holding
            // "true".
            postData.put("needEncrypt", String.valueOf(needEncrypt));
        }
        return postData;
    }

    /**
     * 修改用户基本信息
     */
    public static void modifyUserInfo(final Context context, UserInfoEnum infoEnum, final Object value, final ApiUICallback callback) {

        // PUT to the basic-info endpoint with no login flag.
        final ApiInfo apiInfo = new ApiInfo("/user/basicInfo", "1.0");
        apiInfo.setRequestMethod(MethodEnum.PUT);
        Map<String, Object> parms = new HashMap<>();
        String key = null;
        // The enum chooses the body key: the nickname case maps to "nickname" and the gender case
        // to "sex".
        switch (infoEnum) {
            case USER_INFO_ENUM_NICK_NAME://昵称
                key = "nickname";
                break;
            case USER_INFO_ENUM_GENDER:
                key = "sex";
                break;
            default:
                break;
        }
        // The value is sent as whatever Object the caller gives and is also attached as request
        // context.
        parms.put(key, value);
        ApiProxy.build(context, apiInfo, parms)
                .reqContext(value)
                .addListener(callback)
                .asyncRequest();
    }

    /**
     * Fire-and-forget: no listener is added, so neither success nor failure of the push-token
     * upload is seen here.
     */
    public static void registerPushToken(Context context, String deviceToken) {
        ApiInfo apiInfo = new ApiInfo("/app/deviceInfo", "1.0");
        apiInfo.setRequestMethod(MethodEnum.POST);
        HashMap<String, Object> postData = new HashMap<String, Object>();
        postData.put("pushToken", deviceToken);
        ApiProxy.build(context, apiInfo, postData)
                .asyncRequest();
    }

    /**
     * @param context
     * @param password
     * @param listener
     */
    public static void validatePwd(Context context, String password, ApiCallback.ApiBasicListener listener) {
        // PUT with no login flag; the body holds only the encrypted password and the "needEncrypt"
        // flag.
        ApiInfo apiInfo = new ApiInfo("/user/validateLoginPwd", "1.0");
        apiInfo.setRequestMethod(MethodEnum.PUT);
        HashMap<String, Object> postData = new HashMap<String, Object>();
        encryptPassword(context, postData, "password", password);
        ApiProxy.build(context, apiInfo, postData)
                .addListener(listener)
                .asyncRequest();
    }


    /**
     * 更新用户APP使用状态
     *
     * @param context   ApplicationContext
     * @param appStatus 应用状态
     * @param callback  send ApiUICallback
     */
    public static void updateUserAppStatus(Context context, Integer appStatus,
                                           ApiUICallback callback) {
        // PUT flagged as needing login; the reply is parsed into AppStatus.
        ApiInfo apiInfo = new ApiInfo("/user/appStatus", "1.0");
        apiInfo.setRequestMethod(MethodEnum.PUT);
        apiInfo.setNeedLogin(true);
        HashMap<String, String> params = new HashMap<>();
        // The map is String to String, so the status is converted with toString, which throws on a
        // null appStatus.
        params.put("appStatus", appStatus.toString());
        ApiProxy.build(context, apiInfo, params)
                .setOutClass(AppStatus.class)
                .addListener(callback)
                .asyncRequest();
    }


    /**
     * 根据cityId查询其下小区
     *
     * @param context
     * @param callback AppApiDto List<Province>
     */
    public static void queryDistrictByCityId(final Context context, String cityId, final ApiUICallback callback) {
        // cityId is already a String; String.valueOf leaves it as is and turns null into "null".
        final ApiInfo apiInfo = new ApiInfo("/address/${}/baseAddresses", "1.0");
        apiInfo.setRequestMethod(MethodEnum.GET);
        // The array response type combined with Province as the output class matches the
        // documented List of Province.
        apiInfo.setResponseType(ResponseTypeEnum.JSON_ORIGINAL_DATA_ARRAY);
        apiInfo.setReplaceValues(new String[]{String.valueOf(cityId)});
        ApiProxy.build(context, apiInfo, null)
                .addListener(callback)
                .setOutClass(Province.class)
                .asyncRequest();
    }

    /**
     * 获取区域列表
     *
     * @param context
     * @param isAllReagion 是否所有区域
     * @param listener     Region List
     */
    public static void findAllRegion(Context context, boolean isAllReagion, ApiCallback.ApiBasicListener listener) {
        // No request method is set; the flag is sent under the key spelled "isAllReagion", and
        // Province is used as the element class.
        final ApiInfo apiInfo = new ApiInfo("/address/region", "1.0");
        apiInfo.setResponseType(ResponseTypeEnum.JSON_ORIGINAL_DATA_ARRAY);
        HashMap<String, Object> params = new HashMap<>();
        params.put("isAllReagion", isAllReagion);
        ApiProxy.build(context, apiInfo, params)
                .addListener(listener)
                .setOutClass(Province.class)
                .asyncRequest();
    }


    /**
     * 发送找回密码验证码
     *
     * @param context
     * @param phoneNumber
     * @param callback
     */
    public static void sendUserPhoneAuthForFindPassword(Context context, String phoneNumber, ApiCallback.ApiBasicListener callback) {
        // Same body as the registration code request (phone number plus user type) but sent to the
        // find-password path.
        ApiInfo apiInfo = new ApiInfo("/user/findPassword/verificationCode", "1.0");
        apiInfo.setRequestMethod(MethodEnum.POST);
        Map<String, Object> params = new HashMap<>();
        params.put("phoneNumber", phoneNumber);
        params.put("type", Constants.USER_TYPE);
        ApiProxy.build(context, apiInfo, params)
                .addListener(callback)
                .asyncRequest();
    }


    /**
     * 忘记密码验证验证码
     *
     * @param context
     * @param phoneToken :旧手机token
     * @param smsCaptcha 短信验证码
     * @param callback   ApiPhoneAuthDto
     */
    public static void findPasswordValidateToken(Context context, String phoneToken, String smsCaptcha, ApiUICallback callback) {
        // GET with token and captcha in a String-to-String map; setting the method after creating
        // the map does not matter, and the reply is parsed into PhoneAuth.
        final ApiInfo apiInfo = new ApiInfo("/user/findPassword/validatePhone", "1.0");
        Map<String, String> params = new HashMap<>();
        apiInfo.setRequestMethod(MethodEnum.GET);
        params.put("token", phoneToken);
        params.put("captcha", smsCaptcha);
        ApiProxy.build(context, apiInfo, params)
                .setOutClass(PhoneAuth.class)
                .addListener(callback)
                .asyncRequest();
    }


    /**
     * @param context
     * @param phoneToken :旧手机token
     * @param password   在加密之前不要处理密码，否则加密会出现不一致的情况
     * @param callback
     */
    public static void findPassword(Context context, String phoneNumber, String phoneToken, String password, ApiUICallback callback) {
        // PUT with no login flag; the body holds the phone number, the token and the user type,
        // plus the fields written by encryptPassword.
        final ApiInfo apiInfo = new ApiInfo("/user/findPassword", "1.0");
        apiInfo.setRequestMethod(MethodEnum.PUT);
        HashMap<String, Object> postData = new HashMap<String, Object>();
        postData.put("phoneNumber", phoneNumber);
        postData.put("token", phoneToken);
        postData.put("type", Constants.USER_TYPE);
        encryptPassword(context, postData, "password", password);
        // The reply is parsed into PhoneAuth, the same class as the validation step.
        ApiProxy.build(context, apiInfo, postData)
                .setOutClass(PhoneAuth.class)
                .addListener(callback)
                .asyncRequest();
    }

    /**
     * The BuyerAddress object itself is the body rather than a map; this POST and
     * updateBuyerAddress share one path and differ only in method.
     */
    public static void addAddress(Context context, BuyerAddress addressDto, final ApiUICallback callback) {
        final ApiInfo apiInfo = new ApiInfo("/user/address", "1.0");
        apiInfo.setRequestMethod(MethodEnum.POST);
        apiInfo.setNeedLogin(true);
        ApiProxy.build(context, apiInfo, addressDto)
                .addListener(callback)
                .asyncRequest();
    }

    /**
     * Same path and body type as addAddress, sent as PUT to change an existing address.
     */
    public static void updateBuyerAddress(Context context, BuyerAddress addressDto, final ApiUICallback callback) {
        final ApiInfo apiInfo = new ApiInfo("/user/address", "1.0");
        apiInfo.setRequestMethod(MethodEnum.PUT);
        apiInfo.setNeedLogin(true);
        ApiProxy.build(context, apiInfo, addressDto)
                .addListener(callback)
                .asyncRequest();
    }

    /**
     * The address id fills the placeholder at the end of the path; there is no body, and null
     * becomes "null".
     */
    public static void setDefaultAddress(Context context, Long addrId, ApiUICallback callback) {
        final ApiInfo apiInfo = new ApiInfo("/user/address/default/${}", "1.0");
        apiInfo.setRequestMethod(MethodEnum.PUT);
        apiInfo.setNeedLogin(true);
        apiInfo.setReplaceValues(new String[]{String.valueOf(addrId)});
        ApiProxy.build(context, apiInfo, null)
                .addListener(callback)
                .asyncRequest();
    }

    /**
     * GET flagged as needing login; the single default address is parsed into BuyerAddress.
     */
    public static void getDefaultAddress(Context context, ApiUICallback callback) {
        final ApiInfo apiInfo = new ApiInfo("/user/address/default", "1.0");
        apiInfo.setRequestMethod(MethodEnum.GET);
        apiInfo.setNeedLogin(true);
        ApiProxy.build(context, apiInfo, null)
                .setOutClass(BuyerAddress.class)
                .addListener(callback)
                .asyncRequest();
    }

    /**
     * DELETE on the same path template that getBuyerAddressById reads with GET.
     */
    public static void deleteAddress(Context context, Long addrId, ApiUICallback callback) {
        final ApiInfo apiInfo = new ApiInfo("/user/address/${}", "1.0");
        apiInfo.setRequestMethod(MethodEnum.DELETE);
        apiInfo.setNeedLogin(true);
        apiInfo.setReplaceValues(new String[]{String.valueOf(addrId)});
        ApiProxy.build(context, apiInfo, null)
                .addListener(callback)
                .asyncRequest();
    }

    public static void getBuyerAddressById(Context context, Integer addressId, ApiUICallback callback) {
        final ApiInfo apiInfo = new ApiInfo("/user/address/${}", "1.0");
        apiInfo.setRequestMethod(MethodEnum.GET);
        apiInfo.setNeedLogin(true);
        // addressId.toString() throws on a null id, unlike the String.valueOf used by the other
        // address calls.
        apiInfo.setReplaceValues(new String[]{addressId.toString()});
        ApiProxy.build(context, apiInfo, null)
                .setOutClass(BuyerAddress.class)
                .addListener(callback)
                .asyncRequest();
    }

    public static void getBuyerAddressList(Context context, Integer userId, ApiUICallback callback) {
        final ApiInfo apiInfo = new ApiInfo("/user/addresses", "1.0");
        apiInfo.setRequestMethod(MethodEnum.GET);
        apiInfo.setNeedLogin(true);
        apiInfo.setReplaceValues(new String[]{userId.toString()});
        // The array response type makes the output class BuyerAddress the element type of the
        // returned list.
        apiInfo.setResponseType(ResponseTypeEnum.JSON_ORIGINAL_DATA_ARRAY);
        ApiProxy.build(context, apiInfo, null)
                .setOutClass(BuyerAddress.class)
                .addListener(callback)
                .asyncRequest();
    }

    /**
     * 根据经纬度获得所对应的小区
     *
     * @param context
     * @param addressDto 地址信息
     * @param callback
     */
    public static void getDistrictByAddress(Context context, Address addressDto, ApiUICallback callback) {
        // GET flagged as needing login; lat, lng and cityCode are read straight from the Address
        // fields, so addressDto must not be null.
        final ApiInfo apiInfo = new ApiInfo("/district/district", "1.0");
        apiInfo.setRequestMethod(MethodEnum.GET);
        apiInfo.setNeedLogin(true);
        Map<String, Object> params = new HashMap<>();
        params.put("lat", addressDto.lat);
        params.put("lng", addressDto.lng);
        params.put("cityCode", addressDto.cityCode);
        ApiProxy.build(context, apiInfo, params)
                .addListener(callback)
                .setOutClass(DistrictInfo.class)
                .asyncRequest();
    }

    /**
     * 获取小区运营状态(是否或即将开通 或者 未开通 )
     *
     * @param context
     * @param districtId 小区ID
     * @param callback
     */
    public static void getDistrictStatus(Context context, Integer districtId, ApiUICallback callback) {
        // The district id goes into the path; the reply is parsed into DistrictStatus.
        final ApiInfo apiInfo = new ApiInfo("/district/${}/status", "1.0");
        apiInfo.setRequestMethod(MethodEnum.GET);
        apiInfo.setNeedLogin(true);
        apiInfo.setReplaceValues(new String[]{String.valueOf(districtId)});
        ApiProxy.build(context, apiInfo, null)
                .addListener(callback)
                .setOutClass(DistrictStatus.class)
                .asyncRequest();
    }

    /**
     * 获取套餐类型
     *
     * @param context
     * @param callback 返回ComboType对象数组
     */
    public static void getDistrictComboType(Context context, Integer districtId, ApiUICallback callback) {
        // The district id is passed as a parameter, not in the path; there is no login flag and
        // the elements are parsed as ComboType.
        final ApiInfo apiInfo = new ApiInfo("/district/comboType", "1.0");
        apiInfo.setRequestMethod(MethodEnum.GET);
        apiInfo.setResponseType(ResponseTypeEnum.JSON_ORIGINAL_DATA_ARRAY);
        Map<String, Object> params = new HashMap<>();
        params.put("districtId", districtId);
        ApiProxy.build(context, apiInfo, params)
                .addListener(callback)
                .setOutClass(ComboType.class)
                .asyncRequest();
    }

    /**
     * 根据districtId获取取货点信息
     *
     * @param context
     * @param districtId 小区id
     * @param callback   回调对象 ShopPoiInfo
     */
    public static void getShopPOIsByDistrict(Context context, Integer districtId, ApiUICallback callback) {
        // The district id fills the bare "/district/${}" path, and the array elements are parsed
        // as ShopPoiInfo.
        final ApiInfo apiInfo = new ApiInfo("/district/${}", "1.0");
        apiInfo.setRequestMethod(MethodEnum.GET);
        apiInfo.setResponseType(ResponseTypeEnum.JSON_ORIGINAL_DATA_ARRAY);
        apiInfo.setReplaceValues(new String[]{String.valueOf(districtId)});
        ApiProxy.build(context, apiInfo, null)
                .addListener(callback)
                .setOutClass(ShopPoiInfo.class)
                .asyncRequest();
    }

    /**
     * 获得分销库存
     *
     * @param context
     * @param comboTypeId 套餐id
     * @param callback    返回分销库存number对象
     */
    public static void getStock(Context context, Integer comboTypeId, ApiUICallback callback) {
        // Integer as the output class means the reply is read as one number rather than an object.
        final ApiInfo apiInfo = new ApiInfo("/district/stock", "1.0");
        apiInfo.setRequestMethod(MethodEnum.GET);
        Map<String, Object> params = new HashMap<>();
        params.put("comboTypeId", comboTypeId);
        ApiProxy.build(context, apiInfo, params)
                .addListener(callback)
                .setOutClass(Integer.class)
                .asyncRequest();
    }

    /**
     * 获得推荐套餐
     *
     * @param context
     * @param districtId  小区ID
     * @param comboTypeId 套餐ID
     * @param callback    返回ComboRecommendInfo数组
     */
    public static void getRecommend(Context context, Integer districtId, Integer comboTypeId, ApiUICallback callback) {
        // GET flagged as needing login, returning an array of ComboRecommendInfo.
        final ApiInfo apiInfo = new ApiInfo("/recommend/combo", "1.0");
        apiInfo.setRequestMethod(MethodEnum.GET);
        apiInfo.setNeedLogin(true);
        apiInfo.setResponseType(ResponseTypeEnum.JSON_ORIGINAL_DATA_ARRAY);
        Map<String, Object> params = new HashMap<>();
        params.put("districtId", districtId);
        params.put("comboTypeId", comboTypeId);
        // The constant 1 is sent under "isMuti" on every call.
        params.put("isMuti", 1);
        ApiProxy.build(context, apiInfo, params)
                .addListener(callback)
                .setOutClass(ComboRecommendInfo.class)
                .asyncRequest();
    }

    /**
     * 获取城市配置的运营信息
     *
     * @param context
     * @param cityCode
     * @param callback 回调OperatingInfo对象
     */
    public static void getOperatingInfo(Context context, String cityCode, Integer districtId, ApiUICallback callback) {
        // GET with no login flag; cityCode and districtId are both sent as parameters, and the
        // reply is parsed into OperatingInfo.
        final ApiInfo apiInfo = new ApiInfo("/operation", "1.0");
        apiInfo.setRequestMethod(MethodEnum.GET);
        Map<String, Object> params = new HashMap<>();
        params.put("cityCode", cityCode);
        params.put("districtId", districtId);
        ApiProxy.build(context, apiInfo, params)
                .addListener(callback)
                .setOutClass(OperatingInfo.class)
                .asyncRequest();
    }


    /**
     * 获取用户口味信息
     *
     * @param context
     * @param sceneId
     * @param callback data:TasteFlavor
     */
    public static void getFavoriteInfo(Context context, Integer sceneId, Integer districtId, ApiUICallback callback) {
        // The scene id fills the path while the district id goes as a parameter; the reply is
        // parsed into TasteFlavor.
        final ApiInfo apiInfo = new ApiInfo("/favorite/${}", "1.0");
        apiInfo.setRequestMethod(MethodEnum.GET);
        apiInfo.setNeedLogin(true);
        apiInfo.setReplaceValues(new String[]{String.valueOf(sceneId)});
        Map<String, Object> params = new HashMap<>();
        //小区id
        params.put("districtId", districtId);
        ApiProxy.build(context, apiInfo, params)
                .setOutClass(TasteFlavor.class)
                .addListener(callback)
                .asyncRequest();
    }

    /**
     * 保存用户口味信息
     *
     * @param context
     * @param sceneId
     * @param callback
     */
    public static void updateFavoriteInfo(Context context, Integer sceneId, TasteFlavor flavorInfoDto, ApiUICallback callback) {
        // The TasteFlavor object is posted as the body to the scene's save path; no output class
        // is set.
        final ApiInfo apiInfo = new ApiInfo("/favorite/${}/save", "1.0");
        apiInfo.setRequestMethod(MethodEnum.POST);
        apiInfo.setNeedLogin(true);
        apiInfo.setReplaceValues(new String[]{String.valueOf(sceneId)});
        ApiProxy.build(context, apiInfo, flavorInfoDto)
                .addListener(callback)
                .asyncRequest();
    }

    /**
     * 下单
     *
     * @param context
     * @param orderRecomComboId    订单推广ID
     * @param payable   支付金额
     * @param logisticsId 地址ID
     * @param callback  OrderInfo
     */
    public static void placeOrder(Context context, Long orderRecomComboId, Integer payable, Long logisticsId, ApiUICallback callback) {
        // POST flagged as needing login; the Long ids and Integer amount are put as given, and the
        // reply is parsed into OrderInfo.
        final ApiInfo apiInfo = new ApiInfo("/order/placeOrder", "1.0");
        apiInfo.setRequestMethod(MethodEnum.POST);
        apiInfo.setNeedLogin(true);
        Map<String, Object> params = new HashMap<>();
        params.put("orderRecomComboId", orderRecomComboId);
        params.put("payable", payable);
        params.put("logisticsId", logisticsId);
        ApiProxy.build(context, apiInfo, params)
                .setOutClass(OrderInfo.class)
                .addListener(callback)
                .asyncRequest();
    }

    /**
     * 修改订单(取消与拒绝订单 接口是同一个只是传参不同)
     *
     * @param context
     * @param orderInfo
     * @param callback  UpdateOrderResultInfo
     */
    public static void updateOrder(Context context, UpdateOrderInfo orderInfo, ApiUICallback callback) {

        final ApiInfo apiInfo = new ApiInfo("/order/${}", "1.0");
        apiInfo.setRequestMethod(MethodEnum.PUT);
        apiInfo.setNeedLogin(true);
        // orderInfo.orderId is already a String and is placed into the path with no conversion, so
        // orderInfo must not be null.
        apiInfo.setReplaceValues(new String[]{orderInfo.orderId});
        Map<String, Object> params = new HashMap<>();
        // Only userType and action are sent, so these two values alone choose what change the
        // shared order endpoint makes.
        params.put("userType", orderInfo.userType);
        params.put("action", orderInfo.action);

        // The reply is parsed into UpdateOrderResultInfo.
        ApiProxy.build(context, apiInfo, params)
                .setOutClass(UpdateOrderResultInfo.class)
                .addListener(callback)
                .asyncRequest();
    }

    /**
     * 修改订单(取消与拒绝订单 接口是同一个只是传参不同)
     *
     * @param context
     * @param orderInfo
     */
    public static void paidOrder(Context context, UpdateOrderInfo orderInfo, ApiUICallback callback) {

        // Builds exactly the same request as updateOrder; the only difference is that no output
        // class is set, so the listener gets the reply unparsed.
        final ApiInfo apiInfo = new ApiInfo("/order/${}", "1.0");
        apiInfo.setRequestMethod(MethodEnum.PUT);
        apiInfo.setNeedLogin(true);
        apiInfo.setReplaceValues(new String[]{orderInfo.orderId});
        Map<String, Object> params = new HashMap<>();
        params.put("userType", orderInfo.userType);
        params.put("action", orderInfo.action);

        ApiProxy.build(context, apiInfo, params)
                .addListener(callback)
                .asyncRequest();
    }


    /**
     * 取未结算订单
     *
     * @param context
     * @param callback OrderDetails对象
     */
    public static void getUnderwayOrderDetail(Context context, ApiUICallback callback) {
        // GET flagged as needing login, with no parameters; the reply is parsed into OrderDetails.
        final ApiInfo apiInfo = new ApiInfo("/order/detail/underway", "1.0");
        apiInfo.setRequestMethod(MethodEnum.GET);
        apiInfo.setNeedLogin(true);
        ApiProxy.build(context, apiInfo, null)
                .setOutClass(OrderDetails.class)
                .addListener(callback)
                .asyncRequest();
    }

    /**
     * 评价接口 包括商家、送货员、反馈
     *
     * @param context
     * @param orderId        订单ID
     * @param evaShop        商家评价
     * @param evaDeliver     送货员评价
     * @param userFeedback   用户反馈，可为空
     * @param apiUICallback  回调方法
     */
    public static void addEva(Context context, String orderId, EvaShop evaShop, EvaDeliver evaDeliver, UserFeedback userFeedback, ApiUICallback apiUICallback) {
        ApiInfo apiInfo = new ApiInfo("/order/${}/ufaneva", "1.0");
        apiInfo.setRequestMethod(MethodEnum.POST);
        apiInfo.setNeedLogin(true);
        // The order id fills the path of the evaluation POST.
        apiInfo.setReplaceValues(new String[]{orderId});
        Map<String, Object> params = new HashMap<>();
        // Both evaluations are always put, even when null.
        params.put("evaShop", evaShop);
        params.put("evaDeliver", evaDeliver);
        // A null userFeedback leaves the key out entirely instead of sending it with a null value.
        if (userFeedback != null) {
            params.put("userFeedback", userFeedback);
        }
        ApiProxy.build(context, apiInfo, params)
                .setOutClass(AddEvaResultInfo.class)
                .addListener(apiUICallback)
                .asyncRequest();
    }


    /**
     * 获取反馈评价类型
     *
     * @param context
     * @param apiUICallback List<FeedBackType>
     */
    public static void getFeedBackType(Context context, ApiUICallback apiUICallback) {
        // GET with no login flag; the array elements are parsed as FeedBackType.
        ApiInfo apiInfo = new ApiInfo("/order/getFeedBackType", "1.0");
        apiInfo.setRequestMethod(MethodEnum.GET);
        apiInfo.setResponseType(ResponseTypeEnum.JSON_ORIGINAL_DATA_ARRAY);
        ApiProxy.build(context, apiInfo, null)
                .setOutClass(FeedBackType.class)
                .addListener(apiUICallback)
                .asyncRequest();
    }

    /**
     * 历史订单列表
     *
     * @param context
     * @param currentPage 当前页
     * @param pageSize    分页大小
     * @param callback    FinishedOrderList
     */
    public static void getFinishedOrderList(Context context, Integer currentPage, Integer pageSize, ApiUICallback callback) {
        // Paged GET of the buyer's orders, parsed into FinishedOrderList.
        ApiInfo apiInfo = new ApiInfo("/order/list", "1.0");
        apiInfo.setRequestMethod(MethodEnum.GET);
        apiInfo.setNeedLogin(true);
        HashMap<String, Object> params = new HashMap<>();
        params.put("currentPage", currentPage);
        params.put("pageSize", pageSize);
        // The user type comes from the buyer enum's code rather than Constants.USER_TYPE.
        params.put("userType", UserTypeEnum.USER_TYPE_ENUM_BUYYER.getCode());
        // The value 5 is sent under "flowstatus" on every call.
        params.put("flowstatus", 5);
        ApiProxy.build(context, apiInfo, params)
                .setOutClass(FinishedOrderList.class)
                .addListener(callback)
                .asyncRequest();
    }

    /**
     * 历史订单详情
     *
     * @param context
     * @param orderId
     * @param callback FinishedOrderDetails
     */
    public static void getFinishedOrderDetail(Context context, String orderId, ApiUICallback callback) {
        // String.valueOf on the String orderId changes nothing except turning null into "null".
        ApiInfo apiInfo = new ApiInfo("/order/${}/detailforhistory", "1.0");
        apiInfo.setRequestMethod(MethodEnum.GET);
        apiInfo.setNeedLogin(true);
        apiInfo.setReplaceValues(new String[]{String.valueOf(orderId)});
        ApiProxy.build(context, apiInfo, null)
                .setOutClass(FinishedOrderDetails.class)
                .addListener(callback)
                .asyncRequest();
    }

    /**
     * @param context
     * @param content  意见内容
     * @param callback
     */
    public static void addFeedback(Context context, String content, ApiUICallback callback) {
        // POST with no login flag; the content is the only field and no output class is set.
        final ApiInfo apiInfo = new ApiInfo("/feedback", "1.0");
        apiInfo.setRequestMethod(MethodEnum.POST);
        HashMap<String, String> params = new HashMap<>();
        params.put("content", content);
        ApiProxy.build(context, apiInfo, params)
                .addListener(callback)
                .asyncRequest();
    }


    /**
     * 优惠券列表
     *
     * @param context
     * @param currentPage 当前页
     * @param pageSize    分页大小
     * @param callback    CouponList
     */
    public static void getCouponList(Context context, Integer currentPage, Integer pageSize, ApiUICallback callback) {
        // Paged GET flagged as needing login; the reply is parsed into CouponList.
        ApiInfo apiInfo = new ApiInfo("/coupon", "1.0");
        apiInfo.setRequestMethod(MethodEnum.GET);
        apiInfo.setNeedLogin(true);
        HashMap<String, Object> params = new HashMap<>();
        params.put("currentPage", currentPage);
        params.put("pageSize", pageSize);
        ApiProxy.build(context, apiInfo, params)
                .setOutClass(CouponList.class)
                .addListener(callback)
                .asyncRequest();
    }

    /**
     * @param context
     * @param couponCode 兑换码
     * @param callback
     */
    public static void couponConvert(Context context, String couponCode, ApiUICallback callback) {
        // POST flagged as needing login; the code is sent under "couponCode" and the reply is
        // passed on unparsed.
        final ApiInfo apiInfo = new ApiInfo("/coupon/convert", "1.0");
        apiInfo.setRequestMethod(MethodEnum.POST);
        apiInfo.setNeedLogin(true);
        HashMap<String, String> params = new HashMap<>();
        params.put("couponCode", couponCode);
        ApiProxy.build(context, apiInfo, params)
                .addListener(callback)
                .asyncRequest();
    }


}
