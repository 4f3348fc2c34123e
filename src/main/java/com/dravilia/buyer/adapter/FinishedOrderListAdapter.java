/*
 * Renders completed orders as rows showing name, completion time, amount and status text. getView
 * reuses rows through ViewHolder and reads the list passed to the constructor directly, so the
 * activity's changes appear after notifyDataSetChanged. Divider and top views depend on position:
 * the top view shows only on the first row, and the last row uses a different bottom line.
 */
package com.dravilia.buyer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravilia.buyer.R;
import com.dravilia.buyer.model.Money;
import com.dravilia.buyer.model.SettingsModel.FinishedOrder;

import java.util.List;

/**
 * 已完成商品订单列表Adapter
 */
public class FinishedOrderListAdapter extends BaseAdapter {

	private Context mContext;
	private List<FinishedOrder> list = null;

	public FinishedOrderListAdapter(Context context, List<FinishedOrder> lists) {
		this.mContext = context;
		this.list = lists;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		ViewHolder holder;
		FinishedOrder item = list.get(position);
		if(view == null){
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.adapter_item_finished_order, null);
			holder.title = view.findViewById(R.id.ui_tv_aict_title);
			holder.time = view.findViewById(R.id.ui_tv_aict_time);
			holder.amount = view.findViewById(R.id.ui_tv_aict_amount);
			holder.status = view.findViewById(R.id.ui_tv_aict_status);
            holder.line1 = view.findViewById(R.id.line1);
            holder.line2 = view.findViewById(R.id.line2);
            holder.top = view.findViewById(R.id.ui_v_aico_top);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
            // Status text goes back to gray on reuse; it turns blue below only when the order has
            // a status.
            holder.status.setTextColor(mContext.getResources().getColor(R.color.uf_gray));
		}

        holder.title.setText(item.comboName);
		holder.time.setText(item.completeTime);
		// The amount is wrapped in Money, and its toString gives the text shown.
		holder.amount.setText(new Money(item.amount).toString());
		if(item.status != null){
			holder.status.setText(item.status);
            holder.status.setTextColor(mContext.getResources().getColor(R.color.uf_blue));
		}else{
            holder.status.setText("");
		}

        // The last row swaps line1 for line2: with three rows, positions 0 and 1 show line1 and
        // position 2 shows line2. Both branches set both views because rows are reused at any
        // position.
        if(position == list.size()-1){
            holder.line1.setVisibility(View.GONE);
            holder.line2.setVisibility(View.VISIBLE);
        } else {
            holder.line2.setVisibility(View.GONE);
            holder.line1.setVisibility(View.VISIBLE);
        }
        // Only the first row shows the top view; every other row hides it, which also clears it
        // from a reused first row.
        if(position ==0){
            holder.top.setVisibility(View.VISIBLE);
        } else{
            holder.top.setVisibility(View.GONE);
        }
		return view;
	}




	static final class ViewHolder {
		TextView title;
        View top;
		TextView time;
		TextView amount;
        TextView status;
        View line1;
        View line2;
    }

	
}
