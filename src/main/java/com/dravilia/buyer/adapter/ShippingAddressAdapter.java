/*
 * Lists the buyer's shipping addresses with contact name, phone, joined address text and a
 * default-or-not icon, and lets a new default be chosen through the server. setDefaultAddress
 * stores the chosen position in clickPosition and sends that address's id. On success the callback
 * sets addressChanged, shows a toast and calls updateAdapter, which moves the default flag to that
 * position and redraws. clickPosition links the request to its reply, and isAddressChanged lets
 * callers learn whether a default was changed.
 */
package com.dravilia.buyer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravilia.api.entity.ApiResponse;
import com.dravilia.buyer.R;
import com.dravilia.buyer.api.ApiClient;
import com.dravilia.buyer.api.ApiUICallback;
import com.dravilia.buyer.model.BuyerAddress;
import com.dravilia.buyer.util.ContextTools;
import com.dravilia.common.util.log.MsSdkLog;

import java.util.List;

public class ShippingAddressAdapter extends BaseAdapter{
	private static final String TAG = "ShippingAddressAdapter";
	private Context mContext;
	private List<BuyerAddress> buyerAddressList = null;
	/**
	 * Position awaiting server confirmation. It is null when no request is pending and after
	 * updateAdapter has applied it.
	 */
	private Integer clickPosition = null;
	private boolean addressChanged = false;

	public ShippingAddressAdapter(Context context, List<BuyerAddress> buyerAddressList){
		mContext = context;
		this.buyerAddressList = buyerAddressList;
	}
	
	/**
	 * 数据更新
	 */
	private void updateAdapter() {

		// Skips when no request is pending or the list is now shorter than the stored position.
		// For 3 addresses and clickPosition 1, the flags become false, true, false.
		if (buyerAddressList != null && clickPosition != null
				&& clickPosition < buyerAddressList.size()) {
			for (int i = 0; i < buyerAddressList.size(); i++) {
				if (i == clickPosition) {
					buyerAddressList.get(i).isDefault = true;
				} else {
					buyerAddressList.get(i).isDefault = false;
				}
			}
			notifyDataSetChanged();
			// Cleared after use, so a further call without a new setDefaultAddress does nothing.
			clickPosition = null;
		}
	}
	
    @Override
    public int getCount() {
        return buyerAddressList.size();
    }

    @Override
    public Object getItem(int i) {
        return buyerAddressList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        BuyerAddress buyerAddress = buyerAddressList.get(position);
        ViewHolder viewHolder;
        if(view==null){
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.adapter_shipping_address_item, null);
            viewHolder.name = view.findViewById(R.id.tv_name);
            viewHolder.phone = view.findViewById(R.id.tv_phone);
            viewHolder.address = view.findViewById(R.id.tv_address);
            viewHolder.imageView = view.findViewById(R.id.iv_default);
            view.setTag(viewHolder);

        }else{
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.imageView.setTag(position);
        viewHolder.name.setText(buyerAddress.contactName);
        viewHolder.phone.setText(buyerAddress.contactPhone);
        // Joined with no separator; if any getter returns null, the text "null" appears in its
        // place.
        viewHolder.address.setText(buyerAddress.getCity() +  buyerAddress.getAddress() + buyerAddress.getAddress2());
        if (buyerAddress.isDefault) {
			viewHolder.imageView
					.setBackgroundResource(R.drawable.icon_address_default);
		} else {
			viewHolder.imageView
					.setBackgroundResource(R.drawable.icon_address_undefault);
		}
        return view;
    }

	static final class ViewHolder{
        TextView name;
        TextView phone;
        TextView address;
        ImageView imageView;
    }

/**
* 设置为默认地址
* @param position
*/
	void setDefaultAddress(Integer position) {
		// Set before the request so the success callback knows which row to mark. An out-of-range
		// position makes get throw before any request is sent.
		clickPosition = position;
		ApiClient.setDefaultAddress(mContext,
				buyerAddressList.get(position).addressId,
				new SetDefaultAddressCallback(mContext));
	}

	public class SetDefaultAddressCallback extends ApiUICallback {

	public SetDefaultAddressCallback(Context context) {
	super(context);
	}

	@Override
	public void onSuccess(ApiResponse response, Object reqContext,
	Object outDo) {
	super.onSuccess(response, reqContext, outDo);
	// If the activity has finished, nothing is updated and clickPosition stays set.
	if (!ContextTools.isActivityFinish(mContext)) {
	try {
	addressChanged = true;
	ContextTools.showToastMessage(mContext, Toast.LENGTH_SHORT,
	"设置默认地址成功");
	updateAdapter();
	}catch (Exception e){
			MsSdkLog.d(TAG, e.toString());
		}

	}
	}
	}

	public boolean isAddressChanged() {
		return addressChanged;
	}

}
