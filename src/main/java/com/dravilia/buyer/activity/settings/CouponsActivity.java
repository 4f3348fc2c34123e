/*
 * Shows the user's coupons as a paged ZListView with pull-to-refresh and load-more, backed by the
 * list lists that CouponListAdapter displays. onCreate shows a loading dialog, attaches the
 * adapter and asks for page 1. Refresh, and a RESULT_OK return from DiscountCodeActivity, both
 * reset currentPage to 1 and reload, while load-more advances currentPage only when the last
 * response says items remain. CouponListCallback stores that response in couponList, replaces the
 * items for page 1 or appends them for later pages, and on failure steps currentPage back.
 */
package com.dravilia.buyer.activity.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravilia.api.entity.ApiResponse;
import com.dravilia.buyer.R;
import com.dravilia.buyer.adapter.CouponListAdapter;
import com.dravilia.buyer.api.ApiClient;
import com.dravilia.buyer.api.ApiUICallback;
import com.dravilia.buyer.model.SettingsModel.Coupon;
import com.dravilia.buyer.model.SettingsModel.CouponList;
import com.dravilia.buyer.util.ContextTools;
import com.dravilia.buyer.widget.ZListView;
import com.dravilia.common.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 自定义代金券界面
 */
public class CouponsActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "CouponsActivity";
    private static final String UM_PAGE_NAME = "";
    /**
     * Request code that onActivityResult matches in order to reload after a code was redeemed.
     */
    public static final int REQUEST_FOR_DISCOUNT_CODE =200;//进去兑换优惠码的界面

    private ZListView listView=null;
    /**
     * Advanced before the request is sent, so it names the page in flight. The callback reads it
     * when the response arrives to decide between replacing and appending.
     */
    private int currentPage=1;//当前需要加载的页面
    private List<Coupon> lists=new ArrayList<>();
    private CouponListAdapter mAdapter;
    /**
     * Last successful response; its pageSize and totalItem drive the load-more check.
     */
    private CouponList couponList=null;
    LinearLayout linearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupons);
        initUI();
        showLoadingDialog();

        mAdapter=new CouponListAdapter(this,lists);
        listView.setAdapter(mAdapter);//设置适配器
        loadList(currentPage);//加载列表
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initUI(){
        findViewById(R.id.actionbar_btn_back).setOnClickListener(this);
        ((TextView)findViewById(R.id.actionbar_tv_title)).setText(R.string.title_activity_coupons);//我的优惠券

        TextView btnRight = findViewById(R.id.actionbar_right_text_btn);
        btnRight.setText(R.string.title_activity_discount_code);//兑换
        btnRight.setOnClickListener(this);

        listView=findViewById(R.id.ui_lv);
        listView.setDivider(null); //去掉分界线
        listView.setXListViewListener(new ZListView.IXListViewListener() {
            @Override
            public void onRefresh() {//刷新
                // Page 1 makes the callback clear lists before adding, so a refresh replaces
                // rather than appends.
                currentPage=1;
                loadList(currentPage);
            }

            @Override
            public void onLoadMore() {
                // Before any successful response there is nothing to compare against, so load-more
                // just stops the spinners.
                if(couponList==null){
                    hideLoadMoreView();
                }else if((currentPage*couponList.pageSize)>=couponList.totalItem){
                    hideLoadMoreView();//停止刷新
                    ContextTools.showToastMessage(getApplicationContext(), 2,"没有更多");
                }else{
                    currentPage++;
                    loadList(currentPage);//加载
                }
            }
        });
        listView.setPullLoadEnable(true);//可以刷新
        linearLayout = findViewById(R.id.ll_ac_linearL);
        listView.setEmptyView(linearLayout);     //关键代码，如果需要关联空布局，那么就将样式设置到空布局上

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_btn_back://返回
                finish();
                break;
            case R.id.actionbar_right_text_btn://兑换
            {
                Intent intent = new Intent(this, DiscountCodeActivity.class);
                startActivityForResult(intent, REQUEST_FOR_DISCOUNT_CODE);
            }
            break;
        }
    }


    private void hideLoadMoreView(){
        // Stops both the footer and the header indicator, since either pull may have started the
        // request.
        listView.stopLoadMore();
        listView.stopRefresh();
    }

    //加载列表
    private void loadList(Integer pageIndex){
        // Page size is fixed at ContextTools.DEFAULT_PAGE_SIZE; the result arrives in a new
        // CouponListCallback bound to this activity.
        ApiClient.getCouponList(this,pageIndex, ContextTools.DEFAULT_PAGE_SIZE,new CouponListCallback(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK reloads. DiscountCodeActivity sets it only after a successful conversion,
        // so backing out leaves the list as it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_FOR_DISCOUNT_CODE:// 优惠码兑换
                {
                    currentPage=1;
                    loadList(currentPage);//加载列表
                }
                break;
                default:
                    break;
            }
        }
    }


    public class CouponListCallback extends ApiUICallback {
        public CouponListCallback(Context context) {
            super(context);
        }
        @Override
        public void onSuccess(ApiResponse response, Object reqContext, Object outDo) {
            super.onSuccess(response, reqContext, outDo);
            // Skips all view work once the activity is finishing, since the response can arrive
            // after the user left.
            if(!ContextTools.isActivityFinish(mContext)){
                hideLoadingDialog();
                hideLoadMoreView();//停止刷新
                if(lists!=null){
                    couponList= (CouponList) outDo;
                    if(couponList!=null){
                        // With no coupons at all, load-more is turned off; any later response with
                        // items turns it back on.
                        if(couponList.totalItem==0){
                            listView.setPullLoadEnable(false);//无法刷新
                        }else{
                            listView.setPullLoadEnable(true);//可以刷新
                        }

                        // Page 1 replaces the items, also when it is empty; a null or empty later
                        // page leaves them unchanged.
                        if (currentPage == 1) {
                            lists.clear();
                            mAdapter.notifyDataSetChanged();
                        }
                        if(couponList.resultList!=null
                                &&couponList.resultList.size()>0){
                            // Items are appended to the same list the adapter holds, so one notify
                            // refreshes the whole view.
                            int count=couponList.resultList.size();//当前添加数
                            for(int i=0;i<count;i++){
                                lists.add(couponList.resultList.get(i));
                            }
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();//提示适配器数据改变了
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onFailed(ApiResponse response, Object reqContext) {
            super.onFailed(response, reqContext);
            // The failed page is asked for again on the next pull.
            if (currentPage > 1) {
                currentPage--;
            }
            hideLoadMoreView();//停止刷新
            hideLoadingDialog();
        }
    }
}
