package com.dravilia.buyer.app;

public class AppEnvHelper {

	public static AppEnvEnum currentEnv() {
		// Every operand is a literal, so the first test is always true, both name tests are false,
		// and ONLINE is returned.
		if ("release".equals("release")) {
			return "developConfig".equals("prepareConfig") ? AppEnvEnum.PREPARE
					: "developConfig".equals("adhocConfig") ? AppEnvEnum.ADHOC
					: AppEnvEnum.ONLINE;
		}else{
			return AppEnvEnum.DEBUG;
		}
	}
}
