package com.dravilia.buyer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.dravilia.buyer.R;

import java.util.List;

/**
 * Lists PoiInfo rows; the last row shows line2 as its divider instead of line1.
 */
public  class SearchAddressPOIAdapter extends BaseAdapter{

	private List<PoiInfo> mListPoi = null;
	private Context mContext = null;
	
	public SearchAddressPOIAdapter(Context context, List<PoiInfo> listPoi) {
		mContext = context;
		mListPoi = listPoi;
	}
	
	/**
	 * Only the reference is swapped, so the caller must call notifyDataSetChanged.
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
		ViewHodler hodler=null;
        if(convertView==null){
        	hodler=new ViewHodler();
   		    convertView=View.inflate(mContext, R.layout.adapter_item_search_address_poi, null);
   		    
  		    hodler.poiName = convertView.findViewById(
                    R.id.tv_poi_name);
  		    hodler.poiAddress = convertView.findViewById(
                    R.id.tv_poi_address);
  		    hodler.line1 = convertView.findViewById(R.id.item_line1);
  		    hodler.line2 = convertView.findViewById(R.id.item_line2);
   		    convertView.setTag(hodler);
        }
        else {
        	hodler = (ViewHodler) convertView.getTag();
        }
        
        PoiInfo poiInfo = mListPoi.get(position);
        hodler.poiName.setText(poiInfo.name);
        hodler.poiAddress.setText(poiInfo.address);
        
        // Both visibilities are set on every bind because recycled views keep the state of their
        // previous row. With 5 items, only position 4 shows line2.
        if(position == mListPoi.size()-1) {
        	hodler.line1.setVisibility(View.GONE);
        	hodler.line2.setVisibility(View.VISIBLE);
        }
        else {
        	hodler.line1.setVisibility(View.VISIBLE);
        	hodler.line2.setVisibility(View.GONE);
        }
        
        return convertView;
	}
	
	private class ViewHodler{
		TextView poiName;
		TextView poiAddress;
		View line1;
		View line2;
	}
}
