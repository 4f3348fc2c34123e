/*
 * Lays out a list of TestModel items as selectable text tiles in pages of at most maxRow rows by
 * column columns inside a ViewPager, with one dot per page beneath it. setList stores the list and
 * sizing values, then initPageAdapter builds every page up front through addColumnView, and
 * initCirclePoint builds the dots from those pages. Each tile is added to tvList in the same order
 * as its item in lists, so a list index also finds its tile. Tapping a tile runs changeStyle,
 * which flips the item's checked flag and restyles that tile. When the extended mode is on,
 * sold-out items are greyed, marked and ignore taps.
 */
package com.dravilia.buyer.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravilia.buyer.R;
import com.dravilia.buyer.model.TestModel;
import com.dravilia.common.util.log.MsSdkLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class CustomFlavorViewPager extends LinearLayout {
    private ViewPager adViewPager;
    private List<View> pageViews;
    private ImageView imageView;
    private ImageView[] imageViews;
    /**
     * Tracks the current page; onPageSelected overwrites it with the selected position.
     */
    private AtomicInteger atomicInteger = new AtomicInteger(0);
    private List<TestModel> lists = null;
    private Context context;
    private AdPageAdapter adapter;
    private LinearLayout pagerLayout;
    /**
     * All three stay -1 until setList and onPageSelected assign them.
     */
    private int maxRow = -1, column = -1, pageIndex = -1;
    /**
     * Index i here is the tile for lists.get(i); changeStyle depends on this match.
     */
    private List<CustomFlavorTextView> tvList = new ArrayList<>();
    private int width = 0, horizontalPadding;
    private int textBgUnSelect, textBgSelect, textBgEnabled, textColorUnSelect, textColorSelect, textColorEnabled,
            textHeight, textBottomMargin, textRightMargin;
    // 是否应用扩展功能，当设为true时可设置无货状态旳显示
    private boolean isExtendFunction = false;

    public CustomFlavorViewPager(Context context) {
        this(context, null);
    }

    public CustomFlavorViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout must be inflated into this view before the findViewById calls below can find
        // its children.
        LayoutInflater.from(getContext()).inflate(R.layout.custom_flavor_viewpager, this, true);

        this.context = context;

        pagerLayout = findViewById(R.id.view_pager_content);
        // The pager is built in code so that its params are the LinearLayout.LayoutParams set on
        // the next line; initPageAdapter casts to that type to set the pager height.
        adViewPager = new ViewPager(context);
        adViewPager.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // 控制viewPager在线性布局中wapper_content
        pagerLayout.addView(adViewPager);

        textBgUnSelect = R.drawable.btn_cus_viewpage_shape_unselect;
        textBgSelect = R.drawable.btn_cus_viewpage_shape_select;
        textColorUnSelect = getResources().getColor(R.color.uf_black_gray);
        textColorSelect = getResources().getColor(R.color.uf_white);

        // Tile height and margins are fixed dp values turned into pixels; the pager height is
        // derived from them.
        textHeight = dip2px(context, 28);
        textBottomMargin = dip2px(context, 12);
        textRightMargin = dip2px(context, 12);
    }

    /**
     * 设置自定义口味list，按maxRow行、column列分页显示
     *
     * @param list              lists中每个TestModel类实例中须有checked字段，
     *                          设为true时选中状态，并且需将相应字符也传进去
     * @param maxRow            单页viewPager最多显示行数
     * @param column            列数
     * @param viewWidth         Viewpager总宽度
     * @param horizontalPadding 左右间距
     * @param isExtendFunction  是否应用扩展功能，当设为true时可设置无货状态旳显示
     */
    public void setList(List<TestModel> list, int maxRow, int column, int viewWidth, int horizontalPadding, boolean isExtendFunction) {
        // A null or empty list returns early and leaves any earlier pages in place.
        if (list == null || list.size() == 0) return;

        try {
            lists = list;
            this.maxRow = maxRow;
            this.column = column;
            this.width = viewWidth;
            this.horizontalPadding = horizontalPadding;
            this.isExtendFunction = isExtendFunction;

            // The greyed style is loaded only in extended mode, the only mode in which
            // initTextView applies it.
            if (isExtendFunction) {
                textBgEnabled = R.drawable.btn_cus_viewpage_shape_enabled;
                textColorEnabled = getResources().getColor(R.color.uf_d0d0d0);
            }

            initViewPager(list);

        } catch (Exception e) {

        }
    }

    /**
     * 初始化Viewpager页面
     */
    private void initViewPager(List<TestModel> picList) {
        // initCirclePoint counts the pages that initPageAdapter has just built, so it has to run
        // second.
        initPageAdapter(picList);
        initCirclePoint();

        adViewPager.setAdapter(adapter);
        adViewPager.setOnPageChangeListener(new AdPageChangeListener());
    }

    private void atomicOption() {
        atomicInteger.incrementAndGet(); // 获取并自增（+1）
        if (atomicInteger.get() > imageViews.length - 1) {
            atomicInteger.getAndAdd(-5); // 获取并增加（-5），原子操作
        }
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {

        }
    }

    /**
     * 填充ViewPager的页面适配器
     */
    private void initPageAdapter(List<TestModel> picList) {
        if (picList == null || picList.size() == 0) return;

        // Ends as the row count of the tallest page and sets the pager height.
        int trueRowNum = 0;

        pageViews = new ArrayList<>();
        // The items of an earlier setList go with their pages.
        tvList = new ArrayList<>();

        //按列计算分组数，Viewpager按列分布
        int pageNum = picList.size() / (maxRow * column);
        // 余数
        int remainderNum = picList.size() - maxRow * column * pageNum;

        // ViewPager分组
        for (int i = 0; i < pageNum; i++) {
            // A full page has maxRow rows, and no later page can be taller.
            trueRowNum = maxRow;
            LinearLayout outLayout = new LinearLayout(context);
            outLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            outLayout.setOrientation(LinearLayout.VERTICAL);
            // Viewpager分行
            for (int j = 0; j < maxRow; j++) {
                // Page i starts at item maxRow*column*i and row j adds column*j; with 2 rows of 3,
                // page 1 row 1 starts at 6+3=9.
                int startIndex = maxRow * column * i + column * j;
                addColumnView(outLayout, startIndex, column);
            }
            pageViews.add(outLayout);
        }

        // 有余数值时
        if (remainderNum != 0) {
            LinearLayout outLayout = new LinearLayout(context);
            outLayout.setOrientation(LinearLayout.VERTICAL);
            outLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            // Example with 11 items, 2 rows, 3 columns: pageNum=1, remainderNum=5, row=1, so items
            // 6-8 form a full row, and the partial row below starts at 9 with 11-9=2 items.
            int j, row = remainderNum / column;
            for (j = 0; j < row; j++) {
                int startIndex = maxRow * column * pageNum + column * j;
                addColumnView(outLayout, startIndex, column);
                // trueRowNum is still 0 only when there was no full page, so the last page alone
                // sets the height.
                if (trueRowNum == 0) {
                    trueRowNum = row;
                }
            }

            if (remainderNum % column != 0) {
                int startIndex = maxRow * column * pageNum + column * j;
                addColumnView(outLayout, startIndex, lists.size() - startIndex);
                // With no full page, the partial row adds one row; for example, 2 items with 3
                // columns give row=0 and then a height of 1 row.
                if (pageNum == 0) {
                    trueRowNum++;
                }

            }
            pageViews.add(outLayout);
        }
        adapter = new AdPageAdapter(pageViews);

        //不能作用于View,需作用于linearLayout,
        LayoutParams layoutParams = (LayoutParams) adViewPager.getLayoutParams();
        //设置Viewpager高度
        layoutParams.height = (textHeight + textBottomMargin) * trueRowNum;
    }

    private void addColumnView(LinearLayout outLayout, int startIndex, int len) {
        int j;
        // Width minus the gaps between columns and both side paddings, split evenly; for example,
        // (1080-2*36-2*30)/3=316 px, and integer division drops any leftover pixels.
        int textViewWidth = (width - (column - 1) * textRightMargin - horizontalPadding * 2) / column;

        LinearLayout linearLayout = new LinearLayout(context);
        for (j = startIndex; j < startIndex + len; j++) {
            CustomFlavorTextView textView = new CustomFlavorTextView(context);
            initTextView(textView, j);
            linearLayout.addView(textView);
            // The params are read after addView, which gives the tile LinearLayout.LayoutParams
            // from its row, so the cast holds.
            LayoutParams layoutParams = (LayoutParams) textView.getLayoutParams();
            layoutParams.rightMargin = textRightMargin;
            layoutParams.width = textViewWidth;
            layoutParams.height = textHeight;
            layoutParams.bottomMargin = textBottomMargin;
            // Only the first tile in a row gets the left padding, which indents the whole row.
            if (j == startIndex) {
                layoutParams.leftMargin = horizontalPadding;
            }

            // Pages are built in ascending index order, so this append keeps tvList aligned with
            // lists.
            tvList.add(textView);
        }
        // 按行添加列
        outLayout.addView(linearLayout);

    }

    /**
     * 设置底部小圆圈
     */
    private void initCirclePoint() {
        if (pageViews == null || pageViews.size() == 0) return;
        LinearLayout group = findViewById(R.id.viewGroup);
        // Clearing the dots first keeps a repeated setList from adding another set of dots.
        group.removeAllViews();
        imageViews = new ImageView[pageViews.size()];
        for (int i = 0; i < pageViews.size(); i++) {
            imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.dot);
            imageViews[i] = imageView;
            imageViews[i].setEnabled(true);
            // 设置第一页样式为选中状态
            if (i == 0) {
                // The first page's dot starts disabled, the same state onPageSelected gives the
                // current page.
                imageViews[i].setEnabled(false);
            }

            group.addView(imageViews[i]);
            // The params exist only after addView, so the size is set on them here.
            LayoutParams layoutParams = (LayoutParams) imageView.getLayoutParams();
            int width = dip2px(context, 6);
            layoutParams.width = width;
            layoutParams.leftMargin = dip2px(context, 20);
            layoutParams.height = width;
        }
    }

    /**
     * 根据手机分辨率从dip转成px
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel; 28 dp at density 2.75 gives
        // 77+0.5, so 78 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 设置点击项的文字颜色和背景
     *
     * @param textView 设置基本属性
     * @param index    lists中索引
     */

    void initTextView(CustomFlavorTextView textView, int index) {
        textView.setTextSize(12);
        // The checked flag picks the selected or the unselected style.
        if (lists.get(index).checked) {
            textView.setTextColor(textColorSelect);
            textView.setBackgroundResource(textBgSelect);
        } else {
            textView.setTextColor(textColorUnSelect);
            textView.setBackgroundResource(textBgUnSelect);
        }

        // In extended mode a sold-out item overrides the checked style.
        if (isExtendFunction && lists.get(index).soldOut) {
            textView.setTextColor(textColorEnabled);
            textView.setBackgroundResource(textBgEnabled);
            textView.displayMark(true);
        }

        // The tag holds the item's list index, which the click handler parses back to find the
        // item and its tile.
        textView.setTag(index);
        textView.setText(lists.get(index).name);
        textView.setClickable(true);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // 无货项不可切换选中状态
                if (!isExtendFunction || !lists.get(Integer.parseInt(view.getTag().toString())).soldOut)
                    changeStyle(Integer.parseInt(view.getTag().toString()));

                MsSdkLog.d("dingzuo", "view.getTag()：" + view.getTag().toString());
            }
        });
    }

    /**
     * 修改实体类状态和控件显示状态
     *
     * @param index index
     */

    private void changeStyle(int index) {
        // Restyles tvList.get(index), so tvList must have been built from the current lists.
        if (lists.get(index).checked) {
            tvList.get(index).setTextColor(textColorUnSelect);
            tvList.get(index).setBackgroundResource(textBgUnSelect);
            lists.get(index).checked = false;
        } else {
            tvList.get(index).setTextColor(textColorSelect);
            tvList.get(index).setBackgroundResource(textBgSelect);
            lists.get(index).checked = true;
        }
    }

    /**
     * 填充ViewPager页面的适配器
     */
    private final class AdPageAdapter extends PagerAdapter {
        /**
         * Holds the pages built up front; the adapter re-adds and removes the same views and never
         * creates new ones.
         */
        private List<View> views = null;

        public AdPageAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position), 0);
            // The page view is also the key object, which isViewFromObject compares by identity.
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * ViewPager的监听器 当ViewPager中页面的状态发生改变时调用
     */
    private final class AdPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // For every dot, the one at the selected position is disabled and all others are
            // enabled.
            atomicInteger.getAndSet(position);
            for (int i = 0; i < imageViews.length; i++) {
                imageViews[i].setEnabled(true);
                if (i == position) {
                    imageViews[i].setEnabled(false);
                }
            }
            pageIndex = position;
        }
    }

    public interface OnPageItemClickListener {
        void onPageChanged(int pageIndex, int itemIndex);
    }

    /**
     * Switches the pager to the page number given in msg.what.
     */
    private final Handler viewHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            adViewPager.setCurrentItem(msg.what);
            super.handleMessage(msg);
        }

    };
}
