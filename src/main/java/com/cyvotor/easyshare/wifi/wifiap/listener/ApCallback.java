package com.cyvotor.easyshare.wifi.wifiap.listener;

import com.cyvotor.easyshare.datatransfer.data.Packet;
import com.cyvotor.easyshare.sdk.config.TransferTask;
import com.cyvotor.easyshare.sdk.nio.model.FileInfo;

import java.util.List;

/**
 * App-side face of the hotspot transfer layer: start a server or join one, send files and packets,
 * cancel them, and register the listeners that hear the results.
 */
public interface ApCallback {

    void init(String name);

    void updateAp(String name);

    void setClientListener(ApClientListener listener);

    void stopAp();

    void startServer();

    void connect(TransferTask task, ClientCallback clientCallback);

    void clearClientCallback();

    void sendFiles(List<FileInfo> files, SendListener listener);

    void removeSendListener(SendListener listener);

    void cancelReceiveFile(WifiApConfig config, FileInfo fileInfo);

    void stopSendFile(WifiApConfig config);

    void cancelSendFile(WifiApConfig config, FileInfo fileInfo);

    void sendMessage(Packet packet, ApSendCallback callback);

    void addFileListener(FileListener listener);

    void addReceiveListener(ReceiveListener listener);

    void addApStateListener(ApStateListener listener);

    void removeApStateListener(ApStateListener listener);

    void setMessageBuffer(int bufferSize);
}
