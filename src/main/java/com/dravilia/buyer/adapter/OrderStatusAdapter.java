/*
 * Shows an order's progress as a vertical timeline, one row per status, where each row's look is
 * fixed by its position rather than by the status value. getView reuses rows through ViewHolder
 * and restores the default line, content and prompt state on reuse. It then applies the position
 * rules: link type, hidden content, icon and a prompt on the last row. The list comes from the
 * constructor and is read directly.
 */
package com.dravilia.buyer.adapter;

import android.content.Context;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravilia.buyer.R;
import com.dravilia.buyer.model.OrderModel.OrderStatus;

import java.util.List;

/**
 * 订单状态Adapter
 */
public class OrderStatusAdapter extends BaseAdapter {

	private Context mContext;
	private static final String TAG = "OrderStatusAdapter";
	private List<OrderStatus> orderStatusList = null;
	/**
	 * Icons indexed by position for the first four rows; this method sets no icon on rows at
	 * position four or later.
	 */
	private int[] resIdArr = {R.drawable.icon_adapter_item_1, R.drawable.icon_adapter_item_2, R.drawable.icon_adapter_item_3, R.drawable.icon_adapter_item_4};


	public OrderStatusAdapter(Context context, List<OrderStatus> orderStatusList) {
		this.mContext = context;
		this.orderStatusList = orderStatusList;
	}

	@Override
	public int getCount() {
		return orderStatusList.size();
	}

	@Override
	public Object getItem(int i) {
		return orderStatusList.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {

		ViewHolder holder;
		OrderStatus orderStatus = orderStatusList.get(position);
		if(view == null){
			holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.adapter_order_status_item, null);
            holder.line1 = view.findViewById(R.id.ui_v_aosi_line1);
            holder.line2 = view.findViewById(R.id.ui_v_aosi_line2);
            holder.line3 = view.findViewById(R.id.ui_v_aosi_line3);
            holder.title = view.findViewById(R.id.ui_tv_aosi_title);
            holder.content = view.findViewById(R.id.ui_tv_aosi_content);
            holder.time = view.findViewById(R.id.ui_tv_aosi_time);
            holder.bottomPrompt = view.findViewById(R.id.ui_tv_aosi_bottom_prompt);
            holder.bottomPromptLayout = view.findViewById(R.id.ui_ll_aosi_bottom_prompt);
            holder.icon = view.findViewById(R.id.ui_tv_aosi_icon);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
            // Undoes what other positions may have changed: line1 made invisible on row 0, line2
            // turned gray and the prompt shown on the last row, and content hidden on row 1.
            holder.line1.setVisibility(View.VISIBLE);
            holder.line2.setBackgroundResource(R.color.uf_orange);
            holder.bottomPromptLayout.setVisibility(View.GONE);
            holder.content.setVisibility(View.VISIBLE);
		}
        // Row 2's content links phone numbers; every other row links web URLs.
        if(position == 2){
            holder.content.setAutoLinkMask(Linkify.PHONE_NUMBERS );
        }else{
            holder.content.setAutoLinkMask(Linkify.WEB_URLS );
        }
        holder.title.setText(orderStatus.orderStatusString);
        // Row 1 hides its content and does not set its text.
        if(position == 1){
            holder.content.setVisibility(View.GONE);
        }else {
            holder.content.setText(orderStatus.orderStatusStringOther);
        }

        // 时间
        holder.time.setText(orderStatus.actionTime);
        // The first row makes line1 INVISIBLE, so it keeps its space.
        if(position == 0){
            holder.line1.setVisibility(View.INVISIBLE);
        }
        if(position < resIdArr.length){
            holder.icon.setImageResource(resIdArr[position]);
        }
        // On the last row, line2 turns light gray and the prompt shows. Its text is set only when
        // that row is position 1 or 2; for example, a two-row list ends with 等待配送员取餐.
        if(position == orderStatusList.size()-1){
            holder.line2.setBackgroundResource(R.color.uf_light_gray);
            holder.bottomPromptLayout.setVisibility(View.VISIBLE);
            if (position == 1) {
                holder.bottomPrompt.setText("等待配送员取餐");
            }
            if (position == 2) {
                holder.bottomPrompt.setText("期待您的品尝和评价");
            }
        }

		
		return view;
	}
	
	
	
	static final class ViewHolder {
        View line1;
        View line2;
        View line3;
		TextView title;
		TextView content;
		TextView time;
        ImageView icon;
        TextView bottomPrompt;
        View bottomPromptLayout;
	}
}
