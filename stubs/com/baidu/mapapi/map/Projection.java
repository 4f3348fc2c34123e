// Stand-in for the Baidu map SDK (a renderer, not rebuilt here): turns a pixel of the map view into
// a point, linearly around the map centre (at zoom z one pixel spans 360 / (256 * 2^z) degrees of
// longitude, and that times cos(latitude) of latitude).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
    private final BaiduMap mMap;

    Projection(BaiduMap map) {
        mMap = map;
    }

    public LatLng fromScreenLocation(Point point) {
        LatLng center = mMap.mCenter;
        double degreesPerPixel = 360.0 / (256.0 * Math.pow(2, mMap.mZoom));
        double dx = point.x - mMap.mView.getWidth() / 2;
        double dy = point.y - mMap.mView.getHeight() / 2;
        return new LatLng(center.latitude - dy * degreesPerPixel * Math.cos(Math.toRadians(center.latitude)),
                center.longitude + dx * degreesPerPixel);
    }
}
