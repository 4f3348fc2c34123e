/*
 * Lets the user pick a delivery point and hands it back to the calling screen. On resume it
 * registers with the location service and asks for the current position. Each location fix
 * triggers a reverse geocode, and the first POI of that result becomes the header row. Pressing
 * search in the input box runs a keyword search near the last fix, starting again from page 0, and
 * fills the list that backs the adapter. Tapping the header or a result returns that point as
 * fastjson text in the activity result and finishes. Location registration is paired between
 * onResume and onPause, and both search clients are destroyed in onDestroy.
 */
package com.dravilia.buyer.activity.address;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.dravilia.buyer.R;
import com.dravilia.buyer.adapter.SearchAddressPOIAdapter;
import com.dravilia.buyer.listener.ILocation;
import com.dravilia.buyer.model.Address;
import com.dravilia.buyer.model.UfPoiInfo;
import com.dravilia.buyer.service.UFLocationService;
import com.dravilia.buyer.util.ContextTools;
import com.dravilia.common.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址查询界面
 */
public class SearchAddressActivity extends BaseActivity implements View.OnClickListener,ILocation.ILocalManagerListener, OnGetGeoCoderResultListener{
	/** 页数*/
	private int pageNum = 0;
	/**总共页数所有*/
	private int totalPage = 0;
	/**
	 * Empty-state view: noResults shows it and hasResults hides it, always the opposite of the
	 * list view.
	 */
	private LinearLayout linearLayout;
	/**列表适配器*/
	private SearchAddressPOIAdapter searchAddressPOIAdapter = null;
	/**POI检索*/
	private PoiSearch poiSearch = null;
	/**城市名称*/
	private String city = null;
	/**
	 * POIs shown in the list; the item click handler reads this list by position, so it must stay
	 * in step with what the adapter shows.
	 */
	private List<PoiInfo> list = new ArrayList<PoiInfo>();
	/**
	 * Last non-null location fix; null until the first fix arrives, and it supplies the
	 * nearby-search centre plus city, province and district for a chosen point.
	 */
	private Address mAddress = null;
	/**地理编码*/
	GeoCoder mSearch = null;
	/**
	 * Built only after a reverse geocode succeeds with at least one POI; until then a header tap
	 * does nothing.
	 */
	private UfPoiInfo currentUfPoiInfo = null;
	/**
	 * A single instance reused for every list tap, so each tap overwrites the fields of the
	 * previous one.
	 */
	private UfPoiInfo selUfPoiInfo = new UfPoiInfo();

