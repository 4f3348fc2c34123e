/*
 * Lets the user pick a delivery location on a Baidu map and returns it as JSON. On resume it
 * requests the current location, and the first fix moves the map there. After that camera move, or
 * whenever a finger lifts from the map, the screen-centre point is reverse-geocoded. The result
 * fills the centre label, bounces the marker and lists nearby POIs. Tapping a POI, or a result
 * coming back from SearchAddressActivity, ends the activity with RESULT_OK and the JSON under
 * "intent_putExtra_key". The timed steps are chained through MyHandler messages, so each stage
 * runs later on the handler's thread.
 */
package com.dravilia.buyer.activity.address;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.dravilia.buyer.R;
import com.dravilia.buyer.adapter.POIAdapter;
import com.dravilia.buyer.listener.IListItemClickListener;
import com.dravilia.buyer.listener.ILocation;
import com.dravilia.buyer.listener.UIBase;
import com.dravilia.buyer.model.Address;
import com.dravilia.buyer.model.UfPoiInfo;
import com.dravilia.buyer.service.UFLocationService;
import com.dravilia.buyer.util.ContextTools;
import com.dravilia.common.tools.DensityUtils;
import com.dravilia.common.ui.activity.BaseActivity;
import com.dravilia.common.util.log.MsSdkLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MapAddressActivity extends BaseActivity
        implements UIBase.IActionbar, UIBase.IRefreshLayout, View.OnClickListener, ILocation.ILocalManagerListener,
        OnGetGeoCoderResultListener, IListItemClickListener{

    private static final String TAG = "MapAddressActivity";
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    // 搜索相关
    private GeoCoder mSearch = null;
    private TextView mTvCenterPoiName;
    private ListView listViewPoi;
    private ImageView mImvMarker;
    /**
     * POIs from the latest reverse geocode that returned any; each such result replaces the list
     * object rather than refilling it.
     */
    private List<PoiInfo> mListPoi = new ArrayList<>();
    private POIAdapter mPOIAdapter = null;
    /**
     * Map coordinate under the centre of the map view, computed in startReGeo.
     */
    private LatLng mPtCenter = null;
    /**
     * Only the first location callback after this is set true moves the map. It starts true and is
     * set true again only by the my-location button, so fixes requested by later onResume calls
     * leave the map where it is.
     */
    private boolean isFirstLocationCallback = true;

    /**
     * 定位保存msg.what消息值
     */
    private static final int MSG_REFRESH_LOCATION_INFO = 0;//启动定位
    /**
     * MSG_STOP_LOCATION is handled by logging only.
     */
    private static final int MSG_REFRESH_MAPVIEW = 1;     //重新显示“我的位置”
    private static final int MSG_STOP_LOCATION = 2;        //结束定位
    private static final int MSG_START_ANIMATION = 3;
    private static final int MSG_START_GEO_CODE = 4;
    private static final int MSG_START_REGEO_CODE = 5;

    /**
     * Request code for SearchAddressActivity; a RESULT_OK from it is forwarded as this screen's
     * result.
     */
    private static final int REQUEST_FOR_GO_TO_SEARCH = 2000;

    private MyHandler mHandler = new MyHandler(this);
    /**
     * A static nested handler holding only a weak reference, so queued delayed messages don't keep
     * a destroyed activity in memory. A message that arrives after the activity is collected is
     * dropped.
     */
    static class MyHandler extends Handler {
        WeakReference<MapAddressActivity> mActivity;

        MyHandler(MapAddressActivity activity) {
            mActivity = new WeakReference<MapAddressActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MapAddressActivity activity = mActivity.get();
            if(activity != null){
                switch (msg.what) {
                    case MSG_REFRESH_LOCATION_INFO:
                        Log.d(TAG, "============MSG_REFRESH_LOCATION_INFO");
                        // Asks the location service for a fix; results come back through
                        // onLocationChanged because the activity registered in onResume.
                        UFLocationService.getInstance(activity.getApplicationContext())
                                .getCurrentLocal(activity, true);
                        break;

                    case MSG_REFRESH_MAPVIEW:
                        Log.d(TAG, "============MSG_REFRESH_MAPVIEW");
                        // onLocationChanged sets mAddress just before it posts this message.
                        if(activity.mAddress != null) {
                            activity.refreshMapview(activity.mAddress);
                        }
                        break;
                    case MSG_START_ANIMATION:
                        Log.d(TAG, "==============MSG_START_ANIMATION");
                        // The reverse-geocode result travels in msg.obj from
                        // onGetReverseGeoCodeResult.
                        ReverseGeoCodeResult result = (ReverseGeoCodeResult)msg.obj;
                        activity.startAnimationAfterReGeo(result);
                        break;
                    case MSG_STOP_LOCATION:
                        Log.d(TAG, "==============MSG_STOP_LOCATION");
                        break;

                    case MSG_START_REGEO_CODE:
                        Log.d(TAG, "==============MSG_START_REGEO_CODE");
                        activity.startReGeo();
                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_address);
        initUI();
        initData();
    }

    @Override
    public void initActionbar() {
        findViewById(R.id.actionbar_btn_back).setOnClickListener(this);

        ((TextView)findViewById(R.id.actionbar_tv_title)).setText(R.string.title_delivery_address);
    }

    @Override
    public void initUI() {
        initActionbar();
        mMapView = findViewById(R.id.bmapView);
        mMapView.showScaleControl(false);
        mMapView.showZoomControls(false);
        // Hides the map view's second child when it is an ImageView or ZoomControls; a child of
        // any other type stays visible.
        View child = mMapView.getChildAt(1);
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)){
            child.setVisibility(View.INVISIBLE);
        }

        listViewPoi = findViewById(R.id.list_poi);
        listViewPoi.setDivider(null);

        mTvCenterPoiName = findViewById(R.id.tv_center_poi_name);
        mImvMarker = findViewById(R.id.imv_marker);
        findViewById(R.id.btn_user_location).setOnClickListener(this);
        findViewById(R.id.lay_search_address).setOnClickListener(this);
    }

    private void initData(){
        mBaiduMap = mMapView.getMap();
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);

        // Each finger lift reverse-geocodes the new centre; the work is posted to the handler
        // rather than run inside the touch callback.
        mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                Log.d(TAG, "3===============onTouch motionEvent = " + motionEvent);
                if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    mHandler.sendEmptyMessage(MSG_START_REGEO_CODE);
                }
            }
        });
        // 初始化搜索模块，注册事件监听
        mSearch = GeoCoder.newInstance();
        // Results of reverseGeoCode calls arrive in onGetReverseGeoCodeResult below.
        mSearch.setOnGetGeoCodeResultListener(this);
    }

    @Override
    public void refreshUI() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration is paired with unregister in onPause, so location callbacks arrive only
        // while the screen is in the foreground; each resume also requests a fresh fix.
        UFLocationService.getInstance(getApplicationContext()).register(this);
        mHandler.sendEmptyMessage(MSG_REFRESH_LOCATION_INFO);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UFLocationService.getInstance(getApplicationContext()).unregister(this);
    }

    @Override
    protected void onDestroy() {
        // Releases the geocoder and the location layer before MapView.onDestroy and before the
        // superclass teardown.
        mSearch.destroy();
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_btn_back:
                this.finish();
                break;

            case R.id.btn_user_location:
                // 我的位置
                isFirstLocationCallback = true;
                mHandler.sendEmptyMessage(MSG_REFRESH_LOCATION_INFO);
                break;

            case R.id.lay_search_address:{
                Intent intent = new Intent(this, SearchAddressActivity.class);
                startActivityForResult(intent, REQUEST_FOR_GO_TO_SEARCH);
            }
                break;

            default:
                break;
        }
    }

    private Address mAddress = null;
    @Override
    public void onLocationChanged(Address location) {
        if(location != null && mMapView != null) {
            MsSdkLog.i("DINGZUZO","---");
            // Later callbacks are ignored until the flag is re-armed; the map is moved one second
            // after the accepted fix, through the handler.
            if(isFirstLocationCallback) {
                mAddress = location;
                mHandler.sendEmptyMessageDelayed(MSG_REFRESH_MAPVIEW, 1000);
                isFirstLocationCallback = false;
            }
        }
    }

    @Override
    public void onProgressShow() {

    }

    @Override
    public void onProgressHide() {

    }

    @Override
    public boolean isProgressShow() {
        return false;
    }

    @Override
    public void onLocationTimeout() {

    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // A null result or any error code shows a toast and leaves the label, the list and the
        // previous ufPoiInfo untouched.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
            return;
        }
        // A new UfPoiInfo holds the centre's city, province and district; onListItemClick later
        // adds name, address and coordinates to this same object.
        ufPoiInfo = new UfPoiInfo();
        ufPoiInfo.city = result.getAddressDetail().city;
        ufPoiInfo.province = result.getAddressDetail().province;
        ufPoiInfo.district = result.getAddressDetail().district;
        // Removes overlays from the map before the animation step runs.
        mBaiduMap.clear();
        mHandler.obtainMessage(MSG_START_ANIMATION, result).sendToTarget();
    }


    private void refreshMapview(Address location){
        // Accuracy comes from the fix's radius; direction is a fixed 100 on the clockwise 0-360
        // scale noted below.
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(location.getRadius())
                // 此处设置开发者获取到的方向信息，顺时针0-360
                .direction(100).latitude(location.getLat())
                .longitude(location.getLng()).build();
        mBaiduMap.setMyLocationData(locData);
        // 显示地图
        LatLng ll = new LatLng(location.getLat(),
                location.getLng());
        MapStatusUpdate u = MapStatusUpdateFactory
                .newLatLngZoom(ll, ContextTools.BAIDU_ZOOM);
        // Animates the camera to the fix at ContextTools.BAIDU_ZOOM. The reverse geocode is queued
        // one second later, so the centre is read after the animation has had a second to run.
        mBaiduMap.animateMapStatus(u);
        mHandler.sendEmptyMessageDelayed(MSG_START_REGEO_CODE, 1000);

    }

    /**
     * 逆地址解析显示动画
     */
    private void startAnimationAfterReGeo(ReverseGeoCodeResult result){
        mTvCenterPoiName.setText(result.getAddress());
        // The marker rises 30 dp and drops back, then the label widens from zero. The three 250 ms
        // steps play one after another and take 750 ms in total.
        ObjectAnimator animUp = ObjectAnimator.ofFloat(mImvMarker, "translationY", 0, -DensityUtils.dipTopx(this, 30f)).setDuration(250);
        ObjectAnimator animDown = ObjectAnimator.ofFloat(mImvMarker, "translationY", -DensityUtils.dipTopx(this, 30f), 0).setDuration(250);
        ObjectAnimator animWidth = ObjectAnimator.ofFloat(mTvCenterPoiName, "scaleX", 0f, 1f).setDuration(250);
        AnimatorSet animSet = new AnimatorSet();
        animSet.playSequentially(animUp, animDown, animWidth);
        animSet.start();
        //表格显示地址列表
        List<PoiInfo> list = result.getPoiList();
        // A null or empty POI list keeps the previous list and adapter on screen.
        if(list != null && list.size() > 0) {
            mListPoi = list;
            MsSdkLog.d(TAG, "===============startAnimationAfterReGeo mListPoi = "+ JSON.toJSONString(mListPoi));
            // A new adapter is built for each result, with this activity as the item click
            // listener.
            mPOIAdapter = new POIAdapter(this, mListPoi, this);
            listViewPoi.setAdapter(mPOIAdapter);
            mPOIAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 逆地址解析
     */
    private void startReGeo(){
        // Converts the view's centre pixel to a map coordinate with the current projection; for a
        // 1080x1600 view that pixel is (540, 800). It then requests the address of that
        // coordinate.
        mPtCenter = mBaiduMap.getProjection().fromScreenLocation(new Point(mMapView.getWidth()/2, mMapView.getHeight()/2));
        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(mPtCenter));
    }

    /**
     * Filled in two steps: the reverse geocode sets the region fields and onListItemClick sets the
     * place fields. The object is then serialized to JSON as the result.
     */
    private UfPoiInfo ufPoiInfo = new UfPoiInfo();
    /**
     * listview item 回调
     * @param position 列表项
     * @param object 列表项数据
     */
    @Override
    public void onListItemClick(int position, Object object) {
        // object is cast to PoiInfo; its name, address and coordinates complete ufPoiInfo.
        PoiInfo poiInfo = (PoiInfo) object;
        ufPoiInfo.name = poiInfo.name;
        ufPoiInfo.address = poiInfo.address;
        ufPoiInfo.lat = poiInfo.location.latitude;
        ufPoiInfo.lng = poiInfo.location.longitude;
        Intent intent = new Intent();
        intent.putExtra("intent_putExtra_key", JSON.toJSONString(ufPoiInfo));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if(requestCode == REQUEST_FOR_GO_TO_SEARCH) {
                // The search screen's JSON is passed on unchanged under the same key, so the
                // caller reads both result paths the same way.
                String json = data.getStringExtra("intent_putExtra_key");
                if(json != null) {
                    Intent intent = new Intent();
                    intent.putExtra("intent_putExtra_key", json);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
    }
}
