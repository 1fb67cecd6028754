/*
 * Logs and posts message 771 to its Handler for every broadcast it receives; the intent is never
 * read, so which broadcasts arrive depends only on how the receiver is registered.
 */
package com.cyvotor.easyshare.sdk.wifi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.cyvotor.easyshare.sdk.log.TransferLogger;

public class WifiSearchResultReceiver extends BroadcastReceiver {
	private Handler handler;  
	
	public WifiSearchResultReceiver(Handler handler) {
		this.handler = handler;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {

        TransferLogger.error("Received broadcast...");
		// Wi-Fi search result
		handler.sendEmptyMessage(771);

	}
}
