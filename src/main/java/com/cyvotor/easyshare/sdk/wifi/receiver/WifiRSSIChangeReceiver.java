/*
 * Tracks joining the network named targetSsid through RSSI-change broadcasts and reports to a
 * Handler: 259 while connected to that SSID with a nonzero address, and 260 after a run of FAILED
 * states. failCount belongs to this receiver instance, so a new receiver starts counting from
 * zero.
 */
package com.cyvotor.easyshare.sdk.wifi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.cyvotor.easyshare.sdk.factory.WifiApManager;
import com.cyvotor.easyshare.sdk.log.TransferLogger;
import com.cyvotor.easyshare.sdk.wifi.WifiAdmin;

public class WifiRSSIChangeReceiver extends BroadcastReceiver {
	private Handler handler;
	private String targetSsid;
	private int failCount = 0;
	
	public WifiRSSIChangeReceiver(Handler handler, String targetSsid) {
		this.handler = handler;
		this.targetSsid = targetSsid;
		this.failCount = 0;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		WifiAdmin manager = new WifiAdmin(context);
		
		final String action = intent.getAction();
        // A null action would throw here, because equals is called on it.
        if (action.equals(WifiManager.RSSI_CHANGED_ACTION)) {
        	String ssid = manager.getSsid();
        	
        	if(ssid != null) {
        		TransferLogger.error("RSSI Changed. --- " + failCount);
            	TransferLogger.error("CurrentSSID: " + ssid.replace("\"", "") + " NeedToConnectSSID: " + targetSsid);
        	}
        	
        	if(manager.getWifiDetailedState(context) == DetailedState.CONNECTED) {
            	// Quotes are stripped so that a quoted SSID still matches targetSsid. 259 goes out
            	// on every RSSI broadcast while these conditions hold, so the Handler can receive
            	// it repeatedly.
            	if(manager.getIpAddress() != 0 && ssid != null && ssid.replace("\"", "").equals(targetSsid)) {
            		TransferLogger.error("RSSI connect to ok.");
            		// Wi-Fi connected
            		handler.sendEmptyMessage(259);
            		failCount = 0;

                    TransferLogger.error("RSSI - dhcp ip: " + manager.getIpAddress());
                    TransferLogger.error("RSSI - dhcp ip: " + WifiApManager.intToIp(manager.getIpAddress()) + " -- ssid" + ssid);
            	}
        	} else if(manager.getWifiDetailedState(context) == DetailedState.FAILED && ssid != null) {
            	// The check runs before the increment. Starting from 0, the 31st FAILED broadcast
            	// sees 30 and sends 260; the count then resets and becomes 1, so the next send
            	// needs 30 more. A FAILED state with a null SSID is not counted.
            	if(failCount >= 30) {
            		TransferLogger.error("RSSI - send message failed");//连接失败
            		handler.sendEmptyMessage(260);
            		failCount = 0;
            	}

                failCount++;
                TransferLogger.error("RSSI - Connect to server failed");//连接失败
                TransferLogger.error("Failed RSSI - dhcp ip: " + manager.getIpAddress());
                TransferLogger.error("Failed RSSI - dhcp ip: " + WifiApManager.intToIp(manager.getIpAddress()) + " -- ssid: " + ssid);
        	} else if(manager.getWifiDetailedState(context) == DetailedState.CONNECTING) {
        		TransferLogger.error("RSSI - Connecting to server.");//连接中
        	}
        }
	}
}
