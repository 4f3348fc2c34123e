/*
 * Renders coupons as list rows, drawing expired ones in gray and grouping them under a header.
 * getView reuses rows through ViewHolder. On reuse it first returns every view to the usable look,
 * then applies the current coupon's text and, based on its type and status, the free-eat badge and
 * the expired styling. The list given to the constructor is read directly, so callers change it
 * and then notify the adapter.
 */
package com.dravilia.buyer.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravilia.buyer.R;
import com.dravilia.buyer.model.SettingsModel.Coupon;
import com.dravilia.buyer.util.Utils;

import java.util.List;

/**
 * 优惠券列表Adapter
 */
public class CouponListAdapter extends BaseAdapter {

	private Context mContext;
	private List<Coupon> list = null;

	public CouponListAdapter(Context context, List<Coupon> lists) {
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
		// The coupon is read by position from the shared list on every call, whether or not the
		// row is reused.
		Coupon item = list.get(position);
		if(view == null){
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.adapter_item_coupon, null);
            holder.top = view.findViewById(R.id.ui_ll_top);
			holder.rlMain = view.findViewById(R.id.ui_rl_aic_main);
			holder.tvDenomination = view.findViewById(R.id.ui_tv_aic_denomination);
			holder.tvUseCondition = view.findViewById(R.id.ui_tv_aic_useCondition);
			holder.tvTitle = view.findViewById(R.id.ui_tv_aic_title);
            holder.status = view.findViewById(R.id.ui_tv_aic_status);
			holder.tvStartTime = view.findViewById(R.id.ui_tv_aic_StartTime);
            holder.tvEndTime = view.findViewById(R.id.ui_tv_aic_EndTime);
            holder.tvDesc = view.findViewById(R.id.ui_tv_aic_desc);
            holder.llLeft = view.findViewById(R.id.ui_ll_aic_left);
            holder.ivFreeEat = view.findViewById(R.id.ui_tv_aic_free_eat);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
            // A reused row may still show the expired or free-eat look of an earlier coupon, so
            // each of those changes is undone here before the new coupon is applied. A newly
            // inflated row is used as inflated.
            holder.status.setVisibility(View.GONE);
            holder.top.setVisibility(View.GONE);
            holder.rlMain.setBackgroundResource(R.drawable.coupon_usable);
            holder.tvDenomination.setTextColor(mContext.getResources().getColor(R.color.uf_red));
            holder.tvUseCondition.setTextColor(mContext.getResources().getColor(R.color.uf_red));
            holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.uf_dark_black));
            holder.tvStartTime.setTextColor(mContext.getResources().getColor(R.color.uf_dark_black));
            holder.tvEndTime.setTextColor(mContext.getResources().getColor(R.color.uf_dark_black));
            holder.tvDesc.setTextColor(mContext.getResources().getColor(R.color.uf_dark_black));
            holder.ivFreeEat.setVisibility(View.GONE);
            holder.llLeft.setVisibility(View.VISIBLE);
            holder.ivFreeEat.setBackgroundResource(R.drawable.icon_free_eat_usable);
		}

        // Appends 元 to the formatted amount and sizes only that last character at 15 dp
        // (AbsoluteSizeSpan with dip true), so the number keeps the view's own text size.
        SpannableString msp = new SpannableString(Utils.getFormatMoney(item.denomination)+"元");
        msp.setSpan(new AbsoluteSizeSpan(15, true), msp.length()-1, msp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.tvTitle.setText(item.title);
		holder.tvDenomination.setText(msp);
		holder.tvUseCondition.setText("满" + Utils.getFormatMoney(item.useCondition)+"元即可使用");
		holder.tvStartTime.setText(item.useStartTimeStr +" 至");
        holder.tvEndTime.setText(item.useEndTimeStr+" 有效");
        holder.tvDesc.setText(item.desc);


        // Type 1 shows the free-eat image in place of the left amount block. That block becomes
        // INVISIBLE rather than GONE, so it still takes up its space.
        if(item.type!=null && item.type == 1){
            holder.ivFreeEat.setVisibility(View.VISIBLE);
            holder.llLeft.setVisibility(View.INVISIBLE);
        }

        // Status 4 means expired.
        if(item.status!=null && item.status == 4){ //已失效
            // The header appears only on the first row of a run of expired coupons. With statuses
            // [1, 4, 4], it shows at position 1 and not at 2. A null status on the previous row
            // counts as not expired.
            if(position==0 || (position!=0 && (list.get(position-1).status==null || list.get(position-1).status!=4)) )
                holder.top.setVisibility(View.VISIBLE);
            holder.status.setVisibility(View.VISIBLE);
            holder.rlMain.setBackgroundResource(R.drawable.coupon_unusable);
            holder.tvDenomination.setTextColor(mContext.getResources().getColor(R.color.uf_gray));
            holder.tvUseCondition.setTextColor(mContext.getResources().getColor(R.color.uf_gray));
            holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.uf_gray));
            holder.tvStartTime.setTextColor(mContext.getResources().getColor(R.color.uf_gray));
            holder.tvEndTime.setTextColor(mContext.getResources().getColor(R.color.uf_gray));
            holder.tvDesc.setTextColor(mContext.getResources().getColor(R.color.uf_gray));
            // The free-eat image switches to its unusable drawable; it is visible only if the type
            // check above showed it.
            holder.ivFreeEat.setBackgroundResource(R.drawable.icon_free_eat_unusable);
        }

		return view;
	}




	/**
	 * Keeps a row's views so findViewById runs once per inflated row.
	 */
	static final class ViewHolder {
        View top;
		RelativeLayout rlMain;
		TextView tvTitle;
		TextView tvDenomination; //面额
		TextView tvUseCondition; // 使用条件
		TextView tvStartTime;
        TextView tvEndTime;
        TextView tvDesc;
        LinearLayout llLeft;
        ImageView ivFreeEat;
        TextView status; //状态
	}

	
}
