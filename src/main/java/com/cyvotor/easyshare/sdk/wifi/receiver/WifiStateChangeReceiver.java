/*
 * On each broadcast it logs, reads the live Wi-Fi state through WifiAdmin and posts message 257 to
 * its Handler only when Wi-Fi is off; the intent's contents are ignored.
 */
package com.cyvotor.easyshare.sdk.wifi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.cyvotor.easyshare.sdk.log.TransferLogger;
import com.cyvotor.easyshare.sdk.wifi.WifiAdmin;

public class WifiStateChangeReceiver extends BroadcastReceiver {
	private Handler handler;
	
	public WifiStateChangeReceiver(Handler handler) {
		this.handler = handler;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		WifiAdmin manager = new WifiAdmin(context);
		TransferLogger.error("Wifi State Changed. --- ");
		if(!manager.isWifiEnabled()) {
			handler.sendEmptyMessage(257);//关闭连接
		}
	}
}
