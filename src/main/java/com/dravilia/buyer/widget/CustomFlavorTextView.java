/*
 * Builds a text label with an optional mark image inside an inflated container and exposes setters
 * that forward to those inner views. Background changes go to the container rather than to this
 * layout.
 */
package com.dravilia.buyer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravilia.buyer.R;

public class CustomFlavorTextView extends LinearLayout{
	
	private Context mContext = null;
	private ImageView imageView;
	private View main;
	private TextView textView;
	private View.OnClickListener outerListener;
	private InternalListener internalListener = new InternalListener();
	
	 public CustomFlavorTextView(Context context) {
	    	this(context, null);
	  }
	    
	    public CustomFlavorTextView(Context context, AttributeSet attrs) {
	    	super(context, attrs);
	    	mContext = context;
	
	 	LayoutInflater.from(getContext()).inflate(R.layout.custom_flavor_text_view, this, true);
	 	
	 	main = findViewById(R.id.ui_rl_mainui);
	 	textView = findViewById(R.id.ui_tv_cftv_textview);
		imageView = findViewById(R.id.ui_iv_cftv_imageview);
	    }

		/**
		 * TextView.setTextSize(float) takes the size in scaled pixels (sp).
		 */
		public void setTextSize(float size){
			textView.setTextSize(size);
		}

		public void setTextColor(int color){
			textView.setTextColor(color);
		}

		/**
		 * Applies the drawable to the inner container view, so the layout's own background is not
		 * changed by this call.
		 */
		@Override
		public void setBackgroundResource(int resId){
			main.setBackgroundResource(resId);
		}

		public void setText(CharSequence text){
			textView.setText(text);
		}

		/**
		 * 展示标记图片
		 */
		public void displayMark(boolean isDisplay){
			// GONE removes the mark's space from the layout instead of only hiding it.
			if(isDisplay){
				imageView.setVisibility(View.VISIBLE);
			}else{
				imageView.setVisibility(View.GONE);
			}
		}

	    private class InternalListener implements OnClickListener{
			@Override
			public void onClick(View view) {
				// Calls outerListener without a null check.
				outerListener.onClick(view);
			}
	    	
	    }
	    
}
