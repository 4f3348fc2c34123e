// Stand-in for the Baidu map SDK (a renderer, not rebuilt here): the start-up call the app makes once.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    /**
     * Nothing to set up: the stand-in map draws nothing and needs no key.
     */
    public static void initialize(Context context) {
    }
}
