// Stand-in for the Baidu offline-map SDK (a server that can't be had here): a city found by name.
package com.baidu.mapapi.map.offline;

public class MKOLSearchRecord {
    public int cityID;
}
