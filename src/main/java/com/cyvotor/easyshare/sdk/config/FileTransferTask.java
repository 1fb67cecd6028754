/*
 * A TransferItem that also holds the File to send; it is created with a null peer name and a
 * buffer size of 0.
 */
package com.cyvotor.easyshare.sdk.config;

import java.io.File;

public class FileTransferTask extends TransferItem {
	private static final long serialVersionUID = -2950523052909200050L;

	/**
	 * 需要传输的文件任务
	 */
	public File file;

	protected FileTransferTask() {
		super(null, 0);
	}


}
