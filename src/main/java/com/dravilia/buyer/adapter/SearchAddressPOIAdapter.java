/*
 * Displays Baidu PoiInfo search results as rows of name and address and handles no clicks itself.
 * getView reuses rows through a ViewHolder kept as the row's tag, and picks which of two divider
 * views to show by whether the row holds the last item.
 */
package com.dravilia.buyer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.dravilia.buyer.R;

import java.util.List;

public  class SearchAddressPOIAdapter extends BaseAdapter{

	private List<PoiInfo> mListPoi = null;
	private Context mContext = null;
	
	public SearchAddressPOIAdapter(Context context, List<PoiInfo> listPoi) {
		mContext = context;
		mListPoi = listPoi;
	}
	
	/**
	 * Only swaps the reference; callers must call notifyDataSetChanged afterwards. The list must
	 * not be null, since getCount reads its size.
	 */
	public void setData(List<PoiInfo> listPoi) {
		mListPoi = listPoi;
	}
	
	@Override
	public int getCount() {
		return mListPoi.size();
	}

	@Override
	public Object getItem(int position) {
		return mListPoi.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		ViewHolder holder=null;
        if(convertView==null){
        	holder=new ViewHolder();
   		    convertView=View.inflate(mContext, R.layout.adapter_item_search_address_poi, null);
   		    
  		    holder.poiName = convertView.findViewById(
                    R.id.tv_poi_name);
  		    holder.poiAddress = convertView.findViewById(
                    R.id.tv_poi_address);
  		    holder.line1 = convertView.findViewById(R.id.item_line1);
  		    holder.line2 = convertView.findViewById(R.id.item_line2);
   		    convertView.setTag(holder);
        }
        else {
        	holder = (ViewHolder) convertView.getTag();
        }
        
        PoiInfo poiInfo = mListPoi.get(position);
        holder.poiName.setText(poiInfo.name);
        holder.poiAddress.setText(poiInfo.address);
        
        // Both dividers are set on every bind because a reused row keeps the visibility from its
        // earlier item. With 5 items, position 4 shows line2 and hides line1, while positions 0 to
        // 3 show line1 and hide line2.
        if(position == mListPoi.size()-1) {
        	holder.line1.setVisibility(View.GONE);
        	holder.line2.setVisibility(View.VISIBLE);
        }
        else {
        	holder.line1.setVisibility(View.VISIBLE);
        	holder.line2.setVisibility(View.GONE);
        }
        
        return convertView;
	}
	
	private class ViewHolder{
		TextView poiName;
		TextView poiAddress;
		View line1;
		View line2;
	}
}
