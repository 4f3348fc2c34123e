/*
 * Summary row for one finished order: combo name, completion time, id, amount, icon and status.
 */
package com.dravilia.buyer.model.SettingsModel;

public class FinishedOrder {
	public String comboName;

	public String completeTime; //HHmm

	public String orderId;

	public Integer amount;

	public String comboIcon;

	public String status;

}
