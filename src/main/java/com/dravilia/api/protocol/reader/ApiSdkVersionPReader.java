/*
 * Supplies the "p-sdkv" request parameter from XState key "apiSdk_v", held in one lazily created
 * instance whose field caches the first non-null value read.
 */
package com.dravilia.api.protocol.reader;

import com.dravilia.xstate.XState;

/**
 * sdk版本号
 */
public class ApiSdkVersionPReader implements ParamReader {

    private static ApiSdkVersionPReader instance;
    private String value;

    public static ApiSdkVersionPReader getInstance() {
        if (instance == null) {
            instance = new ApiSdkVersionPReader();
        }
        return instance;
    }

    private ApiSdkVersionPReader() {
    }

    @Override
    public String getValue() {
        // Until XState holds a value this stays null, and every call reads XState again.
        if (value == null) {
        	value = XState.getValue("apiSdk_v");
        }
        return value;
    }

	@Override
	public void setValue(String value) {
		// Null is ignored; otherwise the cache and XState change together, so a later getValue
		// sees the new value.
		if (value != null) {
			this.value = value;
			XState.setValue("apiSdk_v", value);
		}
	}

    @Override
    public String getKey() {
        return "p-sdkv";
    }
}
