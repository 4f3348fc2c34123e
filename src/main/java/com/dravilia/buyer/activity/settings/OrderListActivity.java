/*
 * Shows the user's completed orders in a paged, pull-to-refresh list and opens an order's detail
 * screen when a row is tapped. onCreate builds the views, binds FinishedOrderListAdapter to the
 * shared lists field and requests page 1. The refresh and load-more listeners call loadList with a
 * page number kept in currentPage. FinishedOrderListCallback stores the last server page in
 * finishedOrderList, replaces or appends rows in lists, and notifies the adapter, which reads that
 * same list object.
 */
package com.dravilia.buyer.activity.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravilia.api.entity.ApiResponse;
import com.dravilia.buyer.R;
import com.dravilia.buyer.adapter.FinishedOrderListAdapter;
import com.dravilia.buyer.api.ApiClient;
import com.dravilia.buyer.api.ApiUICallback;
import com.dravilia.buyer.model.SettingsModel.FinishedOrder;
import com.dravilia.buyer.model.SettingsModel.FinishedOrderList;
import com.dravilia.buyer.util.ContextTools;
import com.dravilia.buyer.widget.ZListView;
import com.dravilia.common.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 已完成商品订单 Activity
 */
public class OrderListActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "OrderListActivity";
	private static final String UM_PAGE_NAME = "";

	private ZListView listView = null;

	private boolean isFirstResume = true;

	/**
	 * Page number of the latest request; the callback reads it to decide whether to replace rows
	 * (page 1) or append them.
	 */
	private int currentPage = 1;
	private FinishedOrderListAdapter mAdapter;
	/**
	 * Shared with mAdapter by reference, so rows added here appear once notifyDataSetChanged is
	 * called, without giving the adapter a new list.
	 */
	private List<FinishedOrder> lists = new ArrayList<FinishedOrder>();
	/**
	 * Metadata of the latest successful page. It is null until the first response, and load-more
	 * treats null as nothing to load.
	 */
	private FinishedOrderList finishedOrderList = null;
    
    LinearLayout linearLayout;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_list);
		initUI();
		
        // The dialog is hidden again in FinishedOrderListCallback, on both success and failure.
        showLoadingDialog();
        
		mAdapter = new FinishedOrderListAdapter(this, lists);
		listView.setAdapter(mAdapter);

		loadList(currentPage);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
    
	private void initUI() {
		findViewById(R.id.actionbar_btn_back).setOnClickListener(this);
		((TextView)findViewById(R.id.actionbar_tv_title)).setText(R.string.title_activity_order_list);

		listView = findViewById(R.id.ui_lv);
		listView.setDivider(null);
		listView.setXListViewListener(new ZListView.IXListViewListener() {
            
			@Override
			public void onRefresh() {
				// Refresh restarts at page 1, so the callback clears the old rows before adding
				// the new ones.
				currentPage = 1;
				loadList(currentPage);
			}

			@Override
			public void onLoadMore() {
                if(finishedOrderList == null){
                    hideLoadMoreView();
                }
                else if(finishedOrderList.currentPage*finishedOrderList.pageSize >= finishedOrderList.totalItem) {
					hideLoadMoreView();
					ContextTools.showToastMessage(OrderListActivity.this.getApplicationContext(), 2, "没有更多");
				} else {
                    currentPage = finishedOrderList.currentPage+1;
					loadList(currentPage);
				}
			}
		});
		listView.setPullLoadEnable(true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(OrderListActivity.this,
                		OrderDetailActivity.class);
                // The clicked position is reduced by one before indexing lists, so position 1
                // opens the first order. The order id goes to OrderDetailActivity under this extra
                // key.
                intent.putExtra("intent_putExtra_key", lists.get(position-1).orderId);
                startActivity(intent);
            }
        });


        //空页面
        linearLayout = findViewById(R.id.ll_asl_linearL );
        // The list view shows this layout in its place while the adapter has no rows.
        listView.setEmptyView(linearLayout);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.actionbar_btn_back:
				finish();
				break;
		}
	}


	/**
	 * Stops both indicators, because either pull action may be the one running.
	 */
	private void hideLoadMoreView() {
		listView.stopLoadMore();
		listView.stopRefresh();
	}




    /**
	 * 函数说明：请求回调
	 */
    public class FinishedOrderListCallback extends ApiUICallback {

    	public FinishedOrderListCallback(Context context) {
    		super(context);
    	}

        @Override
		public void onSuccess(ApiResponse response, Object reqContext,
                              Object outDo) {
			super.onSuccess(response, reqContext, outDo);
			// Returns before any view work when ContextTools.isActivityFinish is true for the
			// callback's context.
			if(ContextTools.isActivityFinish(mContext)) return;
			hideLoadingDialog();
			hideLoadMoreView();
			if(lists == null) return;

            finishedOrderList = (FinishedOrderList) outDo;
            if(finishedOrderList == null) return;
            // A total of zero turns pull-to-load-more off; any other total turns it back on.
            if(finishedOrderList.totalItem == 0){
                listView.setPullLoadEnable(false);
            } else
                listView.setPullLoadEnable(true);
			// An empty page returns here and leaves the existing rows and the adapter unchanged.
			if(finishedOrderList.resultList == null || finishedOrderList.resultList.size() <= 0) return;
			// Page 1 means a first load or a refresh, so old rows are dropped; later pages append.
			if(currentPage == 1){
				lists.clear();
			}
			for(int i = 0, length = finishedOrderList.resultList.size(); i < length; i++) {
				lists.add(finishedOrderList.resultList.get(i));
			}
            if(mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }

		}


		@Override
		public void onFailed(ApiResponse response, Object reqContext) {
			super.onFailed(response, reqContext);
			// A failure only stops the indicators and hides the dialog. The rows,
			// finishedOrderList and currentPage keep their values, so after a failed load-more of
			// page 3, the next load-more again computes page 3 from finishedOrderList.
			hideLoadMoreView();
			hideLoadingDialog();
		}
	}

	/**
	 * Requests one page of ContextTools.DEFAULT_PAGE_SIZE items with a new callback each time; the
	 * result arrives in FinishedOrderListCallback.
	 */
	private void loadList(Integer pageIndex){
		ApiClient.getFinishedOrderList(this,
                       pageIndex,
                       ContextTools.DEFAULT_PAGE_SIZE,
                       new FinishedOrderListCallback(this));
	}

}
