// Stand-in for the Baidu offline-map SDK (a server that can't be had here): finds a city's id by its
// name in the cities of baidu-places.json ("北京" and "北京市" both find 131). It downloads no maps.
package com.baidu.mapapi.map.offline;

import java.util.ArrayList;

import placedata.PlaceData;

public class MKOfflineMap {
    public static final int TYPE_DOWNLOAD_UPDATE = 0;
    public static final int TYPE_NEW_OFFLINE = 1;

    public void init(MKOfflineMapListener listener) {
    }

    public void destroy() {
    }

    public ArrayList<MKOLSearchRecord> searchCity(String cityName) {
        ArrayList<MKOLSearchRecord> records = new ArrayList<MKOLSearchRecord>();
        if (cityName != null) {
            for (PlaceData.City city : PlaceData.cities()) {
                if (withoutSuffix(city.name).equals(withoutSuffix(cityName))) {
                    MKOLSearchRecord record = new MKOLSearchRecord();
                    record.cityID = city.cityID;
                    records.add(record);
                }
            }
        }
        return records;
    }

    private static String withoutSuffix(String name) {
        return name.endsWith("市") ? name.substring(0, name.length() - 1) : name;
    }
}