	private ListView listview;
	private EditText editText;
	private TextView tvCurrentPoi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_address);
		
		initUI();
		
		// Both result listeners are set here, before any search can start from onLocationChanged
		// or the editor action.
		poiSearch = PoiSearch.newInstance();
		poiSearch.setOnGetPoiSearchResultListener(poiSearchListener);
		
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering here and unregistering in onPause means location callbacks only arrive while
		// the screen is in the foreground.
		UFLocationService.getInstance(null).register(this);

		//获取定位信息
		UFLocationService.getInstance(null).getCurrentLocal(this, true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UFLocationService.getInstance(null).unregister(this);
	}
	
	@Override
	protected void onDestroy() {
		mSearch.destroy();
		poiSearch.destroy();
		super.onDestroy();
	}

	@Override
	public void onLocationChanged(Address address) {
		// A null fix is ignored, so the previous address and header stay as they were.
		if (address != null) {
			mAddress = address;
			city = address.getCity();
			// Every fix starts a new reverse geocode, so the header row follows the latest
			// position.
			returnLocation(new LatLng(mAddress.getLat(), mAddress.getLng()));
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

	private void initUI() {
		findViewById(R.id.actionbar_right_text_btn).setOnClickListener(this);
		
		linearLayout = findViewById(R.id.ll_asa_linearL);
		listview = findViewById(R.id.ui_lv);

		editText = findViewById(R.id.actionbar_et_input);
		editText.setOnEditorActionListener(editorActionListener);
		
		findViewById(R.id.btn_back).setOnClickListener(this);

		ViewGroup headerView = (ViewGroup)LayoutInflater.from(SearchAddressActivity.this).inflate(R.layout.item_search_address_current_poi, null);
		tvCurrentPoi = headerView.findViewById(R.id.tv_poi_current);
		headerView.findViewById(R.id.ll_item_search_address_current_poi).setOnClickListener(this);

		listview.setDivider(null);
		// The header takes list position 0, so item positions are one higher than indexes into
		// list.
		listview.addHeaderView(headerView);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Tapping the first result gives position 1, which maps to list.get(0).
				PoiInfo poiInfo = list.get(position - 1);
				selUfPoiInfo.name = poiInfo.name;
				selUfPoiInfo.address = poiInfo.address;
				selUfPoiInfo.lat = poiInfo.location.latitude;
				selUfPoiInfo.lng = poiInfo.location.longitude;

				// Without a fix, city, province and district keep whatever the reused instance
				// already held.
				if (mAddress != null) {
					selUfPoiInfo.city = mAddress.city;
					selUfPoiInfo.province = mAddress.province;
					selUfPoiInfo.district = mAddress.district;
				}
				deliverData(selUfPoiInfo);
			}
		});

		searchAddressPOIAdapter = new SearchAddressPOIAdapter(this,list);
		listview.setAdapter(searchAddressPOIAdapter);
	}

	/**
	 * 城市内搜索
	 */
	private void citySearch(int page) {
		// Searches the whole city from the last fix for the typed keyword, 50 results per page.
		PoiCitySearchOption citySearchOption = new PoiCitySearchOption();
		citySearchOption.city(city);
		citySearchOption.keyword(editText.getText().toString());
		citySearchOption.pageCapacity(50);
		citySearchOption.pageNum(page);
		poiSearch.searchInCity(citySearchOption);
	}

	/**
	 * 当前位置内搜索 
	 * @param page  
	 */
	private void nearbySearch(int page) {
		PoiNearbySearchOption nearbySearchOption = new PoiNearbySearchOption();
		// Without a fix, no centre is set on the option.
		if (mAddress != null) {
			nearbySearchOption.location(new LatLng(mAddress.getLat(), mAddress.getLng()));
		}
		nearbySearchOption.keyword(editText.getText().toString());
		// The search is limited to a radius of 1000 around the fix.
		nearbySearchOption.radius(1000);
		nearbySearchOption.pageNum(page);
		// 按照半径搜索
		poiSearch.searchNearby(nearbySearchOption);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both buttons finish without calling setResult, so the caller receives RESULT_CANCELED.
		case R.id.actionbar_right_text_btn:
		case R.id.btn_back:
			finish();
			break;
		case R.id.ll_item_search_address_current_poi:
			if (currentUfPoiInfo != null) {
				deliverData(currentUfPoiInfo);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 监听poi搜素结果
	 */
	OnGetPoiSearchResultListener poiSearchListener =new OnGetPoiSearchResultListener() {

		@Override
		public void onGetPoiResult(PoiResult poiResult) {
			// A null result or RESULT_NOT_FOUND shows the empty state; among other results only
			// NO_ERROR shows the list.
			if (null != poiResult && poiResult.error != SearchResult.ERRORNO.RESULT_NOT_FOUND) {
				if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
					hasResults();
					totalPage = poiResult.getTotalPageNum();
					// Page 0 replaces the list contents, and any later page is appended.
					if(pageNum == 0){
						list.clear();
					}
					list.addAll(poiResult.getAllPoi());
					searchAddressPOIAdapter.notifyDataSetChanged();
					
				} else {
					noResults();
				}

			} else {
				noResults();
			}
		}

		@Override
		public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
			// Detail results are not used; any detail callback switches to the empty state.
			noResults();
		}
	};

	/**
	 * 根据坐标反向解析地址获取poi列表
	 * 
	 * @param ll
	 */
	private void returnLocation(LatLng ll) {
		// The answer arrives asynchronously in onGetReverseGeoCodeResult.
		mSearch.reverseGeoCode(new ReverseGeoCodeOption()
				.location(ll));
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

		// On failure, or when no POIs come back, the header row keeps its previous text and point.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
		} else {
			List<PoiInfo> list = result.getPoiList();
			if (list == null || list.size() == 0) {
			} else {
				currentUfPoiInfo = new UfPoiInfo();
				// mAddress is set here because returnLocation is only called from
				// onLocationChanged after mAddress has been assigned.
				currentUfPoiInfo.city = mAddress.city;
				currentUfPoiInfo.province = mAddress.province;
				currentUfPoiInfo.district = mAddress.district;
				currentUfPoiInfo.name = list.get(0).name;
				currentUfPoiInfo.address = list.get(0).address;
				currentUfPoiInfo.lat = list.get(0).location.latitude;
				currentUfPoiInfo.lng = list.get(0).location.longitude;
				tvCurrentPoi.setText(currentUfPoiInfo.name);
			}
		}
	}

	/**
	 * Serializes the point under "intent_putExtra_key", sets RESULT_OK and closes the screen.
	 */
	void deliverData(UfPoiInfo ufPoiInfo){

		Intent intent = new Intent();
		intent.putExtra("intent_putExtra_key", JSON.toJSONString(ufPoiInfo));
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Each new search starts again from page 0.
			if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId== EditorInfo.IME_ACTION_SEARCH) {
				ContextTools.hideInput(SearchAddressActivity.this);
				pageNum = 0;
				nearbySearch(pageNum);
			}
			return true;
		}
	};
	
	public void noResults() {
		listview.setVisibility(View.GONE);
		linearLayout.setVisibility(View.VISIBLE);
	}

	public void hasResults() {
		listview.setVisibility(View.VISIBLE);
		linearLayout.setVisibility(View.GONE);
	}
}
