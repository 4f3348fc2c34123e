/*
 * Supplies the "p-appv" request parameter from XState key "appVersion" through a single lazily
 * created instance. It caches the first non-null value and persists non-null updates.
 */
package com.dravilia.api.protocol.reader;

import com.dravilia.xstate.XState;

/**
 * app 版本号
 */
public class AppVersionPReader implements ParamReader {

    private static AppVersionPReader instance;
    private String value;

    public static AppVersionPReader getInstance() {
        if (instance == null) {
            instance = new AppVersionPReader();
        }
        return instance;
    }

    private AppVersionPReader() {
    }

    @Override
    public String getValue() {
        // Only a null field triggers the XState read; once a value is cached, XState is not
        // consulted again.
        if (value == null) {
        	value = XState.getValue("appVersion");
        }
        return value;
    }

	@Override
	public void setValue(String value) {
		// Writing to XState as well keeps the version available from XState, not only from this
		// object.
		if (value != null) {
			this.value = value;
			XState.setValue("appVersion", value);
		}
	}

    @Override
    public String getKey() {
        return "p-appv";
    }
}
