/*
 * Compound title bar that inflates view_title_bar_1 into itself and caches its image views and two
 * outer click areas. Callers then set images, backgrounds and click listeners through the setters.
 */
package com.dravilia.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dravilia.common.ui.R;

public class TitleBar1  extends RelativeLayout{
    private ImageView mViewLeft;
    private ImageView mViewRight;
    private ImageView mViewMiddle;
    
    /**
     * Only ever made visible, by displayViewLeftRing; nothing here hides it again.
     */
    private ImageView mViewLeftRing;
    
    /**
     * Click listeners go on these outer containers, not on the image views inside them.
     */
    private View btnLeft;
    private View btnRight;
    
    /**
     * This is the only constructor, the one used when the view is inflated from XML, so creating
     * it in code requires an AttributeSet.
     */
    public TitleBar1(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    
    private void initView(Context context) {
        // attachToRoot is true, so the returned view is this layout, and the lookups below search
        // the inflated children.
        View view = LayoutInflater.from(context).inflate(R.layout.view_title_bar_1, this, true);
        
        mViewLeft = view.findViewById(R.id.left);
        mViewRight = view.findViewById(R.id.right);
        mViewMiddle = view.findViewById(R.id.middle);
        
        mViewLeftRing = view.findViewById(R.id.left2);
        
        btnLeft = view.findViewById(R.id.left_out_ui);
        btnRight = view.findViewById(R.id.right_out_ui);
    }
    
    public void setLeftOnClickListener(OnClickListener l){
        btnLeft.setOnClickListener(l);
    }
    
    public void setRightOnClickListener(OnClickListener l){
        btnRight.setOnClickListener(l);
    }
    
    /**
     * Sets the background layer behind any image; use setLeftViewImageResource to change the image
     * itself.
     */
    public void setMiddleViewBackgroundResource(int resId) {
        mViewMiddle.setBackgroundResource(resId);
    }
    
    public void setRightViewBackgroundResource(int resId) {
        mViewRight.setBackgroundResource(resId);
    }

    public void setLeftViewBackgroundResource(int resId) {
        mViewLeft.setBackgroundResource(resId);
    }
    
    public void setLeftViewImageResource(int resId) {
        mViewLeft.setImageResource(resId);
    }
    
    /**
     * Returns the live view, so changes a caller makes to it show up directly in the bar.
     */
    public ImageView getLeftImageView(){
    	return mViewLeft;
    }
    
    public void displayViewLeftRing(){
    	mViewLeftRing.setVisibility(View.VISIBLE);
    }
}
