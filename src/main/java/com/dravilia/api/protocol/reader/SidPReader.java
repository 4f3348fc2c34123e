/*
 * Supplies the "p-sid" request parameter from XState key "sid" through one lazily created
 * instance. The instance caches the first non-null value.
 */
package com.dravilia.api.protocol.reader;

import com.dravilia.xstate.XState;

/**
 * sid
 */
public class SidPReader implements ParamReader {

    private static SidPReader instance;
    private String value;

    public static SidPReader getInstance() {
        if (instance == null) {
            instance = new SidPReader();
        }
        return instance;
    }

    private SidPReader() {
    }

    @Override
    public String getValue() {
        // Nothing is cached while XState has no value, so the read repeats until one exists.
        if (value == null) {
        	value = XState.getValue("sid");
        }
        return value;
    }

	@Override
	public void setValue(String value) {
		// Null is ignored; a real value updates the cache and is persisted under "sid".
		if (value != null) {
			this.value = value;
			XState.setValue("sid", value);
		}
	}

    @Override
    public String getKey() {
        return "p-sid";
    }
}
