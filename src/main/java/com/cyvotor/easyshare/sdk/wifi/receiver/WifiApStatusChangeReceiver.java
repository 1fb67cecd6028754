/*
 * Posts message 256 to its Handler each time a broadcast arrives while the hotspot state, read
 * fresh through WifiApAdmin, maps to DISABLED.
 */
package com.cyvotor.easyshare.sdk.wifi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.cyvotor.easyshare.sdk.factory.WifiApManager;
import com.cyvotor.easyshare.sdk.wifi.WifiApAdmin;

public class WifiApStatusChangeReceiver extends BroadcastReceiver {
private Handler handler;  
	
	public WifiApStatusChangeReceiver(Handler handler) {
		this.handler = handler;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		WifiApAdmin apAdmin = new WifiApAdmin(context);
		int wifiApState = apAdmin.getWifiApState();
		
		// A lookup that returns null fails this comparison, so nothing is sent.
		if(WifiApManager.stateMap.get(wifiApState) == WifiApManager.WifiApState.DISABLED) {
			//Send the msg: hotspot disabled
			handler.sendEmptyMessage(256);
		}
	}
}
