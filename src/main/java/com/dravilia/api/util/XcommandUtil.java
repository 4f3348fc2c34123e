/*
 * Exposes a static handler for response header maps whose body performs no action.
 */
package com.dravilia.api.util;

import java.util.List;
import java.util.Map;

public class XcommandUtil {

    private static final String TAG = "ApiSDK.XcommandUtil";

    public static void handleXcommand(Map<String, List<String>> headers) {
    }

}
