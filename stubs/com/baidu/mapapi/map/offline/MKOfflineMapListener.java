// Stand-in for the Baidu offline-map SDK (a server that can't be had here): told of download
// events; the stand-in downloads nothing, so it never calls it.
package com.baidu.mapapi.map.offline;

public interface MKOfflineMapListener {

    void onGetOfflineMapState(int type, int state);
}
