/*
 * Shows the buyer's shipping addresses in a list under a header row with an add button, and lets
 * the user make an entry the default, edit or delete it, or add a new one. The list is fetched for
 * the logged-in uid through ApiClient and refilled by BuyerAddressCallback. Delete and edit
 * trigger a reload, while setting a default or returning from the add screen ends the activity
 * with RESULT_OK. The default address passed in at start is kept and compared with the list's
 * default in finish, so the caller also gets RESULT_OK when that default changed during the visit.
 */
package com.dravilia.buyer.activity.address;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dravilia.api.entity.ApiResponse;
import com.dravilia.buyer.R;
import com.dravilia.buyer.adapter.ShippingAddressAdapter;
import com.dravilia.buyer.api.ApiClient;
import com.dravilia.buyer.api.ApiUICallback;
import com.dravilia.buyer.model.BuyerAddress;
import com.dravilia.buyer.service.AccountService;
import com.dravilia.buyer.util.ContextTools;
import com.dravilia.common.ui.activity.BaseActivity;
import com.dravilia.common.util.log.MsSdkLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址管理
 */
public class AddressManageActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "AddressManageActivity";
    private ListView listView;//地址列表
    private ShippingAddressAdapter shippingAddressAdapter = null;//地址列表Adpter
    private List<BuyerAddress> buyerAddressList = new ArrayList<BuyerAddress>();//地址列表数据
    /**
     * Data index of the row last clicked or long-clicked. List positions count the header row as
     * 0, so the first address is position 1 and index 0. The dialog actions read it later, so it
     * must be set before showAlertDialog.
     */
    private int selPosition;//当前列表操作的索引位置
    private boolean hasAddChanged = false;
    /**
     * Snapshot of the default address as it was when the screen opened, parsed from the intent
     * extra; stays null when no extra was sent. isDefaultAddrModify compares it with the list's
     * current default.
     */
    private BuyerAddress defaultBuyerAddress = null;

    /**
     * Request codes that tell onActivityResult whether SettingsAddressActivity returned from
     * adding (1000) or editing (1001) an address.
     */
    public static final int REQUEST_FOR_ADDRESS = 1000;
    public static final int REQUEST_FOR_ADDRESS_EDIT = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_manage);
        Intent data = getIntent();
        if (data != null) {
            // The same extra key carries BuyerAddress JSON both ways: it is received here and sent
            // to SettingsAddressActivity in updataAddress.
            String json = data.getStringExtra("intent_putExtra_key");
            if (json != null) {
                defaultBuyerAddress = JSON.parseObject(json, BuyerAddress.class);
            }
        }
        initUI();
        // The fetch starts after initUI, so the adapter already exists when BuyerAddressCallback
        // calls notifyDataSetChanged.
        loadAddressList();
    }


    private void initUI() {
        findViewById(R.id.actionbar_right_text_btn).setOnClickListener(this);
        findViewById(R.id.actionbar_btn_back).setOnClickListener(this);

        ((TextView) findViewById(R.id.actionbar_tv_title)).setText("地址管理");
        TextView btnRight = findViewById(R.id.actionbar_right_text_btn);
        btnRight.setText("设置");
        btnRight.setVisibility(View.GONE);

        final ViewGroup headerView = (ViewGroup) LayoutInflater.from(
                AddressManageActivity.this).inflate(
                R.layout.header_shipping_address_item, null);
        headerView.findViewById(R.id.lay_add_address).setOnClickListener(this);
        this.listView = findViewById(R.id.ui_lv_asa_listview);
        this.listView.setDivider(null);
        // The header is added before setAdapter, which older platform versions require, and it
        // shifts every address row down by one position.
        this.listView.addHeaderView(headerView);

        shippingAddressAdapter = new ShippingAddressAdapter(
                AddressManageActivity.this, buyerAddressList);
        this.listView.setAdapter(shippingAddressAdapter);

        this.listView
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                                                   View view, int position, long id) {
                        // Subtract one for the header row: position 3 maps to buyerAddressList
                        // index 2.
                        selPosition = position - 1;
                        showAlertDialog();
                        return true;
                    }
                });

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                selPosition = position - 1;
                // Tapping the address that is already default just closes the screen; finish still
                // reports RESULT_OK if the default differs from the one passed in, for example
                // after an edit.
                if (buyerAddressList.get(selPosition).isDefault) {
                    //本来就是默认地址不用修改信息
                    finish();
                    return;
                }
                // Otherwise the server is asked to make this address the default;
                // SetDefaultAddressCallback closes the screen on success, so the list is not
                // reloaded.
                setDefaultAddress(selPosition);
            }
        });
    }

    void loadAddressList() {
        // Results arrive in BuyerAddressCallback, which replaces the list contents.
        AccountService accountService = AccountService.getAccountService(null);
        ApiClient.getBuyerAddressList(this, accountService.getLoginUid(), new BuyerAddressCallback(this));
    }


    void setDefaultAddress(final Integer pos) {
        // pos is a list index that has already been corrected for the header row.
        ApiClient.setDefaultAddress(this, this.buyerAddressList.get(pos).addressId, new SetDefaultAddressCallback(mContext));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_btn_back://返回
                this.finish();
                break;

            case R.id.lay_add_address:
                // 添加新地址
                Intent intent = new Intent(this, SettingsAddressActivity.class);
                // A RESULT_OK from the add screen closes this one too; see onActivityResult.
                startActivityForResult(intent, REQUEST_FOR_ADDRESS);
                break;

            default:
                break;
        }
    }

    /**
     * 显示alertDialog
     */
    public void showAlertDialog() {
        // Item order matters: index 0 edits and index 1 deletes, matching the switch below.
        String[] strAlert = {"修改", "删除"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle("请选择操作");
        builder.setItems(strAlert, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int pos) {
                dialog.dismiss();
                switch (pos) {
                    case 0:
                        updataAddress();//修改地址
                        break;
                    case 1:
                        deleteAddress();//删除地址
                        break;
                    default:
                        break;
                }
            }
        });
        builder.create().show();

    }

    /**
     * 删除地址
     */
    void deleteAddress(){
        // Uses the selPosition set by the long click. On success the callback shows a message and
        // reloads the whole list instead of removing the row locally.
        ApiClient.deleteAddress(this, this.buyerAddressList.get(selPosition).addressId, new DeleteAddressCallback(this));
    }

    /**
     * 修改地址
     */
    void updataAddress(){
        Intent intent = new Intent(this, SettingsAddressActivity.class);
        intent.putExtra("isModifyAddress", true);
        // Sends the selected address as JSON with isModifyAddress set to true; the reply comes
        // back under REQUEST_FOR_ADDRESS_EDIT.
        intent.putExtra("intent_putExtra_key", JSON.toJSONString(buyerAddressList.get(selPosition)));
        startActivityForResult(intent, REQUEST_FOR_ADDRESS_EDIT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, from either request, are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_FOR_ADDRESS_EDIT) {//收货地址信息已经更新，重新读取列表
                hasAddChanged = true;
                // After an edit the list is fetched again, so isDefaultAddrModify sees the updated
                // fields of the default address when finish runs.
                loadAddressList();
            }
            if(requestCode == REQUEST_FOR_ADDRESS){
                // 返回修改默认地址结果,直接退出
                this.setResult(RESULT_OK, new Intent());
                finish();
            }
        }
    }

    public class DeleteAddressCallback extends ApiUICallback {
        public DeleteAddressCallback(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(ApiResponse response, Object reqContext, Object outDo) {
            super.onSuccess(response, reqContext, outDo);
            // UI work is skipped when ContextTools reports the activity as finishing; exceptions
            // from the message or the reload are only logged.
            if (!ContextTools.isActivityFinish(mContext)) {
                try {
                    AddressManageActivity.this.showSuccessMessage("删除地址成功");
                    AddressManageActivity.this.loadAddressList();
                }catch (Exception e) {
                    MsSdkLog.d(TAG, e.toString());
                }
            }
        }

    }

    public class BuyerAddressCallback extends ApiUICallback {
        public BuyerAddressCallback(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(ApiResponse response, Object reqContext, Object outDo) {
            super.onSuccess(response, reqContext, outDo);
            if (!ContextTools.isActivityFinish(mContext)) {
                List<BuyerAddress> list = null;
                try {
                    // A null outDo leaves the current list untouched. An outDo that is not a list
                    // throws ClassCastException, which is logged and also leaves the list
                    // unchanged.
                    if (null != outDo)
                        list = (List<BuyerAddress>) outDo;
                    if (null != list) {
                        // clear followed by addAll keeps the list instance that the adapter was
                        // given.
                        buyerAddressList.clear();
                        buyerAddressList.addAll(list);
                        if (shippingAddressAdapter != null)
                            shippingAddressAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    MsSdkLog.d(TAG, e.toString());
                }
            }
        }
    }

    public class SetDefaultAddressCallback extends ApiUICallback {
        public SetDefaultAddressCallback(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(ApiResponse response, Object reqContext, Object outDo) {
            super.onSuccess(response, reqContext, outDo);
            if (!ContextTools.isActivityFinish(mContext)) {
                try {
                    // RESULT_OK is set here explicitly because the list was not reloaded. The
                    // check in finish would still see the old default and would not set it.
                    AddressManageActivity.this.setResult(RESULT_OK, new Intent());
                    AddressManageActivity.this.finish();
                } catch (Exception e) {
                    MsSdkLog.d(TAG, e.toString());
                }
            }
        }
    }

    //当前列表中的默认地址
    private BuyerAddress getDefaultAddress(){
        // Returns the first entry flagged isDefault, or null when the list is empty or no entry is
        // flagged.
        if(buyerAddressList == null || buyerAddressList.size() == 0){
            return null;
        }
        for(int i = 0; i < buyerAddressList.size(); i++){
            if(buyerAddressList.get(i).isDefault) {
                return buyerAddressList.get(i);
            }
        }
        return null;
    }

    //默认地址是否修改
    public boolean isDefaultAddrModify(){
        // Returns false when both addresses are null and true when only one exists. When both
        // exist, it returns true if addressId, cityCode, district, address or address2 differ; for
        // example, the same addressId with district edited from A to B gives true. The string
        // fields use TextUtils.equals, which treats two nulls as equal, while addressId uses
        // equals on the snapshot.
        boolean isModify = false;
        BuyerAddress nowDefaultAddr = getDefaultAddress();
        if(defaultBuyerAddress == null) {
            if(nowDefaultAddr != null){
                return true;
            }
        }else {
            if(nowDefaultAddr == null){
                return true;
            }else {
                boolean sameId = defaultBuyerAddress.addressId.equals(nowDefaultAddr.addressId);
                boolean sameCityCode = TextUtils.equals(defaultBuyerAddress.cityCode, nowDefaultAddr.cityCode);
                boolean sameDistrict = TextUtils.equals(defaultBuyerAddress.district, nowDefaultAddr.district);
                boolean sameAddress = TextUtils.equals(defaultBuyerAddress.address, nowDefaultAddr.address);
                boolean sameAddress2 = TextUtils.equals(defaultBuyerAddress.address2, nowDefaultAddr.address2);
                if(!(sameId && sameCityCode && sameDistrict && sameAddress && sameAddress2)) {
                    return true;
                }
            }
        }
        return isModify;
    }

    @Override
    public void finish() {
        // The action bar back button, item taps and the callbacks all exit through here. RESULT_OK
        // is added when the default changed; otherwise any result set earlier is left as it is.
        if(isDefaultAddrModify()) {
            setResult(RESULT_OK, new Intent());
        }
        super.finish();
    }
}
