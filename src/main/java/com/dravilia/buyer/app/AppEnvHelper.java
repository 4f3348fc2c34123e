package com.dravilia.buyer.app;

import com.dravilia.buyer.BuildConfig;

public class AppEnvHelper {

	public static AppEnvEnum currentEnv() {
		// BuildConfig has the release build type and the developConfig flavor, so the first test
		// is true, both flavor tests are false, and ONLINE is returned.
		if (BuildConfig.BUILD_TYPE.equals("release")) {
			return BuildConfig.FLAVOR.equals("prepareConfig") ? AppEnvEnum.PREPARE
					: BuildConfig.FLAVOR.equals("adhocConfig") ? AppEnvEnum.ADHOC
					: AppEnvEnum.ONLINE;
		}else{
			return AppEnvEnum.DEBUG;
		}
	}
}
