/*
 * Reports whether a given Context is an Activity that is currently finishing; null gives false.
 */
package com.dravilia.common.ui;

import android.app.Activity;
import android.content.Context;

public class Tools {

	public static boolean isActivityFinish(Context cox) {
		boolean ret = false;
		// 判断cox是否为正在结束的Activity
		if (cox != null) {
			if (Activity.class.isInstance(cox)) {
				if (((Activity) cox).isFinishing()) {
					ret = true;
				}
			}
		}

		return ret;
	}

}
