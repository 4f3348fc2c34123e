// Stand-in for the Baidu location SDK (a device, not rebuilt here): it has no receiver. The fix
// comes from the run or the test through LocationClient.setMockLocation(BDLocation); after start(),
// and then every scan span while started, the registered listeners get the fix of that moment on
// the main looper. Without a fix they get nothing.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static volatile BDLocation sMockLocation = null;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted = false;

    private final Runnable mDeliver = new Runnable() {
        @Override
        public void run() {
            BDLocation location = sMockLocation;
            if (location != null) {
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
                    listener.onReceiveLocation(location);
                }
            }
            if (mStarted && mOption.scanSpan > 0) {
                mHandler.postDelayed(this, mOption.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    /**
     * The device's current fix, for every LocationClient; null means no fix.
     */
    public static void setMockLocation(BDLocation location) {
        sMockLocation = location;
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    /**
     * Also when already started: the next fix then comes at once.
     */
    public void start() {
        mStarted = true;
        mHandler.removeCallbacks(mDeliver);
        mHandler.post(mDeliver);
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacks(mDeliver);
    }
}
