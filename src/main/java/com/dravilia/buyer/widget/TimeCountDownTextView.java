/*
 * Counts down to an end time and rewrites its own text about every 300 ms as hours, minutes and
 * seconds. setCountdownTime fixes the end time on the elapsedRealtime clock and posts
 * mTimeUpdateThread on this view's message queue. Each run reposts itself until the time left is
 * negative, then calls the finish listener and stops. setNormalText and release cancel pending
 * runs, and release also clears the listener.
 */
package com.dravilia.buyer.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dravilia.buyer.R;

public class TimeCountDownTextView extends TextView {
    /**
     * Refreshing every 300 ms keeps the seconds figure at most about a third of a second behind.
     */
    private static final long REFRESH_TIME = 300;
    private long mEndTime = 0;
    private CountDownFinishListener finishListener;
    private boolean hasDone = false;
    Runnable mTimeUpdateThread = new Runnable() {
        @Override
        public void run() {
            // elapsedRealtime is used on both sides, so changing the wall clock does not move the
            // end time.
            long curTime = SystemClock.elapsedRealtime();
            long totalTime = mEndTime - curTime;
            // At exactly 0 ms left, it still shows 0 and posts once more; it finishes only on the
            // next run, when the value is negative.
            if (totalTime < 0) {
                if (finishListener != null) {
                    finishListener.onCountDownFinish();
                }
                /**
                 * 刷新时间差超时则停止时钟刷新
                 */
                stopTimeUpdateThread();
            } else {
                updateTime(totalTime);
                // Each run schedules the next one, so removeCallbacks alone ends the chain.
                postDelayed(mTimeUpdateThread, REFRESH_TIME);
            }
        }
    };

    public TimeCountDownTextView(Context context) {
        super(context);
    }

    public TimeCountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCountDownFinishListener(CountDownFinishListener listener) {
        this.finishListener = listener;
    }

    public void setCountdownTime(long time) {
        // time is in milliseconds.
        mEndTime = SystemClock.elapsedRealtime() + time;
        setTextColor(getResources().getColor(R.color.uf_yellow));
        startTimeUpdateThread();
    }

    public void setNormalText(CharSequence charSequence) {
        stopTimeUpdateThread();
        setTextColor(getResources().getColor(R.color.uf_white));
        setText(charSequence);
    }

    public void release() {
        finishListener = null;
        removeCallbacks(mTimeUpdateThread);
    }

    private void startTimeUpdateThread() {
        post(mTimeUpdateThread);
    }

    private void stopTimeUpdateThread() {
        removeCallbacks(mTimeUpdateThread);
    }

    private void updateTime(long time) {
        long totalSeconds = time / 1000;
        // For 3725400 ms: totalSeconds=3725, m=62, s=5, h=1, m=2, and the text reads 1小时 2分 5秒.
        long ms = (time - totalSeconds * 1000) / 10;
        long m = totalSeconds / 60;
        long s = totalSeconds - m * 60;
        long h = m / 60;
        m = m - h * 60;
        /**超过999小时按0小时显示**/
        if (h > 999) {
            h = 0;
        }

        if (h == 0 && m == 0 && s == 0) {
            hasDone = false;
        }
        setText(h + "小时 " + m + "分 " + s +"秒");
    }

    public interface CountDownFinishListener {
        void onCountDownFinish();
    }
}
