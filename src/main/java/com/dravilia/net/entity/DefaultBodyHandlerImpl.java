/*
 * Feeds a fixed byte array as a request body in chunks no larger than the caller's buffer, with
 * postedLength tracking the read position across calls to readBodyData. isCompleted turns true
 * once every byte has been copied, or at once when there is nothing to send. No data is supplied
 * before or after the body.
 */
package com.dravilia.net.entity;

import com.dravilia.net.channel.IBodyHandler;

/**
 * Default request body handler impl.
 *
 */
public class DefaultBodyHandlerImpl implements IBodyHandler{
	private boolean isCompleted = false;
	
	// post data
	private byte[] postData = null;
	
	// post data total length.
	private int totalLength = 0;
	
	// 已经 posted Length.
	private int postedLength = 0;
	
	public DefaultBodyHandlerImpl(byte[] postData) {
		this.postData = postData;
		if (postData != null) {
			totalLength = postData.length;
		}
	}

	@Override
	public byte[] getBeforeBodyData() {
		return null;
	}

	@Override
	public int readBodyData(byte[] buf) {
		// A null buffer, null data or zero-length data ends the body immediately with 0 bytes.
		if (buf == null || postData == null || totalLength == 0) {
			isCompleted = true;
			return 0;
		}
		if (postedLength >= totalLength) {  // write completed.
			isCompleted = true;
			return 0;
		}
		
		int bufferSize = buf.length;
		// Example: 10000 bytes into a 4096-byte buffer give reads of 4096, 4096 and 1808, and the
		// third read sets isCompleted.
		int toPostLen = (totalLength - postedLength);
		
		// 还剩余的未写部分
		if (toPostLen >= bufferSize) {
			toPostLen = bufferSize;
		}

		System.arraycopy(postData, postedLength, buf, 0, toPostLen);
		postedLength += toPostLen;
		
		// check if completed
		if (postedLength >= totalLength) {
			isCompleted = true;
		}
		
		return toPostLen;
	}

	@Override
	public byte[] getAfterBodyData() {
		return null;
	}

	@Override
	public boolean isCompleted() {
		return isCompleted;
	}
}
