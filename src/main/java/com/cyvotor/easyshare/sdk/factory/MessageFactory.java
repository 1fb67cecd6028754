/*
 * Static builders for the messages exchanged between peers. Each method creates one message, sets
 * its from and to FileMeta endpoints and stores a single payload. Lists and arrays are stored as
 * given, not copied. createThumbnailMessage is the only builder that reads files and the only one
 * that can return null.
 */
package com.cyvotor.easyshare.sdk.factory;

import android.text.TextUtils;

import com.cyvotor.easyshare.sdk.config.FileMeta;
import com.cyvotor.easyshare.sdk.nio.message.AckMessage;
import com.cyvotor.easyshare.sdk.nio.message.BytesMessage;
import com.cyvotor.easyshare.sdk.nio.message.ControlMessage;
import com.cyvotor.easyshare.sdk.nio.message.DeviceListMessage;
import com.cyvotor.easyshare.sdk.nio.message.FileChunkMessage;
import com.cyvotor.easyshare.sdk.nio.message.FileIndexMessage;
import com.cyvotor.easyshare.sdk.nio.message.FileListMessage;
import com.cyvotor.easyshare.sdk.nio.message.ValueMessage;
import com.cyvotor.easyshare.sdk.nio.model.FileInfo;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

/**
 * Message factory to generate Message
 */
public class MessageFactory {


    /**
     * 构造通道命令消息
     *
     * @param target 对端
     * @return ValueMessage 命令消息
     */
    public static ValueMessage createCommand(FileMeta source,
            FileMeta target, int value) {
        ValueMessage message = new ValueMessage();
        message.from = source;
        message.value = value;
        message.to = target;
        return message;
    }


    /**
     * 构造握手协议消息
     *
     * @return AckMessage 握手协议消息
     */
    public static AckMessage createHandshake(FileMeta source, FileMeta target) {
        // A handshake message carries nothing but the two endpoints.
        AckMessage message = new AckMessage();
        message.from = source;
        message.to = target;
        return message;
    }

    /**
     * devices holds the caller's own list, so later changes to that list show in the message.
     */
    public static DeviceListMessage createDeviceList(FileMeta source,
                                                   FileMeta target, List<FileMeta> deviceList) {
        DeviceListMessage message = new DeviceListMessage();
        message.from = source;
        message.devices = deviceList;
        message.to = target;
        return message;
    }

    public static FileListMessage createFileBatch(FileMeta source, FileMeta target, List<FileInfo> fileList) {
        FileListMessage message = new FileListMessage();
        message.from = source;
        message.files = fileList;
        message.to = target;
        return message;
    }


    /**
     * 构建传输文件消息
     * 根据文件元信息构造消息
     */
    public static FileChunkMessage createThumbnailMessage(FileMeta source, FileMeta target, FileInfo fileInfo, String path) throws IOException {
        FileChunkMessage message = null;

        // A non-empty path takes precedence: the file's bytes are used even if fileInfo has a
        // thumbnail, and a missing file returns null without falling back to the thumbnail.
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                message = new FileChunkMessage();
                message.from = source;
                // The buffer is sized from file.length() cast to int, and readFully throws
                // EOFException if the file holds fewer bytes than that.
                message.data = new byte[(int) file.length()];
                RandomAccessFile filer = new RandomAccessFile(file, "r");
                filer.readFully(message.data);
                filer.close();

                message.file = fileInfo;
                message.to = target;
            }
        } else if (!TextUtils.isEmpty(fileInfo.thumbnail)) {
            message = new FileChunkMessage();
            message.from = source;
            // The thumbnail is stored as Base64 text; its bytes, in the platform default charset,
            // are decoded into the raw data.
            message.data = org.apache.commons.codec.binary.Base64.decodeBase64(fileInfo.thumbnail.getBytes());

            message.file = fileInfo;
            message.to = target;
        }


        //文件不存在时，返回null
        return message;
    }

    /**
     * 创建文件命令消息
     */
    public static FileIndexMessage createFileCommand(long sequence, FileMeta from, FileMeta target, int type, FileInfo fileInfo) {
        // The type argument is stored in the message's index field, next to the sequence number.
        FileIndexMessage message = new FileIndexMessage();
        message.from = from;
        message.index = type;
        message.sequence = sequence;
        message.file = fileInfo;
        message.to = target;
        return message;
    }

    /**
     * 创建回报通道操作类型的消息
     *
     * @param requestId 请求标识
     * @param from      消息发起者
     * @param to        消息接收者
     * @param opType    通道操作类型
     * @return 返回ControlMessage消息对象
     */
    public static ControlMessage createOpType(long requestId, FileMeta from, FileMeta to, int opType) {
        // requestId is stored as sequence, and opType is stored as mode.
        ControlMessage message = new ControlMessage();
        message.from = from;
        message.sequence = requestId;
        message.mode = opType;
        message.to = to;
        return message;
    }

    /**
     * 创建传输原始字节的消息
     */
    public static BytesMessage createRaw(FileMeta fromInfo, FileMeta toInfo, byte[] rawData) {
        // rawData is stored by reference, not copied.
        BytesMessage msg = new BytesMessage();
        msg.from = fromInfo;
        msg.data = rawData;
        msg.to = toInfo;
        return msg;
    }
}
