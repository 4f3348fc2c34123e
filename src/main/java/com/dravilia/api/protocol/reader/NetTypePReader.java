/*
 * Supplies the "p-ntype" request parameter from XState key "netType" through one lazily created
 * instance. The instance keeps no lasting cache.
 */
package com.dravilia.api.protocol.reader;

import com.dravilia.xstate.XState;

/**
 * 标识客户端当前使用的网络状况
 */
public class NetTypePReader implements ParamReader {

    private static NetTypePReader instance;
    private String value;

    public static NetTypePReader getInstance() {
        if (instance == null) {
            instance = new NetTypePReader();
        }
        return instance;
    }

    private NetTypePReader() {
    }

    @Override
    public String getValue() {
    	// The value is reread on every call, so the result follows whatever XState currently
    	// holds, null included.
    	value = XState.getValue("netType");
        return value;
    }

	@Override
	public void setValue(String value) {
		if (value != null) {
			this.value = value;

		}
	}

    @Override
    public String getKey() {
        return "p-ntype";
    }
}
