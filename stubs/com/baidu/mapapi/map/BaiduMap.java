// Stand-in for the Baidu map SDK (a renderer, not rebuilt here): keeps what the app sets on the map
// (centre and zoom, my-location data, markers, touch listener) so a test can read it. A drag on the
// view moves the centre when gestures are enabled.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    final MapView mView;
    // Until the app moves it, the map shows central Beijing.
    LatLng mCenter = new LatLng(39.915, 116.404);
    float mZoom = 12;
    private MyLocationData mMyLocationData = null;
    private final List<MarkerOptions> mOverlays = new ArrayList<MarkerOptions>();
    private OnMapTouchListener mTouchListener = null;
    private final UiSettings mUiSettings = new UiSettings();
    private final Projection mProjection = new Projection(this);
    private float mLastX;
    private float mLastY;

    BaiduMap(MapView view) {
        mView = view;
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationData(MyLocationData data) {
        mMyLocationData = data;
    }

    public MyLocationData getMyLocationData() {
        return mMyLocationData;
    }

    /**
     * Moves at once; there is nothing to animate.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        mCenter = update.target;
        mZoom = update.zoom;
    }

    public LatLng getCenter() {
        return mCenter;
    }

    public void addOverlay(MarkerOptions options) {
        mOverlays.add(options);
    }

    public List<MarkerOptions> getOverlays() {
        return mOverlays;
    }

    /**
     * Removes the markers; the my-location data stays.
     */
    public void clear() {
        mOverlays.clear();
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mTouchListener = listener;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public Projection getProjection() {
        return mProjection;
    }

    void onTouch(MotionEvent event) {
        if (mUiSettings.allGesturesEnabled) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // The point under the finger stays under it: the centre moves against the drag.
                int dx = Math.round(event.getX() - mLastX);
                int dy = Math.round(event.getY() - mLastY);
                mCenter = mProjection.fromScreenLocation(
                        new Point(mView.getWidth() / 2 - dx, mView.getHeight() / 2 - dy));
            }
            mLastX = event.getX();
            mLastY = event.getY();
        }
        if (mTouchListener != null) {
            mTouchListener.onTouch(event);
        }
    }
}
