/*
 * Turns a button into a lock-out timer: a click greys it out and disables it, then calls the
 * listener given to setOnClickListener. A java.util.Timer fires once a second on its own thread
 * and only posts a message to a Handler, which counts ticks and updates the label on the thread
 * that built the view. After LOCK_SECS ticks the handler cancels the timer and restores the
 * initial title and colors. resetStatus restores the look at once and lets the next tick end the
 * timer.
 */
package com.dravilia.buyer.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.dravilia.buyer.R;
import com.dravilia.common.util.log.MsSdkLog;

import java.util.Timer;
import java.util.TimerTask;

public class CountdownButton extends Button {
    private static final String TAG = "widget.CountdownButton";
    /**
     * Number of one-second ticks the button stays locked; the label counts down from this value.
     */
    private static final int LOCK_SECS = 30;
    private static final String btnInitTitle = "发送";
    private static final int  UPDATE_COUNT_STATUS = 0;
    private View.OnClickListener outerListener;
    private InternalListener internalListener = new InternalListener();
    private Timer mTimer = null;
    private TimerTask mTimeTask = null;
    private Handler mTimerHandler = null;
    /**
     * Ticks handled since the countdown started; the handler compares it with LOCK_SECS.
     */
    private int lockCount = 0;

    private class InternalListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            MsSdkLog.d(TAG, "============InternalListener clicked got in InternalListener");
            startCountdown();
            // outerListener is called without a null check, so setOnClickListener must be called
            // before the first click.
            outerListener.onClick(v);
        }

    }

    public CountdownButton(Context context) {
        this(context, null);
    }

    public CountdownButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // This class overrides setOnClickListener to store the caller's listener, so the internal
        // listener has to be registered through super.
        super.setOnClickListener(internalListener);

        // 开始时都默认发送
        setText(btnInitTitle);
        setTextColor(getResources().getColor(R.color.uf_white));//发送字体样式
        setBackgroundColor(getResources().getColor(R.color.uf_blue));//发送背景颜色,蓝色

        // The no-argument Handler binds to the looper of the constructing thread, so handleMessage
        // runs on the thread that built the view rather than on the Timer thread.
        mTimerHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if( msg.what == UPDATE_COUNT_STATUS ){ //更新倒计时次数的时间类型.
                    // Tick 1 shows "30秒" and each later tick one less, down to "1秒" on tick 30;
                    // tick 31, about 30 seconds after the click, sees lockCount at 30 and restores
                    // the button.
                    if ( lockCount >= LOCK_SECS ){
                        // A cancelled Timer cannot schedule again, so it and its task are dropped
                        // and startCountdown builds new ones on the next click.
                        mTimer.cancel();
                        lockCount = 0;
                        stopCountdown();
                        mTimer = null;
                        mTimeTask = null;
                    }else{
                        updateUICount();
                        lockCount++;
                    }
                }
            }
        };
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        this.outerListener = onClickListener;
    }

    /**
     * 设置第一次发送短信验证码的状态
     */
    public  void setFirstSendStatus(){
        setText(btnInitTitle);
        setTextColor(getResources().getColor(R.color.uf_white));//发送字体样式
        setBackgroundColor(getResources().getColor(R.color.uf_blue));//发送背景颜色,蓝色
    }
    /**
     * Restores the button at once; setting lockCount to the limit makes the still-running timer's
     * next tick cancel it.
     */
    public void resetStatus(){
        lockCount = LOCK_SECS;
        stopCountdown();
    }
    private void stopCountdown(){
        setClickable(true);
        setText(btnInitTitle);
        setTextColor(getResources().getColor(R.color.uf_white));//发送字体样式
        setBackgroundColor(getResources().getColor(R.color.uf_blue));//发送背景颜色,蓝色
    }

    private void updateUICount(){
        setText(String.valueOf(LOCK_SECS - lockCount) + "秒");
    }

    private void startCountdown(){

        lockCount = 0; /* 从0开始计数 */
        setClickable(false);
        // The label keeps the initial title until the first tick, posted immediately, replaces it
        // with the remaining seconds.
        setText(btnInitTitle);
        setBackgroundColor(getResources().getColor(R.color.uf_light_gray));//禁用背景颜色背景
        setTextColor(getResources().getColor(R.color.uf_black_gray));//灰色字体。

        if ( mTimer == null ){
            mTimer = new Timer();
        }
        // A task still kept (resetStatus leaves it to the next tick) is already scheduled, and that
        // tick then starts the new count from 0.
        if ( mTimeTask == null ){
            mTimeTask = new TimerTask() {
                @Override
                public void run() {
                    sendUpdateUIMessage(UPDATE_COUNT_STATUS);
                }
            };
            /* 设置定时器：0毫秒启动，1000毫秒进入下一个状态 */
            mTimer.schedule(mTimeTask, 0, 1000);
        }
    }

    private void sendUpdateUIMessage(int status){

        if ( this.mTimerHandler != null ){
            // Message.obtain takes a pooled message already targeted at this handler.
            Message message = Message.obtain(this.mTimerHandler, status);
            this.mTimerHandler.sendMessage(message);
        }

    }
}
