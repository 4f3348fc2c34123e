/*
 * One page of FinishedOrder rows plus the counters that place that page within the whole list.
 */
package com.dravilia.buyer.model.SettingsModel;

import java.util.List;

public class FinishedOrderList {
	public Integer currentPage;

	public Integer pageSize;

	public Integer totalItem;

	public Integer totalPage;

	public List<FinishedOrder> resultList;

}
