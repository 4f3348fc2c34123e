// Stand-in for the Baidu map SDK (a renderer, not rebuilt here): whether a drag moves the map.
package com.baidu.mapapi.map;

public class UiSettings {
    boolean allGesturesEnabled = true;

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }
}
