/*
 * Groups the two callback event shapes: a finished call, and a received chunk of bytes.
 */
package com.dravilia.net.channel;

/**
 * 网络事件类型
 */
public class NetworkEvent {

	/**
	 * 请求结束事件
	 */
	public interface FinishEvent {
		int getHttpCode();

		String getDesc();
	}

	/**
	 * 数据接收进度事件
	 */
	public interface ProgressEvent {
		int getIndex();

		int getSize();

		byte[] getBytedata();
	}
}
