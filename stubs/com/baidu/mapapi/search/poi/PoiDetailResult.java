// Stand-in for the Baidu search SDK (a server that can't be had here): the place-detail result type
// named by the listener; the stand-in never produces one, since nothing asks for it.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
