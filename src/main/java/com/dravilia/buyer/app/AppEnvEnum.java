/*
 * Build environments that AppEnvHelper chooses between from build type and flavor.
 */
package com.dravilia.buyer.app;

public enum AppEnvEnum {
	
	DEBUG,
    
    /**
     * 集成测试环境
     */
    ADHOC,
        
    /**
     * 预发布环境
     */
    PREPARE,
    
    /**
     * 线上环境
     */
    ONLINE;
}
