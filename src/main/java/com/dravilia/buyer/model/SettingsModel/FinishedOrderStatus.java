/*
 * One status label and its action time for a finished order's timeline.
 */
package com.dravilia.buyer.model.SettingsModel;

public class FinishedOrderStatus {
	public String orderStatusString;
	public String actionTime;							// HHmm
}
