/*
 * Displays one of two states: an address line with a tip and a "more" icon, or a no-address prompt
 * with an add icon. setAddress chooses the state from whether the address is null.
 */
package com.dravilia.buyer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravilia.buyer.R;
import com.dravilia.buyer.model.Address;

public class CustomMainAddAddressView extends LinearLayout {
    private Context mContext = null;
    private TextView tvPoiName, tvAddressTip, tvNoneAddress;

    public CustomMainAddAddressView(Context context) {
        this(context, null);
    }

    public CustomMainAddAddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        // The layout must be inflated before the three lookups below.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_main_add_address, this, true);

        tvPoiName = findViewById(R.id.tv_poi_name);
        tvAddressTip = findViewById(R.id.tv_tip);
        tvNoneAddress = findViewById(R.id.tv_none_address);
    }


    /**
     * Hidden views are set INVISIBLE, not GONE, so they keep their space and the layout does not
     * shift between the two states.
     */
    public void setAddress(Address address) {
        if (address != null) {
            tvPoiName.setVisibility(VISIBLE);
            // District, address and address2 are joined with no separator.
            tvPoiName.setText(address.getDistrict() + address.getAddress() + address.getAddress2());
            tvAddressTip.setVisibility(VISIBLE);

            tvNoneAddress.setVisibility(INVISIBLE);
            findViewById(R.id.imv_add_address).setVisibility(INVISIBLE);
            findViewById(R.id.imv_add_address_more).setVisibility(VISIBLE);
        } else {
            tvPoiName.setVisibility(INVISIBLE);
            tvAddressTip.setVisibility(INVISIBLE);

            tvNoneAddress.setVisibility(VISIBLE);
            findViewById(R.id.imv_add_address).setVisibility(VISIBLE);
            findViewById(R.id.imv_add_address_more).setVisibility(INVISIBLE);
        }
    }
}
