/*
 * Handles any broadcast it receives by starting TransferService through
 * TransferService.startForegroundCompat, with extras that record which broadcast action caused the
 * start, and then logs that action.
 */
package com.cyvotor.easyshare.service.alive.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cyvotor.easyshare.service.TransferService;
import com.cyvotor.framework.utils.log.Logger;

public class DaemonReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent wake = new Intent(context, TransferService.class);
        Bundle wakeExtra = new Bundle();
        // A null action still yields the bare prefix, so the extra is always present; an action X
        // gives receiver_for_X.
        wakeExtra.putString("wake_msg", intent.getAction() != null ? "receiver_for_" + intent.getAction(): "receiver_for_");

        //for statics
        wakeExtra.putBoolean("wake_statis", true);
        wake.putExtras(wakeExtra);
        TransferService.startForegroundCompat(context, wake);
        Logger.log("TransferService", "start Service from DaemonReceiver action " + intent.getAction());
    }
}
