/*
 * Mutable progress event, filled through setters and read through the ProgressEvent getters.
 */
package com.dravilia.net.entity;

import com.dravilia.net.channel.NetworkEvent;

/**
 * 数据接收进度事件
 */
public class DefaultProgressEvent implements NetworkEvent.ProgressEvent {

	/**
	 * Fields are package-private, so code in this package can also set them directly.
	 */
	int index;

	int size;

	/**
	 * total and desc have setters but no getters here, so ProgressEvent readers see only index,
	 * size and bytes.
	 */
	int total;

	String desc;

	byte[] bytedata;

	@Override
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	@Override
	public byte[] getBytedata() {
		// Returns the stored array itself, so a change to it changes this event's data.
		return bytedata;
	}

	public void setBytedata(byte[] bytedata) {
		this.bytedata = bytedata;
	}
}
