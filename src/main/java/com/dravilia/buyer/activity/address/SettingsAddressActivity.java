/*
 * Form for adding a new buyer address or editing an existing one. When the intent carries
 * isModifyAddress it changes the title, and a BuyerAddress given as JSON under
 * "intent_putExtra_key" fills the fields. The address row opens MapAddressActivity for a result,
 * and the UfPoiInfo JSON it returns sets region, coordinates and the address line in mAddress. On
 * "complete", validationData copies the fields into mAddress. saveAddress then looks up the city
 * id in the offline map for cityCode and calls the update or add API. Either callback reports
 * success, sets RESULT_OK and finishes.
 */
package com.dravilia.buyer.activity.address;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.dravilia.api.entity.ApiResponse;
import com.dravilia.buyer.R;
import com.dravilia.buyer.api.ApiClient;
import com.dravilia.buyer.api.ApiUICallback;
import com.dravilia.buyer.listener.UIBase;
import com.dravilia.buyer.model.BuyerAddress;
import com.dravilia.buyer.model.UfPoiInfo;
import com.dravilia.buyer.util.ContextTools;
import com.dravilia.buyer.util.Utils;
import com.dravilia.buyer.widget.ClearableEditText;
import com.dravilia.common.ui.activity.BaseActivity;
import com.dravilia.common.util.log.MsSdkLog;

import java.util.ArrayList;

/**
 * 添加和修改地址
 */
public class SettingsAddressActivity extends BaseActivity implements View.OnClickListener, UIBase.IActionbar,UIBase.IRefreshLayout{
	private static final String TAG = "SettingsAddressActivity";
	/**
	 * Request code for the map picker, matched in onActivityResult.
	 */
	private static final int REQUEST_FOR_ADDRESS = 1000;
	private TextView mTvConsignee = null;
	private ClearableEditText mClearablePhone = null;
	private TextView mtvAddress = null;
	private TextView mEtAddressDesc = null;
	/**
	 * Address being built; it starts empty so adding works without intent data, and in edit mode
	 * it is replaced by the parsed one.
	 */
	private BuyerAddress mAddress = new BuyerAddress();
	
