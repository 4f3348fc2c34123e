/*
 * Supplies the "p-pv" request parameter from the value XState keeps under "api_pv". It does this
 * through one lazily created shared instance whose field caches the first non-null read. setValue
 * writes non-null values to both the cache and XState.
 */
package com.dravilia.api.protocol.reader;

import com.dravilia.xstate.XState;

/**
 * 接口协议版本
 */
public class ApiProtocolVersionPReader implements ParamReader {

    private static ApiProtocolVersionPReader instance;
    private String value;

    public static ApiProtocolVersionPReader getInstance() {
        if (instance == null) {
            instance = new ApiProtocolVersionPReader();
        }
        return instance;
    }

    private ApiProtocolVersionPReader() {
    }

    @Override
    public String getValue() {
        // A null from XState is not cached, so each later call asks XState again.
        if (value == null) {
        	value = XState.getValue("api_pv");
        }
        return value;
    }

    @Override
    public void setValue(String value) {
		// Null is ignored, leaving both the cache and XState as they were.
		if (value != null) {
			this.value = value;
			XState.setValue("api_pv", value);
		}
	}


    @Override
    public String getKey() {
        return "p-pv";
    }
}
