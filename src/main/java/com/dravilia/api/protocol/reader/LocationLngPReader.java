/*
 * Supplies the "p-lng" request parameter from XState key "lng". One lazily created instance caches
 * the value once isNotBlank accepts it, and setValue stores non-null values in the cache and
 * XState.
 */
package com.dravilia.api.protocol.reader;

import com.dravilia.common.util.StringUtils;
import com.dravilia.xstate.XState;

/**
 * 经度
 */
public class LocationLngPReader implements ParamReader {

	private static LocationLngPReader instance;
	private String value;

	public static LocationLngPReader getInstance() {
		if (instance == null) {
			instance = new LocationLngPReader();
		}

		return instance;
	}

	private LocationLngPReader() {
	}

	@Override
	public String getValue() {
		if (value == null) {
			String lng = XState.getValue("lng");
			// Values rejected by isNotBlank are left uncached, so the reader returns null and
			// rereads XState next time.
			if (StringUtils.isNotBlank(lng)) {
				value = lng;
			}
		}
		return value;
	}

	@Override
	public void setValue(String value) {
		// Any non-null string, blank or not, is cached and persisted.
		if (value != null) {
			this.value = value;
			XState.setValue("lng", value);
		}
	}

	@Override
	public String getKey() {
		return "p-lng";
	}

}
