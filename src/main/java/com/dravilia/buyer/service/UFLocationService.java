/*
 * Singleton around the Baidu location SDK that holds the app's current address and the first
 * address it stored for the device. init creates and configures the LocationClient.
 * getCurrentLocal starts it, shows the caller's progress and arms a timeout. Each SDK fix or
 * reverse-geocode result is turned into an Address, stored only when the last getCurrentLocal
 * asked to change the address, and then pushed to every registered listener. release stops the
 * client and drops the listeners and the current address. Static helpers shorten city names for
 * display.
 */
package com.dravilia.buyer.service;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.dravilia.buyer.listener.ILocation;
import com.dravilia.buyer.model.Address;
import com.dravilia.common.util.log.MsSdkLog;

import java.util.ArrayList;
import java.util.List;

public class UFLocationService implements ILocation.ILocalManager {
    private final static String TAG = "UFLocationService";
    private static final int LOCATE_TIME_PERIOD = 2000; // 2s
    private static final int LOCATE_ACC = 10;
    /**
     * After this many milliseconds (5000), a caller whose progress is still showing gets
     * onLocationTimeout.
     */
    private static final int LOCAL_TIME_INTERVAL = 5000; // 5s
    
    private static UFLocationService sInstance = null;
    private Context mContext = null;
    private boolean isInit = false;
    private LocationClient mLocClient;
    private List<ILocation.ILocalManagerListener> mListenerList = new ArrayList<ILocation.ILocalManagerListener>(); // 监听器列表
    public UFLocationListenner locListener = new UFLocationListenner();
    public UFGeoCoderResultListener geoListener = new UFGeoCoderResultListener();
    private Address mAddress = null; // 当前地址
    /**
     * Set once, from the first fix stored while bChangeAddress is true. release does not clear it.
     */
    private Address mDeviceAddress = null; // 设备地址
    /**
     * Updated whenever mAddress is written, whether by setAddress or by a stored fix or geocode
     * result.
     */
    private Long mLastLacationTime = 0L;
    /**
     * Each getCurrentLocal call overwrites this flag and both listeners read it. It keeps applying
     * to later periodic fixes until the next call or release.
     */
    private boolean bChangeAddress = false;// 是否要改变当前地址

    private UFLocationService() {
    }

