/*
 * Lets a request stream its body in pieces instead of holding it all at once; readBodyData fills a
 * buffer owned by the caller.
 */
package com.dravilia.net.channel;

/**
 * 请求body写入器：先写before数据，循环readBodyData直到isCompleted，再写after数据
 */
public interface IBodyHandler {

	byte[] getBeforeBodyData();

	/**
	 * 读取body数据到buf，返回读取的长度
	 */
	int readBodyData(byte[] buf);

	byte[] getAfterBodyData();

	boolean isCompleted();
}
