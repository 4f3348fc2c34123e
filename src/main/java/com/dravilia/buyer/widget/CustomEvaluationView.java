/*
 * Shows a row of five star images over a SeekBar and turns a drag into a rating of 1 to 5. The
 * bar's progress is stored on every change. Only when the touch ends is it mapped to a score, the
 * stars repainted and the listener told. setScore paints and reports a score set from code the
 * same way.
 */
package com.dravilia.buyer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.dravilia.buyer.R;

public class CustomEvaluationView  extends LinearLayout {
	
	/**
	 * Array order decides star position: index i is painted in color when i is below the score.
	 */
	private int[] imageviewId  = {R.id.ui_iv_imageview1,R.id.ui_iv_imageview2,R.id.ui_iv_imageview3,R.id.ui_iv_imageview4,R.id.ui_iv_imageview5};
	
	public  static final Integer TYPE_ORANGE = 0;//默认为橙色
	public  static final Integer TYPE_YELLOW = 1;
	
	private Context mContext = null;
	private ImageView[] imageviews;
	
	private int score = 0;
	private int progress = 0;
	
	public Integer viewType = TYPE_ORANGE;//默认为橙色
	
	private SeekBar seekBar;

	private boolean enable = true;//默认可用
	
	 public CustomEvaluationView(Context context) {
	    	this(context, null);
	  }
	    
    public CustomEvaluationView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	
    	mContext = context;
	
    	LayoutInflater.from(getContext()).inflate(R.layout.custom_evaluation_button_view, this, true);
    	seekBar = findViewById(R.id.seekbar_self);
    	
    	seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// Each band of about twenty covers one star, e.g. progress 47 gives 3; a
					// progress above 99 matches no band and the previous score stays.
					if(progress>=0 && progress<=20){
						score = 1;
					}
					if(21<=progress && progress<=40){
						score = 2;
					}
					if(41<=progress && progress<=60){
						score = 3;
					}
					if(61<=progress && progress<=80){
						score = 4;
					}
					if(81<=progress && progress<=99){
						score = 5;
					}
					changeView(score);
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					CustomEvaluationView.this.progress = progress;
				}
			});
    	
    	init();
    }

	 /**
	  * Must run before changeView, which reads the imageviews array; changeView is reached only
	  * from a finished drag or from setScore, both after construction.
	  */
	 private void init(){
	    	
	    	imageviews = new ImageView[imageviewId.length];
	    	
	    	for(int i=0;i<imageviewId.length;i++){
	    		imageviews[i] = findViewById(imageviewId[i]);
	    	}
	    }
	 
	private void changeView(int score){
		
		// With score 3, stars 0 to 2 get the color and 3 and 4 turn gray; viewType values other
		// than 0 and 1 leave every star as it was.
		for(int i=0;i<imageviews.length;i++){
			switch (viewType) {
			case 0:
				if(i<=score-1){
					imageviews[i].setBackgroundResource(R.drawable.five_pointed_star_orange);
				}else{
					imageviews[i].setBackgroundResource(R.drawable.five_pointed_star_gray);
				}
				break;
			case 1:
				if(i<=score-1){
					imageviews[i].setBackgroundResource(R.drawable.five_pointed_star_yellow);
				}else{
					imageviews[i].setBackgroundResource(R.drawable.five_pointed_star_gray);
				}
				break;

			default:
				break;
			}
		}
		
		// The listener is told on every repaint, including scores set through setScore.
		if(onReturnContentListener != null){
			onReturnContentListener.onReturnScore(score);
		}
	}
	
	public Integer getScore() {
		return score;
	}
	
/**
 *  设置开始评星颜色。初始化评星
 * @param viewType
 * @param score 给星评给几颗星星
 */
	public void setScore(Integer viewType, Integer score) {
		this.viewType = viewType;
		this.score = score;
		changeView(score);
	}

	/**
	 * The field only keeps the flag; disabling the SeekBar is what stops drags from changing the
	 * score.
	 */
	public void setEnable(boolean enable){
		this.enable = enable;
		seekBar.setEnabled(enable);
	}

	//////////////////////返回数据的监听//////////////////////////////////////////
		public interface CustomEvaluationViewListener {
			public void onReturnScore(int score);
		}

		private CustomEvaluationViewListener onReturnContentListener;

		public void setCustomEvaluationViewListener( CustomEvaluationViewListener onReturnContentListener ){
			this.onReturnContentListener = onReturnContentListener;
		}

}
