/*
 * Supplies the "p-s" request parameter from XState key "imsi" via one shared, lazily built
 * instance. The instance caches the first non-null value.
 */
package com.dravilia.api.protocol.reader;

import com.dravilia.xstate.XState;

/**
 * IMSI
 */
public class ImsiPReader implements ParamReader {

    private static ImsiPReader instance;
    private String value;

    public static ImsiPReader getInstance() {
        if (instance == null) {
            instance = new ImsiPReader();
        }
        return instance;
    }

    private ImsiPReader() {
    }

    @Override
    public String getValue() {
        // A cached value wins over any later change made directly in XState.
        if (value == null) {
        	value = XState.getValue("imsi");
        }
        return value;
    }


	@Override
	public void setValue(String value) {
		// Null leaves the cache and XState untouched; other values update both.
		if (value != null) {
			this.value = value;
			XState.setValue("imsi", value);
		}
	}

    @Override
    public String getKey() {
        return "p-s";
    }
}
