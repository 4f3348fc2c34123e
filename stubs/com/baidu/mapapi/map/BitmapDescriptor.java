// Stand-in for the Baidu map SDK (a renderer, not rebuilt here): a marker icon, kept as the drawable
// resource id it came from.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    private final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }

    public int getResourceId() {
        return mResourceId;
    }
}
