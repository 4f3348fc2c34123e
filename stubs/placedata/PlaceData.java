// Stand-in data for the Baidu search and offline-map SDK (a server that can't be had here): the
// places and cities of baidu-places.json, which the build copies from stubs/ to the class path
// root. Example data: the places lie in Beijing with invented names; city id 131 is Beijing's, the
// other city ids are invented.
package placedata;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class PlaceData {

    public static class Place {
        public String name;
        public String address;
        public String street;
        public String district;
        public String city;
        public String province;
        public double latitude;
        public double longitude;

        public PoiInfo toPoiInfo() {
            PoiInfo poi = new PoiInfo();
            poi.name = name;
            poi.address = address;
            poi.location = new LatLng(latitude, longitude);
            return poi;
        }
    }

    public static class City {
        public int cityID;
        public String name;
    }

    private static List<Place> sPlaces = null;
    private static List<City> sCities = null;

    public static synchronized List<Place> places() {
        load();
        return sPlaces;
    }

    public static synchronized List<City> cities() {
        load();
        return sCities;
    }

    /**
     * Great-circle distance in metres.
     */
    public static double distance(double latitude1, double longitude1, double latitude2, double longitude2) {
        double dLat = Math.toRadians(latitude2 - latitude1);
        double dLng = Math.toRadians(longitude2 - longitude1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(latitude1))
                * Math.cos(Math.toRadians(latitude2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static void load() {
        if (sPlaces != null) {
            return;
        }
        try (InputStream in = PlaceData.class.getResourceAsStream("/baidu-places.json")) {
            if (in == null) {
                throw new IllegalStateException("baidu-places.json is not on the class path");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            JSONObject data = JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            sCities = data.getJSONArray("cities").toJavaList(City.class);
            sPlaces = data.getJSONArray("places").toJavaList(Place.class);
        } catch (IOException e) {
            throw new IllegalStateException("baidu-places.json cannot be read", e);
        }
    }
}
