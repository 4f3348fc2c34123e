/*
 * Supplies the "p-lat" request parameter from XState key "lat". One lazily created instance caches
 * the value once isNotBlank accepts it, and setValue stores non-null values in the cache and
 * XState.
 */
package com.dravilia.api.protocol.reader;

import com.dravilia.common.util.StringUtils;
import com.dravilia.xstate.XState;

/**
 * 纬度
 */
public class LocationLatPReader implements ParamReader {

	private static LocationLatPReader instance;
	private String value;

	public static LocationLatPReader getInstance() {
		if (instance == null) {
			instance = new LocationLatPReader();
		}

		return instance;
	}

	private LocationLatPReader() {
	}

	@Override
	public String getValue() {
		if (value == null) {
			String lat = XState.getValue("lat");
			// A value that isNotBlank rejects is not cached, so getValue returns null and tries
			// XState again on the next call.
			if (StringUtils.isNotBlank(lat)) {
				value = lat;
			}
		}
		return value;
	}

	@Override
	public void setValue(String value) {
		// This path does not check blankness; any non-null string is stored as given.
		if (value != null) {
			this.value = value;
			XState.setValue("lat", value);
		}
	}

	@Override
	public String getKey() {
		return "p-lat";
	}

}
