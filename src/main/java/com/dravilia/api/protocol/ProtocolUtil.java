/*
 * Keeps a static table of protocol parameter readers, keyed by each reader's own key and filled
 * once when the class loads, and answers whether a given key names a known protocol parameter.
 */
package com.dravilia.api.protocol;

import com.dravilia.api.protocol.reader.ApiProtocolVersionPReader;
import com.dravilia.api.protocol.reader.ApiSdkVersionPReader;
import com.dravilia.api.protocol.reader.AppVersionPReader;
import com.dravilia.api.protocol.reader.DeviceIdPReader;
import com.dravilia.api.protocol.reader.ImeiPReader;
import com.dravilia.api.protocol.reader.ImsiPReader;
import com.dravilia.api.protocol.reader.LocationLatPReader;
import com.dravilia.api.protocol.reader.LocationLngPReader;
import com.dravilia.api.protocol.reader.NetTypePReader;
import com.dravilia.api.protocol.reader.ParamReader;

import java.util.HashMap;

public class ProtocolUtil {
	private static final String TAG = "ApiSDK.ProtocolUtil";

	private static HashMap<String, ParamReader> paramReaders = new HashMap<String, ParamReader>();
	static{
		paramReaders.put(ApiProtocolVersionPReader.getInstance().getKey(), ApiProtocolVersionPReader.getInstance());
		paramReaders.put(ApiSdkVersionPReader.getInstance().getKey(), ApiSdkVersionPReader.getInstance());
		paramReaders.put(AppVersionPReader.getInstance().getKey(), AppVersionPReader.getInstance());
		// "p-apiv" is stored with a null reader, so the key counts as known even though no reader
		// is attached to it.
		paramReaders.put("p-apiv", null);
		paramReaders.put(DeviceIdPReader.getInstance().getKey(), DeviceIdPReader.getInstance());
		paramReaders.put(ImeiPReader.getInstance().getKey(), ImeiPReader.getInstance());
		paramReaders.put(ImsiPReader.getInstance().getKey(), ImsiPReader.getInstance());
		paramReaders.put(LocationLngPReader.getInstance().getKey(), LocationLngPReader.getInstance());
		paramReaders.put(LocationLatPReader.getInstance().getKey(), LocationLatPReader.getInstance());
		paramReaders.put(NetTypePReader.getInstance().getKey(), NetTypePReader.getInstance());
	}


	/**
	 * Checks only whether the key is present, not whether a reader is stored, so "p-apiv" returns
	 * true. If two readers share a key, the later put replaces the earlier one.
	 */
	public static boolean containKey(String key){
		return paramReaders.containsKey(key);
	}


}
