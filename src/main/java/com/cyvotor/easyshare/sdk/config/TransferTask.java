/*
 * A TransferItem with a display name and a numeric type; prepare derives displayName and tag from
 * the peer name through SsidHelper.
 */
package com.cyvotor.easyshare.sdk.config;

import com.cyvotor.easyshare.sdk.factory.SsidHelper;

public class TransferTask extends TransferItem {
	private static final long serialVersionUID = -1870277710658071956L;

	/**
	 * 传输任务显示的名称
	 */
	public String displayName;

	public int type = 19;

	public TransferTask(String peerName, int type) {
		super(peerName, 16);
		this.type = type;
	}

	public static TransferTask create(String peerName, int type, int retry) {
		TransferTask task = new TransferTask(peerName, type);
		task.retryCount = retry;
		task.bufferSize = 16;
		return task;
	}

	/**
	 * Call prepare only after peerName is set. Type 17 gets an empty tag, and every other type
	 * gets SsidHelper.generateKey(peerName).
	 */
	public void prepare() {
		this.displayName = SsidHelper.buildSsid(peerName);

		if(type == 17){
			this.tag = "";
		} else {
			this.tag = SsidHelper.generateKey(peerName);
		}

	}

}
