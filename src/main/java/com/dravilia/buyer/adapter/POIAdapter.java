/*
 * Binds a list of Baidu map PoiInfo results to list rows showing name and address, and reports row
 * taps to an IListItemClickListener with the tapped position and PoiInfo. getView inflates a row
 * once, caches its text views and current position in a ViewHolder stored as the row's tag, and
 * the row's click handler reads that tag to learn which item the row now shows. The list is held
 * by reference and can be swapped through setData.
 */
package com.dravilia.buyer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.search.core.PoiInfo;
import com.dravilia.buyer.R;
import com.dravilia.buyer.listener.IListItemClickListener;
import com.dravilia.common.util.log.MsSdkLog;

import java.util.List;

public class POIAdapter extends BaseAdapter{
	private static final String TAG = "POIAdapter";
	private List<PoiInfo> mListPoi = null;
	private Context mContext = null;
	private IListItemClickListener mListener = null;
	
	public POIAdapter(Context context, List<PoiInfo> listPoi, IListItemClickListener listener) {
		mContext = context;
		mListPoi = listPoi;
		mListener = listener;
	}
	
	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged for the list to redraw.
	 * The list must not be null, since getCount reads its size.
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
		PoiInfo poiInfo = mListPoi.get(position);
		// Serializes the whole PoiInfo to JSON for the log on every bind, not only when a row is
		// first inflated.
		MsSdkLog.d(TAG, "==================getView poiInfo = " +JSON.toJSONString(poiInfo));
		ViewHolder holder=null;
        if(convertView==null){
        	holder=new ViewHolder();
   		    convertView=View.inflate(mContext, R.layout.adapter_item_poi, null);
   		    
   		    // Set once per inflated row and kept when the row is recycled, so it reads the
   		    // position from the tag at click time instead of capturing it here.
   		    convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(null != mListener && null != v.getTag()) {
						ViewHolder holder = (ViewHolder) v.getTag();
						int position = holder.position;
						// Guards against a position left over from a list that setData has since
						// shortened.
						if(position < mListPoi.size() && position >= 0) {
							PoiInfo poiInfo = mListPoi.get(position);
							mListener.onListItemClick(position, poiInfo);
						}
					}
				}
			});
   		    
  		    holder.poiName = convertView.findViewById(
                    R.id.tv_poi_name);
  		    holder.poiAddress = convertView.findViewById(
                    R.id.tv_poi_address);
   		    convertView.setTag(holder);
        }
        else {
        	holder = (ViewHolder) convertView.getTag();
        }
        holder.poiName.setText(poiInfo.name);
        holder.poiAddress.setText(poiInfo.address);
        // Refreshed on every bind: a row first bound to position 0 and reused for position 7 then
        // reports 7 when tapped.
        holder.position = position;
        MsSdkLog.d(TAG, "==================getView 2");
        return convertView;
	}
	
	private class ViewHolder{
		View layPoi;
		TextView poiName;
		TextView poiAddress;
		int position;
	}
}
