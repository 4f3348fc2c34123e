// Stand-in for the Baidu search SDK (a server that can't be had here): keyword search over the
// places of baidu-places.json. A place matches when its name or address contains the keyword; a
// nearby search keeps those within the radius, sorted by distance (no point given: none), a city
// search those of the city. Results come in pages of 10 (or the page capacity asked for); an empty
// page gives RESULT_NOT_FOUND. The result reaches the listener later on the main looper.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import placedata.PlaceData;

public class PoiSearch {
    static final int PAGE_CAPACITY = 10;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener mListener = null;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        mListener = listener;
    }

    /**
     * Results still on their way are dropped.
     */
    public void destroy() {
        mListener = null;
        mHandler.removeCallbacksAndMessages(null);
    }

    public void searchNearby(final PoiNearbySearchOption option) {
        List<PlaceData.Place> found = new ArrayList<PlaceData.Place>();
        if (option.location != null) {
            for (PlaceData.Place place : PlaceData.places()) {
                if (matches(place, option.keyword) && distance(option, place) <= option.radius) {
                    found.add(place);
                }
            }
            Collections.sort(found, new Comparator<PlaceData.Place>() {
                @Override
                public int compare(PlaceData.Place a, PlaceData.Place b) {
                    return Double.compare(distance(option, a), distance(option, b));
                }
            });
        }
        deliver(found, PAGE_CAPACITY, option.pageNum);
    }

    public void searchInCity(PoiCitySearchOption option) {
        List<PlaceData.Place> found = new ArrayList<PlaceData.Place>();
        for (PlaceData.Place place : PlaceData.places()) {
            if (place.city.equals(option.city) && matches(place, option.keyword)) {
                found.add(place);
            }
        }
        deliver(found, option.pageCapacity, option.pageNum);
    }

    private void deliver(List<PlaceData.Place> found, int pageCapacity, int pageNum) {
        final PoiResult result = new PoiResult();
        result.totalPageNum = (found.size() + pageCapacity - 1) / pageCapacity;
        result.allPoi = new ArrayList<PoiInfo>();
        for (int i = pageNum * pageCapacity; i < found.size() && i < (pageNum + 1) * pageCapacity; i++) {
            result.allPoi.add(found.get(i).toPoiInfo());
        }
        result.error = result.allPoi.isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetPoiResult(result);
                }
            }
        });
    }

    private static boolean matches(PlaceData.Place place, String keyword) {
        return keyword != null && (place.name.contains(keyword) || place.address.contains(keyword));
    }

    private static double distance(PoiNearbySearchOption option, PlaceData.Place place) {
        return PlaceData.distance(option.location.latitude, option.location.longitude, place.latitude, place.longitude);
    }
}
