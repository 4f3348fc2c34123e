/*
 * Supplies the "p-e" request parameter from XState key "imei" via one lazily created instance. The
 * instance caches the value after the first non-null read.
 */
package com.dravilia.api.protocol.reader;

import com.dravilia.xstate.XState;

/**
 * IMEI
 */
public class ImeiPReader implements ParamReader {

    private static ImeiPReader instance;
    private String value;

    public static ImeiPReader getInstance() {
        if (instance == null) {
            instance = new ImeiPReader();
        }
        return instance;
    }

    private ImeiPReader() {
    }

    @Override
    public String getValue() {
        // While XState returns null, nothing is cached and the lookup repeats on each call.
        if (value == null) {
        	value = XState.getValue("imei");
        }
        return value;
    }

   @Override
	public void setValue(String value) {
		// Non-null values replace the cache and are persisted under "imei"; null is skipped.
		if (value != null) {
			this.value = value;
			XState.setValue("imei", value);
		}
	}

    @Override
    public String getKey() {
        return "p-e";
    }
}
