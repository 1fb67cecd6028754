/*
 * Base record for a transfer, holding the peer name, tag, buffer size, retry count and progress as
 * public mutable fields.
 */
package com.cyvotor.easyshare.sdk.config;

import java.io.Serializable;

/**
 * 传输项
 */
public class TransferItem implements Serializable {
	private static final long serialVersionUID = -1325741244145005017L;

	/**
	 * 设备名
	 */
	public String peerName;
	/**
	 * 校验码
	 */
	public String tag;
	/**
	 * 传输缓冲区大小
	 */
	public int bufferSize = 16;
	/**
	 * 重试次数
	 */
	public int retryCount;
	/**
	 * 传输进度
	 */
	public int progress;

	/**
	 * The constructor replaces the field default of 16 with the given bufferSize, and starts each
	 * item at progress 0 with 3 retries.
	 */
	public TransferItem(String peerName, int bufferSize) {
		this.peerName = peerName;
		this.bufferSize = bufferSize;
		this.progress = 0;
		this.retryCount = 3;
	}
}