    /**
     * If the first call passes a null context, mContext stays null until a later call supplies
     * one. After that, the stored context is kept and new ones are ignored.
     */
    public static UFLocationService getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UFLocationService();
            sInstance.mContext = context;
        }
        if (sInstance.mContext == null) {
            sInstance.mContext = context;
        }
        return sInstance;
    }

    @Override
    public void init() {
    	// isInit makes repeat calls reuse the client. The context must be non-null here, because
    	// getApplicationContext is called on it.
    	if(!isInit){
    		MsSdkLog.d(TAG, "======================MSLocationService init mContext = " + mContext);
	        mLocClient = new LocationClient(mContext.getApplicationContext());
	        mLocClient.registerLocationListener(locListener);
	
	        LocationClientOption option = new LocationClientOption();
	        option.setOpenGps(true); // 打开gps
	        option.setCoorType("bd09ll"); // 设置坐标类型
	        // While started, the client asks for a fix every 1000 ms, so listeners are notified
	        // repeatedly rather than once.
	        option.setScanSpan(1000);
	        option.setAddrType("all");
	        mLocClient.setLocOption(option);
	        isInit = true;
    	}
    }

    @Override
    public void release() {
    	// stopLocation sets the client to null, so init has to run again before getCurrentLocal;
    	// resetting isInit allows that.
    	if(isInit){
	        MsSdkLog.d(TAG, "======================MSLocationService release ");
	        stopLocation();
	        mListenerList.clear();
	        mAddress = null;
	        bChangeAddress = false;
	        isInit = false;
    	}
    }

    // 注册回调监听器
    @Override
    public void register(ILocation.ILocalManagerListener listener) {
        if (listener != null) {
            mListenerList.add(listener);
        }
        for (int i = 0; i < mListenerList.size(); i++) {
        	MsSdkLog.d(TAG, "============register mListenerList " +" i = "+ String.valueOf(mListenerList.get(i)));
        }
    }

    // 去掉回调监听器
    @Override
    public void unregister(ILocation.ILocalManagerListener listener) {
        if (listener != null) {
            mListenerList.remove(listener);
        }
        for (int i = 0; i < mListenerList.size(); i++) {
        	MsSdkLog.d(TAG, "============unregister mListenerList " +" i = "+ String.valueOf(mListenerList.get(i)));
        }
    }

    @Override
    public void notifyAllListener() {
        // Every listener gets mAddress. When bChangeAddress is false the fresh fix is not stored,
        // so they receive the previous address, possibly null.
        for (ILocation.ILocalManagerListener listener : mListenerList) {
            MsSdkLog.d(TAG, "==============notifyAllListener mAddress = " + JSON.toJSONString(mAddress));
            listener.onLocationChanged(mAddress);

        }
    }

    @Override
    public void getCurrentLocal(ILocation.ILocalManagerListener listener, boolean changeAddress) {
    	bChangeAddress = changeAddress;
    	if(listener != null){
    		mLocClient.start();
    		listener.onProgressShow();
    		startLocationTimeoutCount(listener);
    	}
    }
    
    /**
     * Returns city, or province when city is null or empty, and null for a null address.
     */
    public static String getCity(Address address){
    	if(address != null){
    		return TextUtils.isEmpty(address.city)?address.province:address.city;
    	}
    	return null;
    }

    public String getCity() {
    	if(mAddress != null){
    		return TextUtils.isEmpty(mAddress.city)?mAddress.province:mAddress.city;
    	}
    	return null;
    }
    
    /**
     * A district ending in 市 or 县 wins and loses its last character, e.g. "昆山市" gives "昆山".
     * Otherwise city is used with its suffix stripped. If city is empty, province is used minus a
     * trailing 市, e.g. "北京市" gives "北京".
     */
    public static String getSimpleCity(Address address){
    	String city = null;
    	if(address != null){
    		if(TextUtils.isEmpty(address.district) || (!address.district.endsWith("市")
    				&& !address.district.endsWith("县"))){
	    		if(TextUtils.isEmpty(address.city)){
	    			city = address.province;
	    			if(!TextUtils.isEmpty(address.province)
	    					&& address.province.endsWith("市"))
	    				city = address.province.substring(0, address.province.length() - 1);
	    		} else {
	    			city = address.city;
	    			// The suffix is removed by its character length: 1 for 市, 盟 and 县, 2 for 地区, 3
	    			// for 自治州, 5 for 特别行政区. For example, "香港特别行政区" gives "香港". Any other city name
	    			// is returned unchanged.
	    			if(address.city.endsWith("市")){
	    				city = address.city.substring(0, address.city.length() - 1);
	        		}else if(address.city.endsWith("盟")){
	            		city = address.city.substring(0, address.city.length() - 1);
	            	}else if(address.city.endsWith("县")){
	            		city = address.city.substring(0, address.city.length() - 1);
	            	}else if(address.city.endsWith("地区")){
	            		city = address.city.substring(0, address.city.length() - 2);
	            	}else if(address.city.endsWith("自治州")){
	            		city = address.city.substring(0, address.city.length() - 3);
	            	}else if(address.city.endsWith("特别行政区")){
	            		city = address.city.substring(0, address.city.length() - 5);
	            	}
	    		}
        	}else{
        		city = address.district.substring(0, address.district.length() - 1);
        	}
    	}
    	return city;
    }
    
    public String getSimpleCity(){
    	return getSimpleCity(mAddress);
    }

    private void startLocationTimeoutCount(final ILocation.ILocalManagerListener listener) {
        // new Handler() binds to the calling thread's Looper, so getCurrentLocal must run on a
        // thread that has one, such as the main thread.
        final Handler timeOutHandler = new Handler();
        Runnable monitorMapRun = new Runnable() {

            @Override
            public void run() {
                // Fires only if the caller's progress is still showing after the delay. The posted
                // runnable is never cancelled, so each getCurrentLocal call schedules its own
                // check.
                if (null != listener && listener.isProgressShow()) {
                    listener.onLocationTimeout();
                }
            }
        };
        timeOutHandler.postDelayed(monitorMapRun, LOCAL_TIME_INTERVAL);
    }

    /**
     * 停止定位
     */
    private void stopLocation() {
        // Unregisters the listener before stopping, and sets the client to null so that
        // pauseLocation and later stops skip it.
        if (mLocClient != null) {
            mLocClient.unRegisterLocationListener(locListener);
            mLocClient.stop();
        }

        mLocClient = null;
    }

    /**
     * Replaces the current address directly, without notifying listeners.
     */
    public void setAddress(Address address) {
        this.mAddress = address;
        mLastLacationTime = System.currentTimeMillis();
    }

    public Address getAddress() {
        return mAddress;
    }
    
    public Address getDeviceAddress() {
        return mDeviceAddress;
    }
   
    /**
     * Fills only coordinates, city, province, district, street and the formatted address.
     * cityCode, radius and the country fields are left unfilled.
     */
    public static Address getAddressFromReGeo(ReverseGeoCodeResult result) {
        Address address = new Address();
        address.lat = result.getLocation().latitude;
        address.lng = result.getLocation().longitude;
        address.city = result.getAddressDetail().city;
        address.province = result.getAddressDetail().province;

        address.district = result.getAddressDetail().district;
        address.street = result.getAddressDetail().street;
        address.address = result.getAddress();

        return address;
    }

    public static Address getAddressFromlocation(BDLocation location) {
        Address address = new Address();
        address.lat = location.getLatitude();
        address.lng = location.getLongitude();
        address.city = location.getCity();
        address.cityCode = location.getCityCode();
        address.province = location.getProvince();
        address.district = location.getDistrict();
        address.street = location.getStreet();
        address.streetNumber = location.getStreetNumber();
        address.address = location.getAddrStr();
        address.radius = location.getRadius();
        address.country = location.getCountry();
        address.countryCode = location.getCountryCode();

        return address;
    }

    /**
     * 停止定位服务
     */
    public void pauseLocation() {
        // Stops fixes but keeps the client and its listener, so a later getCurrentLocal can resume
        // with start().
        if (mLocClient != null) {
            mLocClient.stop();
        }
    }
    
	/**
	 * 定位监听
	 */
    public class UFLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                Address address = getAddressFromlocation(location);

                // The fix is stored as current only on request, and the first stored fix also
                // becomes mDeviceAddress. Listeners are notified either way.
                if (bChangeAddress) {
                    mAddress = address;
                    mLastLacationTime = System.currentTimeMillis();
                    if(mDeviceAddress == null){
                    	mDeviceAddress = address;
                    }
                }
                notifyAllListener();
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {

        }
    }

    /**
     * 反地理编码查询回调接口
     */
    public class UFGeoCoderResultListener implements OnGetGeoCoderResultListener {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            // Uses the same store-then-notify rule as UFLocationListenner, so a geocode result and
            // a location fix update the same fields.
            Address address = getAddressFromReGeo(result);

            if (bChangeAddress) {
                mAddress = address;
                mLastLacationTime = System.currentTimeMillis();
                if(mDeviceAddress == null){
                	mDeviceAddress = address;
                }
            }
            notifyAllListener();
        }
    }
}
