// Stand-in for the Baidu search SDK (a server that can't be had here): reverse geocoding over the
// places of baidu-places.json. The address is that of the nearest place within 5 km, the POI list
// the places within 1 km sorted by distance; farther than 5 km from every place gives
// RESULT_NOT_FOUND. The result reaches the listener later on the main looper.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import placedata.PlaceData;

public class GeoCoder {
    private static final double ADDRESS_RADIUS = 5000;
    private static final double POI_RADIUS = 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener mListener = null;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        mListener = listener;
    }

    public void reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult result = reverseGeoCode(option.location);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetReverseGeoCodeResult(result);
                }
            }
        });
    }

    /**
     * Results still on their way are dropped.
     */
    public void destroy() {
        mListener = null;
        mHandler.removeCallbacksAndMessages(null);
    }

    private static ReverseGeoCodeResult reverseGeoCode(final LatLng point) {
        ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        result.location = point;
        List<PlaceData.Place> near = new ArrayList<PlaceData.Place>(PlaceData.places());
        Collections.sort(near, new Comparator<PlaceData.Place>() {
            @Override
            public int compare(PlaceData.Place a, PlaceData.Place b) {
                return Double.compare(distance(point, a), distance(point, b));
            }
        });
        if (near.isEmpty() || distance(point, near.get(0)) > ADDRESS_RADIUS) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            return result;
        }
        PlaceData.Place nearest = near.get(0);
        result.error = SearchResult.ERRORNO.NO_ERROR;
        result.address = nearest.city + nearest.district + nearest.address;
        result.addressDetail = new ReverseGeoCodeResult.AddressDetail();
        result.addressDetail.province = nearest.province;
        result.addressDetail.city = nearest.city;
        result.addressDetail.district = nearest.district;
        result.addressDetail.street = nearest.street;
        result.poiList = new ArrayList<PoiInfo>();
        for (PlaceData.Place place : near) {
            if (distance(point, place) <= POI_RADIUS) {
                result.poiList.add(place.toPoiInfo());
            }
        }
        return result;
    }

    private static double distance(LatLng point, PlaceData.Place place) {
        return PlaceData.distance(point.latitude, point.longitude, place.latitude, place.longitude);
    }
}
