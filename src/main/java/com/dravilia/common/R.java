package com.dravilia.common;

/**
 * 该类是由Android自动生成，因此不要添加方法，变量等定义
 * 
 */
public final class R {
	public static final class drawable {
		public static final int ic_launcher = 0x7f020082;
	}

	public static final class string {
		public static final int app_name = 0x7f05002f;
	}
}
