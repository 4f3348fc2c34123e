/*
 * Supplies the "p-devid" request parameter from XState key "deviceId". One lazily created instance
 * caches the first non-null value.
 */
package com.dravilia.api.protocol.reader;

import com.dravilia.xstate.XState;

/**
 * 设备唯一ID
 */
public class DeviceIdPReader implements ParamReader {

	private static DeviceIdPReader instance;
	private String value;

	public static DeviceIdPReader getInstance() {
		if (instance == null) {
			instance = new DeviceIdPReader();
		}
		return instance;
	}

	private DeviceIdPReader() {
	}

	@Override
	public String getValue() {
		// The cache is filled on first use, so values written directly to XState afterwards are
		// not seen.
		if (value == null) {
			value = XState.getValue("deviceId");
		}
		return value;
	}

	@Override
	public void setValue(String value) {
		// A null argument changes nothing.
		if (value != null) {
			this.value = value;
			XState.setValue("deviceId", value);
		}
	}

    @Override
    public String getKey() {
        return "p-devid";
    }
}
