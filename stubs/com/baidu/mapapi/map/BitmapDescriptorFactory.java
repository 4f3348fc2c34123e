// Stand-in for the Baidu map SDK (a renderer, not rebuilt here): makes a marker icon from a drawable.
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
