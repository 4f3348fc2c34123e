/*
 * Drives both gestures through two flags and the height of the header's text view. onTouchEvent
 * resizes the header while the list sits at its top and starts a refresh on release. The footer
 * click and the idle-scroll check both go through startLoadMore. A refresh starts only while no
 * load runs, and a load only while no refresh runs, so the two never overlap. Each flag stays set
 * until stopRefresh or stopLoadMore is called, or, for loading, setPullLoadEnable(false), and it
 * blocks new triggers meanwhile.
 */
package com.dravilia.buyer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravilia.buyer.util.ContextTools;

/**
 * ListView with a pull-to-refresh header and a load-more footer. The header is one extra row at
 * position 0, so adapter rows start at position 1.
 * Pulling down at the top and releasing past the header height calls onRefresh; tapping the
 * footer, or scrolling to it, calls onLoadMore while load-more is enabled. stopRefresh and
 * stopLoadMore end each state.
 */
public class ZListView extends ListView implements AbsListView.OnScrollListener {

    /** 下拉距离与头部高度的比例，使下拉有阻力感 */
    private static final float OFFSET_RADIO = 1.8f;

    /**
     * May be null; the header and footer still change state, and only the callbacks are skipped.
     */
    private IXListViewListener mListViewListener;
    /**
     * -1 marks that no touch position is held; ACTION_UP and ACTION_CANCEL reset it.
     */
    private float mLastY = -1;

    private TextView mHeaderTextView;
    /**
     * Pull threshold in pixels (60 dp), and also the height the header keeps while refreshing; at
     * density 2 it is 120 px.
     */
    private int mHeaderHeight;
    private boolean mPullRefreshing = false;

    private TextView mFooterTextView;
    private boolean mEnablePullLoad = false;
    private boolean mPullLoading = false;

    public ZListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        setOnScrollListener(this);
        mHeaderHeight = ContextTools.dip2px(context, 60);
        int padding = ContextTools.dip2px(context, 15);

        // 头部：高度为 0 时不可见，下拉时增高
        LinearLayout headerView = new LinearLayout(context);
        headerView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        mHeaderTextView = new TextView(context);
        mHeaderTextView.setGravity(Gravity.CENTER);
        mHeaderTextView.setText("下拉刷新");
        headerView.addView(mHeaderTextView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0));
        // Not selectable, so the header row ignores clicks, but it still counts as list position
        // 0.
        addHeaderView(headerView, null, false);

        // 底部：点击加载更多
        LinearLayout footerView = new LinearLayout(context);
        footerView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        mFooterTextView = new TextView(context);
        mFooterTextView.setGravity(Gravity.CENTER);
        mFooterTextView.setPadding(0, padding, 0, padding);
        mFooterTextView.setText("查看更多");
        // Only the text is hidden; the footer row stays in the list and in getCount.
        mFooterTextView.setVisibility(View.GONE);
        mFooterTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footerView.addView(mFooterTextView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addFooterView(footerView, null, false);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListViewListener = listener;
    }

    /**
     * 是否显示"查看更多"
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (!enable) {
            mPullLoading = false;
        }
        // Enabling while a load is running keeps the loading text instead of resetting it.
        mFooterTextView.setText(mPullLoading ? "正在加载..." : "查看更多");
        mFooterTextView.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderTextView.setText("下拉刷新");
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterTextView.setText("查看更多");
        }
    }

    private int getHeaderHeight() {
        return mHeaderTextView.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderTextView.getLayoutParams();
        lp.height = Math.max(0, height);
        mHeaderTextView.setLayoutParams(lp);
    }

    private void startLoadMore() {
        if (mEnablePullLoad && !mPullLoading && !mPullRefreshing) {
            mPullLoading = true;
            mFooterTextView.setText("正在加载...");
            if (mListViewListener != null) {
                mListViewListener.onLoadMore();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If no ACTION_DOWN was seen, the first event seeds the position, so its delta is 0.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates are used, so the delta is not affected by the list
                // scrolling under the finger.
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // 在顶部下拉，或头部已露出时，改变头部高度
                if (!mPullRefreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    // Finger travel is divided by 1.8, so a 36 px drag adds 20 px. At density 2,
                    // the 120 px threshold needs more than 216 px of pull.
                    setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
                    mHeaderTextView.setText(getHeaderHeight() > mHeaderHeight ? "松开刷新" : "下拉刷新");
                    setSelection(0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                if (!mPullRefreshing && getFirstVisiblePosition() == 0) {
                    // When pulled past the threshold with no load running, the header settles at
                    // exactly mHeaderHeight until stopRefresh.
                    if (getHeaderHeight() > mHeaderHeight && !mPullLoading) {
                        mPullRefreshing = true;
                        mHeaderTextView.setText("正在刷新...");
                        setHeaderHeight(mHeaderHeight);
                        if (mListViewListener != null) {
                            mListViewListener.onRefresh();
                        }
                    } else {
                        // Short pulls, or a release during a load, collapse the header without
                        // refreshing.
                        setHeaderHeight(0);
                    }
                }
                break;
            default:
                break;
        }
        // The event is always passed on, so normal scrolling and item clicks keep working.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 滑动停在底部时自动加载更多
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