	/**
	 * Chooses between the update API and the add API in saveAddress.
	 */
	private boolean isModifyAddress = false;
	private String consignee =null;
	private String phoneNumber = null;
	private String address = null;
	private String addressDesc = null;
	/**
	 * Used only to turn a city name into a city id.
	 */
	private MKOfflineMap mOfflineMap = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_address);
		
		initUI();
		initOfflineMap();
		
		Intent data = getIntent();
		if (data != null) {
			isModifyAddress = getIntent().getBooleanExtra("isModifyAddress", false);
			if (isModifyAddress) {
				((TextView) findViewById(R.id.actionbar_tv_title)).setText("修改送餐地址");
			}
			String value = data.getStringExtra("intent_putExtra_key");

			if (value != null) {
				mAddress = JSON.parseObject(value, BuyerAddress.class);
				if (mAddress != null) {
					// A null parse result falls back to a fresh address, so later field copies
					// always have a target.
					setData();
				} else {
					mAddress = new BuyerAddress();
				}
			}
			
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_btn_back:
			finish();
			break;
		case R.id.actionbar_right_text_btn:
			// Saves only when every check passes; a failing check shows a warning and the screen
			// stays open.
			if (validationData()) {
				saveAddress();
			}
			
			break;
			
		case R.id.lay_address:

            Intent intent = new Intent(this, MapAddressActivity.class);
			startActivityForResult(intent, REQUEST_FOR_ADDRESS);
			break;
		}
	}
	
	/**
	 * 初始化标题
	 */
	@Override
	public void initActionbar() {
		findViewById(R.id.actionbar_btn_back).setOnClickListener(this);
		findViewById(R.id.actionbar_right_text_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.actionbar_tv_title))
				.setText(R.string.title_delivery_address);
		((TextView) findViewById(R.id.actionbar_right_text_btn))
				.setText(R.string.complete);
	}



	/**
	 * 初始化界面
	 */
	@Override
	public void initUI() {
		initActionbar();
		mTvConsignee = findViewById(R.id.et_consignee);
		
		mClearablePhone = findViewById(R.id.clearable_phone);
		findViewById(R.id.lay_address).setOnClickListener(this);
		mtvAddress = findViewById(R.id.et_address);
		mEtAddressDesc = findViewById(R.id.et_address_desc);
		
		mClearablePhone.chooseInputType_CallNumber();
	}

	@Override
	public void refreshUI() {
	
	}
	
	/**
	 * Fills the four visible fields; coordinates and region are held only in mAddress.
	 */
	void setData() {
		if (mAddress != null) {
			mTvConsignee.setText(mAddress.getContactName());
			mClearablePhone.setText(mAddress.getContactPhone());
			mtvAddress.setText(mAddress.getAddress());
			mEtAddressDesc.setText(mAddress.getAddress2());
		}
	}


	/**
	 * Checks the name, phone, address and detail in that order and stops at the first failure with
	 * one warning. Each field that passes is written into mAddress before the next check, so an
	 * invalid phone still leaves contactName updated.
	 */
	boolean validationData(){
		boolean checkData = false;

		consignee = mTvConsignee.getText().toString();
		phoneNumber = mClearablePhone.getText().toString();
		address = mtvAddress.getText().toString();
		addressDesc = mEtAddressDesc.getText().toString();

		if (TextUtils.isEmpty(consignee)) {
			showWarningMessage("请输入收货人姓名");
		} else {
			mAddress.contactName = consignee;
			if (!Utils.isMobileNO(phoneNumber)) {
				showWarningMessage(getString(R.string.write_right_phonenumber));
			} else {
				mAddress.contactPhone = phoneNumber;
				if (TextUtils.isEmpty(address)) {
					showWarningMessage("请选择写字楼、街道");
				} else {
					mAddress.address = address;
					if (TextUtils.isEmpty(addressDesc)) {
						showWarningMessage("请输入详细信息");
					} else {
						mAddress.address2 = addressDesc;
						checkData = true;
					}
				}
			}
		}
		return checkData;
	}

	private void saveAddress() {
		ContextTools.hideInput(this);
		// If no record matches the city name, or the offline map is missing, cityCode keeps its
		// previous value.
		ArrayList<MKOLSearchRecord> searchRecords = searchCityByCityName(mAddress.city);
		if(searchRecords == null || searchRecords.size() == 0){

		}else{
			// Uses the id of the first match, converted to a string.
			mAddress.cityCode = "" + searchRecords.get(0).cityID;
		}
		if (isModifyAddress) {
			ApiClient.updateBuyerAddress(this, mAddress, new ModifyAddressCallback(this));
		} else {
			ApiClient.addAddress(this, mAddress, new AddAddressCallback(this));
		}
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that are cancelled or belong to another request are ignored.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_FOR_ADDRESS) {
			String jsonStr = data.getStringExtra("intent_putExtra_key");
			if (jsonStr != null) {
				UfPoiInfo ufPoiInfo = JSON.parseObject(jsonStr, UfPoiInfo.class);
				if (ufPoiInfo != null) {
					mAddress.province = ufPoiInfo.province;
					mAddress.city = ufPoiInfo.city;
					mAddress.district = ufPoiInfo.district;
					mAddress.lat = ufPoiInfo.lat;
					mAddress.lng = ufPoiInfo.lng;
					// The POI name becomes the address line; the detail field is left as entered.
					mAddress.address = ufPoiInfo.name;
					mtvAddress.setText(mAddress.address);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		mOfflineMap.destroy();
		super.onDestroy();
	}

	private void initOfflineMap() {
		mOfflineMap = new MKOfflineMap();
		// The listener only logs the download-update and new-offline state types; any other type
		// is ignored.
		mOfflineMap.init(new MKOfflineMapListener() {
			@Override
			public void onGetOfflineMapState(int type, int state) {
				switch (type) {
					case MKOfflineMap.TYPE_DOWNLOAD_UPDATE: {

						Log.e(TAG, "TYPE_DOWNLOAD_UPDATE");
						break;
					}
					case MKOfflineMap.TYPE_NEW_OFFLINE:

						Log.e(TAG, "TYPE_NEW_OFFLINE");

						break;
				}
			}

		});
	}

	/**
	 * Returns null when the offline map is not initialised; saveAddress handles both null and an
	 * empty list.
	 */
	private ArrayList<MKOLSearchRecord> searchCityByCityName(String cityName) {

		ArrayList<MKOLSearchRecord> records = null;
		if (mOfflineMap != null) {
			records = mOfflineMap.searchCity(cityName);
		}
		return records;
	}


	public class AddAddressCallback extends ApiUICallback {
		public AddAddressCallback(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(ApiResponse response, Object reqContext, Object outDo) {
			super.onSuccess(response, reqContext, outDo);
			// Acts only when ContextTools.isActivityFinish reports false for the callback's
			// context.
			if (!ContextTools.isActivityFinish(mContext)) {
				MsSdkLog.d(TAG, "=============event_add_address_suc");
				try {
					SettingsAddressActivity.this.showSuccessMessage("添加地址成功");

					Intent intent = new Intent();
					// RESULT_OK with an empty intent tells the caller the save succeeded but
					// carries no address data.
					SettingsAddressActivity.this.setResult(Activity.RESULT_OK, intent);
					SettingsAddressActivity.this.finish();

				} catch (Exception e) {
					// Exceptions from showing the message or finishing are logged and not
					// rethrown.
					MsSdkLog.d(TAG, e.toString());
				}
			}
		}
	}

	/**
	 * Same flow as AddAddressCallback, used after updateBuyerAddress, with its own success
	 * message.
	 */
	public class ModifyAddressCallback extends ApiUICallback {
		public ModifyAddressCallback(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(ApiResponse response, Object reqContext, Object outDo) {
			super.onSuccess(response, reqContext, outDo);
			if (!ContextTools.isActivityFinish(mContext)) {
				try {
					SettingsAddressActivity.this.showSuccessMessage("修改收货地址成功");

					Intent intent = new Intent();
					SettingsAddressActivity.this.setResult(Activity.RESULT_OK, intent);
					SettingsAddressActivity.this.finish();

				} catch (Exception e) {
					MsSdkLog.d(TAG, e.toString());
				}
			}
		}
	}

}
