/*
 * Connection types; HTTP is the only constant.
 */
package com.dravilia.net.constant;

/**
 * 连接类型
 */
public enum ConnTypeEnum {
	HTTP
}
