/*
 * Validation outcome. A new instance has rtCode 0, so it counts as passed until setRtCode stores
 * another code.
 */
package com.dravilia.api.protocol;

/**
 * 参数校验结果，rtCode为0表示通过
 */
public class ValidateResult {

	private int rtCode;

	private String rtMsg;

	public int getRtCode() {
		return rtCode;
	}

	public void setRtCode(int rtCode) {
		this.rtCode = rtCode;
	}

	public String getRtMsg() {
		return rtMsg;
	}

	public void setRtMsg(String rtMsg) {
		this.rtMsg = rtMsg;
	}
}
