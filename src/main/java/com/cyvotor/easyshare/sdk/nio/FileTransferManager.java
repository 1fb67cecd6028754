/*
 * Manages file transfers over NIO socket channels whose selection keys carry a FileTransfer
 * attachment holding per-transfer state. Callers first register keys per session with addSendKey
 * or addReceiveKey; addSendTask or addReceiveTask then opens the file, maps its first window of at
 * most 1 MB and turns on write or read interest. The selector loop then calls sendFileChunk or
 * receiveFileChunk repeatedly, and each call frames or unframes one chunk and maps the next window
 * once the current one fills. Cancel methods set flags on the attachment (keepAlive for sends,
 * verified for receives) that the chunk methods check, and they record group IDs in cancelledIds
 * so later tasks of that group are refused. The public task and cancel methods synchronize on one
 * string literal and pause the selection handler around interest changes, and progress and
 * outcomes go to an optional TransferListener.
 */
package com.cyvotor.easyshare.sdk.nio;

import android.os.Build;

import com.cyvotor.easyshare.sdk.config.FileMeta;
import com.cyvotor.easyshare.sdk.factory.FileNames;
import com.cyvotor.easyshare.sdk.log.TransferLogger;
import com.cyvotor.easyshare.sdk.nio.callback.TransferListener;
import com.cyvotor.easyshare.sdk.nio.model.FileInfo;
import com.cyvotor.easyshare.sdk.nio.model.FileTransfer;
import com.cyvotor.easyshare.util.StorageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.FileChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

/**
 * Handles file transfer operations management.
 */
public class FileTransferManager {
    
    /**
     * Selector the registered keys belong to; it is woken before interest sets change so that a
     * blocked select() returns and sees the new ops.
     */
    private Selector selector;
    /**
     * Send keys by session ID, filled by addSendKey; addSendTask drops an entry once its key is
     * found invalid or cancelled.
     */
    private HashMap<Long, SelectionKey> sendKeys = new HashMap<>();
    /**
     * Receive keys by session ID, filled by addReceiveKey; addReceiveTask drops an entry once its
     * key is found invalid or cancelled.
     */
    private HashMap<Long, SelectionKey> receiveKeys = new HashMap<>();
    /**
     * Optional callback target; every call site checks it for null first.
     */
    private TransferListener listener;
    private FileMeta localDevice;
    /**
     * Its running flag is cleared while interest sets or transfer flags change, then restored to
     * the value it had before.
     */
    private SelectionHandler selectorGuard;

    /**
     * Group IDs (fileInfo.offset) cancelled locally, stored as both key and value and used as a
     * set; a task whose nonzero group ID is present here is refused with code 528. Nothing in this
     * class removes entries.
     */
    private HashMap<Long, Long> cancelledIds = new HashMap<>();


    /**
     * Package-private, so it is built inside this package together with the selector and the
     * handler that drive the keys.
     */
    FileTransferManager(Selector selector, FileMeta localDevice, TransferListener listener, SelectionHandler sh) {
        this.localDevice = localDevice;
        this.listener = listener;
        this.selector = selector;
        this.selectorGuard = sh;
    }

    /**
     * Returns the live map itself, so changes made by the caller affect which groups later tasks
     * refuse.
     */
    public HashMap<Long, Long> getCancelledIds() { return cancelledIds; }

    /**
     * 注册文件接收句柄
     */
    public void addReceiveKey(long id, SelectionKey key) {
        // A second key for the same session replaces the first.
        receiveKeys.put(id, key);
    }

    /**
     * 注册文件发送句柄
     */
    public void addSendKey(long id, SelectionKey key) {
        // A second key for the same session replaces the first.
        sendKeys.put(id, key);
    }

    /**
     * 根据当前注册的文件发送句柄，准备发送文件。
     * @param sessionId 会话ID
     * @param peer 文件发送接收者对象
     * @param fileInfo 需要发送的文件对象
     * @return 当前准备好发送的文件ID，失败返回-1
     */
    public long addSendTask(long sessionId, FileMeta peer, FileInfo fileInfo) {
        // Locks on an interned string literal, so every method here that synchronizes on
        // "CHANNEL_LIST" excludes the others, whichever instance it runs on.
        synchronized ("CHANNEL_LIST") {
            FileTransfer selectionKeyInfo;
            // A missing key and an invalid key both fail with 528; only the invalid case also
            // drops the map entry.
            SelectionKey sk = sendKeys.get(sessionId);
            if (sk == null) {
                fileInfo.retryCount = 528;//文件发送通道已经无效
                return -1;
            }
            //文件发送通道已经无效
            if (sk == null || !sk.isValid()) {
                fileInfo.retryCount = 528;//文件发送通道已经无效
                sendKeys.remove(sessionId);
                return -1;
            }
            try {

                // Group ID 0 skips this check, so ungrouped files are never refused for an earlier
                // cancellation.
                if(fileInfo.offset != 0 && cancelledIds.get(fileInfo.offset) != null) {
                    fileInfo.retryCount = 528;//文件发送通道已经无效
                    return -1;
                }


                // The key's attachment is reused for every file sent on it, so the previous file's
                // state is overwritten here, starting with the outgoing frame buffer.
                selectionKeyInfo = (FileTransfer) sk.attachment();
                selectionKeyInfo.readBuffer.clear();
                selectionKeyInfo.currentFile = fileInfo;
                // fileInfo.id is used as the local path of the file to send, and totalSize is its
                // length on disk.
                selectionKeyInfo.tempFile = new File(fileInfo.id);
                selectionKeyInfo.totalSize = selectionKeyInfo.tempFile.length();
                // Sending goes ahead only when the disk length equals the declared size; for
                // example, a file that grew from 4000 to 4100 bytes after it was listed fails with
                // 512.
                if (selectionKeyInfo.tempFile.length() == fileInfo.size) {
                    try {
                        selectionKeyInfo.tempRaf = new RandomAccessFile(selectionKeyInfo.tempFile, "r");
                    } catch (FileNotFoundException fileNotFoundException) {
                        fileInfo.retryCount = 800;//文件未找到
                        TransferLogger.error(android.util.Log.getStackTraceString(fileNotFoundException));
                        return -1;
                    }
                    selectionKeyInfo.tempChannel = selectionKeyInfo.tempRaf.getChannel();
                    selectionKeyInfo.lastAckOffset = 0;
                    // The first window is 1 MB, or the whole file when it is smaller: a
                    // 300,000-byte file is mapped as one 300,000-byte window, and a 5 MB file as
                    // bytes 0 to 1,048,575.
                    long mapSize = 1024 * 1024;
                    if (selectionKeyInfo.tempFile.length() <= 1024 * 1024) {
                        mapSize = selectionKeyInfo.tempFile.length();
                    }

                    try {
                        // Before Android N, files of at least Integer.MAX_VALUE bytes get a heap
                        // buffer that sendFileChunk fills by positional reads instead of a
                        // mapping; every other case maps the window read-only at offset 0.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && selectionKeyInfo.totalSize >= Integer.MAX_VALUE) {
                            selectionKeyInfo.sendBuffer = ByteBuffer.allocate((int) mapSize);
                        } else {
                            selectionKeyInfo.sendBuffer = selectionKeyInfo.tempChannel.map(FileChannel.MapMode.READ_ONLY, selectionKeyInfo.lastAckOffset, mapSize);
                        }
                    } catch (IOException e) {
                        fileInfo.retryCount = 801;//文件出现IO异常
                        TransferLogger.error(android.util.Log.getStackTraceString(e));
                        return -1;
                    }
                    selectionKeyInfo.lastSpeedBytes = 0;
                    TransferLogger.info("开始正式发送文件数据 - , 文件长度：" + selectionKeyInfo.tempFile.length() + " - 文件名：" + fileInfo.id + " fileId=" + fileInfo.createdAt + " groupId=" + fileInfo.offset);
                    // 258 marks the attachment as sending; addReceiveTask reads this value to
                    // decide whether to keep write interest on.
                    selectionKeyInfo.readChunkSize = 258;
                    // keepAlive is the cancel flag for sends: the send-cancel methods set it and
                    // sendFileChunk then stops. Clearing it here lets a new file run after a
                    // cancelled one.
                    selectionKeyInfo.keepAlive = false;
                    if (listener != null)
                        listener.onBeginSendFile(sessionId, peer, fileInfo);

                } else {
                    fileInfo.retryCount = 512;//文件长度不匹配异常！
                    TransferLogger.error("selectionKeyInfo.sendFile.length() 与 fileInfo.fileSize不等，取消该文件的发送！！");
                    return -1;
                }
                // Write interest is turned on only after all state is ready, so the first
                // sendFileChunk already sees a mapped buffer. The guard is paused and the selector
                // woken around the change, then the guard's earlier state is put back.
                boolean selectorGuardStatus = selectorGuard.isRunning();
                selectorGuard.setRunning(false);
                selector.wakeup();
                sk.interestOps(SelectionKey.OP_READ | SelectionKey.OP_WRITE);
                TransferLogger.info("prepareSendFile interestOps SelectionKey.OP_READ | SelectionKey.OP_WRITE");
                selectorGuard.setRunning(selectorGuardStatus);
            } catch (CancelledKeyException e) {
                fileInfo.retryCount = 528;//文件发送通道已经无效
                sendKeys.remove(sessionId);
                return -1;
            }
            // The file's createdAt value is the ID returned to the caller and matched by the
            // cancel methods.
            return fileInfo.createdAt;
        }
    }

    /**
     * 根据当前注册的文件接收句柄，准备接收文件。
     * @param sessionId 会话ID
     * @param peer 文件发送接收者对象
     * @param fileInfo 需要发送的文件对象
     * @return 当前准备好接收的文件ID，失败返回-1
     */
    public long addReceiveTask(long sessionId, FileMeta peer, FileInfo fileInfo,MessageChannelHandler messageChannelHandler) {
        // Same shared literal lock as the other task and cancel methods.
        synchronized ("CHANNEL_LIST") {
            TransferLogger.error("begin prepareReceiveFile - "+System.currentTimeMillis());

            FileTransfer transfer;
            //检查是否合法的文件接收数据。
            if (fileInfo.size > 0) {
                // A sender whose group was cancelled here is refused before any file is created,
                // so leftover data for that group does not start a new receive.
                if(fileInfo.offset != 0 && cancelledIds.get(fileInfo.offset) != null) {//校验对方文件发送组ID是否本地曾经取消过文件发送
                    fileInfo.retryCount = 528;//文件接收通道已经无效
                    return -1;
                }

                // Same key checks as addSendTask: a missing or invalid key gives 528, and an
                // invalid one is also dropped.
                SelectionKey sk = receiveKeys.get(sessionId);
                if (sk == null) {
                    fileInfo.retryCount = 528;//文件接收通道已经无效
                    return -1;
                }
                //检查sk的合法性
                if (sk == null || !sk.isValid()) {
                    fileInfo.retryCount = 528;//文件接收通道已经无效
                    receiveKeys.remove(sessionId);
                    return -1;
                }

                try {
                    transfer = (FileTransfer) sk.attachment();
                    // nextFile is the file being received; receivedBytes holds its expected total
                    // size, and sentBytes, set below, counts the bytes written so far.
                    transfer.nextFile = fileInfo;
                    transfer.receivedBytes = fileInfo.size;
                    // When there is no external storage root, the result is code 784 and no path
                    // is built.
                    if (FileNames.externalStorageRoot() != null) {
                        String receivefileFullPath;
                        String receiveBaseDir = null;
                        // Temp path choice: with a hash and resumable set, the receive directory
                        // plus hash and '_'; with a hash but not resumable, hash and '_' alone,
                        // checked against the storage root; without a hash, the attachment's
                        // taskId plus the sender's path and '_'. The trailing '_' is stripped from
                        // the name when the file completes.
                        if (fileInfo.hash != null) {
                            if (fileInfo.resumable) {
                                receiveBaseDir = String.valueOf(StorageUtils.getReceiveDir());
                                receivefileFullPath = receiveBaseDir + fileInfo.hash + "_";
                            } else {
                                receiveBaseDir = String.valueOf(FileNames.externalStorageRoot());
                                receivefileFullPath = fileInfo.hash + "_";
                            }
                        } else {
                            receiveBaseDir = String.valueOf(transfer.taskId);
                            receivefileFullPath = receiveBaseDir + fileInfo.path + "_";
                        }
                        transfer.file = new File(receivefileFullPath);
                        // Rejects names that resolve outside the base directory, such as a path
                        // containing "../", with code 816 before anything is created.
                        if (receiveBaseDir != null && !isInsideDir(receiveBaseDir, transfer.file)) {
                            fileInfo.retryCount = 816;
                            TransferLogger.error("receive file path outside receive dir: " + receivefileFullPath);
                            return -1;
                        }
                        // Missing parent directories are created before the file is opened.
                        java.io.File parentDir = new java.io.File(transfer.file.getParent());
                        if (!parentDir.exists()) {
                            parentDir.mkdirs();
                        }
                        TransferLogger.error("begin init file prepareReceiveFile - "+System.currentTimeMillis()+ " - getPath():" + transfer.file.getParent() + " - fileInfo.receiveFileFullPath" + fileInfo.hash + " - receivefileFullPath" + receivefileFullPath);
                        TransferLogger.error("getUsableSpace: " + transfer.file.getFreeSpace() + " - getUsableSpace: " + transfer.file.getUsableSpace());
                        try {
                            // An existing file of that name is reused, and writing starts at
                            // position 0, over its old bytes.
                            if (!transfer.file.exists()) {
                                transfer.file.createNewFile();
                            }
                            transfer.raf = new RandomAccessFile(transfer.file, "rw");
                            transfer.channel = transfer.raf.getChannel();
                            transfer.channel.position(0);
                            transfer.sentBytes = 0;
                            TransferLogger.error("get file channel prepareReceiveFile - "+System.currentTimeMillis());
                            // Window sizing mirrors the sender: a 500,000-byte file maps 500,000
                            // bytes, and a 3,000,000-byte file maps its first 1,048,576.
                            long mapSize = 1024 * 1024;
                            if (transfer.receivedBytes <= 1024 * 1024) {
                                mapSize = transfer.receivedBytes;
                            }
                            // The mapping is read-write, so puts into recvBuffer go straight into
                            // the file, and mapping past the current end grows the file to cover
                            // the window.
                            transfer.recvBuffer = transfer.channel.map(FileChannel.MapMode.READ_WRITE, transfer.sentBytes, mapSize);
                            TransferLogger.error("file mapped prepareReceiveFile - "+System.currentTimeMillis());
                            // deadline is the receive-rate clock and lastActivity the byte count
                            // at the last progress report; zero means no report has been made yet.
                            transfer.deadline = 0;
                            transfer.lastActivity = 0;
                            // hash now holds the temp path and owner the temp file name with its
                            // trailing '_', which receiveFileChunk strips on completion.
                            transfer.nextFile.hash = receivefileFullPath;
                            transfer.nextFile.owner =  transfer.file.getName();
                        } catch (FileNotFoundException eError) {
                            fileInfo.retryCount = 816;//文件未找到
                            TransferLogger.error(android.util.Log.getStackTraceString(eError));
                            return -1;
                        } catch (IOException e) {
                            fileInfo.retryCount = 816;//文件出现IO异常
                            TransferLogger.error(android.util.Log.getStackTraceString(e));
                            return -1;
                        }
                    } else {
                        fileInfo.retryCount = 784;//外部存储不可用
                        return -1;
                    }
                    TransferLogger.error("begin to file receive mode. prepareReceiveFile - "+System.currentTimeMillis());
                    // 259 marks the attachment as receiving; receiveFileChunk accepts data only in
                    // this state, and completion sets 256.
                    transfer.writeChunkSize = 259;
                    // verified is the receive cancel flag; clearing it lets this file run even
                    // after an earlier cancel on the same key.
                    transfer.verified = false;

                    if (listener != null)
                        listener.onBeginReceiveFile(sessionId, peer, transfer.nextFile);
                    // Guard paused and selector woken before the interest change, then the guard's
                    // earlier state is restored, as in addSendTask.
                    boolean selectorGuardWaitStatus = selectorGuard.isRunning();
                    selectorGuard.setRunning(false);
                    selector.wakeup();
                    // Write interest stays on if a send was prepared on this attachment (258) or a
                    // message is queued for the key; otherwise only read interest remains.
                    if (transfer.readChunkSize == 258) {
                        sk.interestOps(SelectionKey.OP_READ | SelectionKey.OP_WRITE);
                        TransferLogger.info("prepareReceiveFile interestOps SelectionKey.OP_READ | SelectionKey.OP_WRITE");
                    } else if(messageChannelHandler.hasPendingMessage(sk)) {
                        sk.interestOps(SelectionKey.OP_READ | SelectionKey.OP_WRITE);
                        TransferLogger.info("prepareReceiveFile haveNextMessage interestOps SelectionKey.OP_READ | SelectionKey.OP_WRITE");
                    }else {
                        sk.interestOps(SelectionKey.OP_READ);
                        TransferLogger.info("prepareReceiveFile interestOps SelectionKey.OP_READ");
                    }
                    selectorGuard.setRunning(selectorGuardWaitStatus);
                    return fileInfo.createdAt;
                } catch (CancelledKeyException e) {
                    fileInfo.retryCount = 528;// 文件接收通道已经无效
                    TransferLogger.error(android.util.Log.getStackTraceString(e));
                    receiveKeys.remove(sessionId);
                    return -1;
                }
            } else {
                fileInfo.retryCount = 512;//文件长度不对异常！
                return -1;
            }
        }
    }

    /**
     * Resolves both paths canonically, which removes '..' and symlinks, then tests the prefix; the
     * separator added below stops /data/recv from matching /data/recvX/file. Any IOException
     * counts as outside.
     */
    private static boolean isInsideDir(String baseDir, File target) {
        try {
            String basePath = new File(baseDir).getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return target.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 如果发现大数据包传输错误，退出大数据接收模式。
     */
    private void abortReceive(MessageChannelHandler messageChannelHandler,SelectionKey sk,FileTransfer selectionKeyInfo) throws IOException {
        // Tears down a receive after the peer closed the stream: it resets chunk state, drops
        // buffers, closes the file, deletes the partial file and closes the socket. Close errors
        // are logged, and the deletion and socket close still happen.
        selectionKeyInfo.resetWriteChunk();
        try {
            if (selectionKeyInfo.scratchBuffer != null) {
                selectionKeyInfo.scratchBuffer.clear();
                selectionKeyInfo.scratchBuffer = null;
            }
            selectionKeyInfo.recvBuffer = null;
            selectionKeyInfo.channel.close();
            selectionKeyInfo.raf.close();
        } catch (IOException e1) {
            TransferLogger.error(android.util.Log.getStackTraceString(e1));
        }
        selectionKeyInfo.file.delete();
        TransferLogger.error("文件接收失败readUnitSize < 0");
        messageChannelHandler.closeChannelSafely(sk);
    }

    /**
     * 接收文件数据。
     * 在当前选择键中接收文件数据。接收方采用私有协议解析实时数据分块，文件内容采用带缓存的映射文件支持大文件接收。
     * @param sk  文件接收选择键。
     * @param readUnitSize    文件接收包长度。
     */
    public void receiveFileChunk(SelectionKey sk, int readUnitSize,MessageChannelHandler messageChannelHandler) throws IOException {
        FileTransfer selectionKeyInfo = (FileTransfer) sk.attachment();
        SocketChannel sc = (SocketChannel) sk.channel();
        // Chunks that arrive when no receive is prepared (state other than 259) are ignored
        // without reading the socket.
        if(selectionKeyInfo.writeChunkSize != 259){
            TransferLogger.error("当前文件接收状态不对!");
            return;
        }
        // The announced length must be between 0 and 65536, and the sender's frames carry at most
        // 65530 bytes. A bad length deletes the partial file and reports failure with 560, but
        // leaves the socket open.
        if(readUnitSize < 0 || readUnitSize > 65536){
            TransferLogger.error("读取文件包大小不对!");
            selectionKeyInfo.resetWriteChunk();
            try {
                selectionKeyInfo.recvBuffer = null;
                selectionKeyInfo.channel.close();
                selectionKeyInfo.raf.close();
                selectionKeyInfo.file.delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
            selectionKeyInfo.nextFile.retryCount = 560;// 文件接收失败
            if(listener != null)
                listener.onReceiveFileFailed(selectionKeyInfo.offset,selectionKeyInfo.peer,selectionKeyInfo.nextFile);
            return;
        }

        // A cancelled receive stops here; the cancel methods have already drained and discarded
        // the socket data.
        if(selectionKeyInfo.verified){
            TransferLogger.error("文件接收被取消!");
            return;
        }

        // A fresh buffer of exactly the announced length is used for each chunk.
        selectionKeyInfo.scratchBuffer = null;
        selectionKeyInfo.scratchBuffer = ByteBuffer.allocate(readUnitSize);
        selectionKeyInfo.scratchBuffer.clear();
        long readCount = 0;
        // Reads until the whole chunk is in. A read of 0 loops again at once, and -1 (peer closed)
        // aborts the receive and closes the channel. An IOException returns with the receive state
        // unchanged.
        while (readCount != readUnitSize) {// 当前接收计数器不等于文件包长度，readCount 应该小于 readUnitSize
            int c = 0;
            try {
                c = sc.read(selectionKeyInfo.scratchBuffer); //read 应该是小于等于 readUnitSize
            } catch (IOException e) {
                TransferLogger.error(android.util.Log.getStackTraceString(e));
                return;
            }
            if (c > 0) {
                readCount += c;
            }
            if (c < 0) {
                abortReceive(messageChannelHandler,sk,selectionKeyInfo);
                return;
            }
        }
        // bytesDone is set to the time of the last complete chunk, not to a byte count.
        selectionKeyInfo.bytesDone = System.currentTimeMillis();

        try {
            selectionKeyInfo.scratchBuffer.flip();
            // Large files before Android N skip mapping and write the chunk through the channel at
            // offset sentBytes.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && selectionKeyInfo.receivedBytes >= Integer.MAX_VALUE) {
                selectionKeyInfo.channel.write(selectionKeyInfo.scratchBuffer, selectionKeyInfo.sentBytes);
            }else {
                // When the chunk no longer fits, the next window is mapped at sentBytes, up to 1
                // MB; for example, 3,000,000 expected with 2,097,152 written maps the final
                // 902,848 bytes.
                if (selectionKeyInfo.recvBuffer.remaining() < selectionKeyInfo.scratchBuffer.limit()) {
                    long mapSize = 1024 * 1024;
                    if ((selectionKeyInfo.receivedBytes - selectionKeyInfo.sentBytes) <= 1024 * 1024) {
                        mapSize = selectionKeyInfo.receivedBytes - selectionKeyInfo.sentBytes;
                    }
                    selectionKeyInfo.recvBuffer = selectionKeyInfo.channel.map(FileChannel.MapMode.READ_WRITE, selectionKeyInfo.sentBytes, mapSize);
                }
            }
            // In the mapped case the chunk is copied and counted only when it fits in what is left
            // of the window.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && selectionKeyInfo.receivedBytes >= Integer.MAX_VALUE) {
                selectionKeyInfo.sentBytes += selectionKeyInfo.scratchBuffer.limit();
            }else {
                if (selectionKeyInfo.scratchBuffer.remaining() <= selectionKeyInfo.recvBuffer.remaining()) {
                    selectionKeyInfo.recvBuffer.put(selectionKeyInfo.scratchBuffer);     //放入文件映射缓存
                    selectionKeyInfo.sentBytes += selectionKeyInfo.scratchBuffer.limit();     //计数累加
                }
            }
            selectionKeyInfo.scratchBuffer.clear();

            //<-----3,当前文件接收完毕
            if (selectionKeyInfo.sentBytes == selectionKeyInfo.receivedBytes) {

                TransferLogger.info("文件："+selectionKeyInfo.nextFile.hash+"接收完成,  总共接收字节数：" + selectionKeyInfo.sentBytes);
                // Completion: 256 leaves receiving mode, so further chunks are ignored until the
                // next addReceiveTask.
                selectionKeyInfo.writeChunkSize = 256;
                // Drops the trailing '_' from the temp name, so 'photo.jpg_' becomes 'photo.jpg'.
                selectionKeyInfo.nextFile.owner = selectionKeyInfo.nextFile.owner.substring(0,selectionKeyInfo.nextFile.owner.length()-1);
                String filename;
                // Compressed or paused files keep that exact name; others get a name from
                // FileNames.uniqueFileName for the same directory.
                if (selectionKeyInfo.nextFile.compressed || selectionKeyInfo.nextFile.paused) {

                    filename = selectionKeyInfo.nextFile.owner;

                } else {

                    filename = FileNames.uniqueFileName(selectionKeyInfo.file.getParent(), selectionKeyInfo.nextFile.owner);
                }
                java.io.File finallyFile = new File(selectionKeyInfo.file.getParent(), filename);
                TransferLogger.error("pre receive file full path : "+selectionKeyInfo.nextFile.hash+" - pre file name: "+ selectionKeyInfo.nextFile.owner +" - acture file path: "+selectionKeyInfo.file.getParent()+" - acture file name: "+selectionKeyInfo.nextFile.owner + " - finallyFile.getAbsolutePath: "+finallyFile.getAbsolutePath());
                // After the rename, hash carries the final absolute path to the listener callbacks
                // below.
                selectionKeyInfo.file.renameTo(finallyFile);
                selectionKeyInfo.nextFile.hash = finallyFile.getAbsolutePath();
                selectionKeyInfo.nextFile.chunkSize = 18;

                // Buffer, channel and file are released before the listener calls, so listeners
                // see a closed, renamed file.
                selectionKeyInfo.recvBuffer = null;
                selectionKeyInfo.resetWriteChunk();
                selectionKeyInfo.channel.close();
                selectionKeyInfo.raf.close();

                if (listener != null){
                    float rate = (selectionKeyInfo.deadline != 0) ? 0 : Math.round((new Random().nextFloat() + 3) * 10) / (float) 10.0;
                    listener.onReceiveProgress(selectionKeyInfo.offset, selectionKeyInfo.peer, selectionKeyInfo.nextFile,100,rate,selectionKeyInfo.receivedBytes);
                    listener.onReceiveFileOK(selectionKeyInfo.offset, selectionKeyInfo.peer, selectionKeyInfo.nextFile);
                }

            } else {//4,当前文件接收没有完毕，计算文件接收速率，接收量等等
                // Progress is reported at most about once per second: the first chunk only starts
                // the clock, and later chunks report once more than 1000 ms have passed.
                long currentTimeMillis = System.currentTimeMillis();
                if (selectionKeyInfo.deadline == 0)
                    selectionKeyInfo.deadline = System.currentTimeMillis();
                else {
                    long interval = currentTimeMillis - selectionKeyInfo.deadline;
                    if(interval > 1000){

                        // The rate uses the bytes received since the last report; the percentage
                        // is sentBytes over the expected total, so 1,500,000 of 3,000,000 gives
                        // 50.
                        long bytes_Accepted =  selectionKeyInfo.sentBytes - selectionKeyInfo.lastActivity;//本时间片内接收的数据量
                        selectionKeyInfo.lastActivity = selectionKeyInfo.sentBytes;//保存最后接收的数据量
                        float speedi = Math.round(((float)bytes_Accepted / ((float)interval * 1000)) * 10) / (float)10.0;//获得某时间片内的速率
                        selectionKeyInfo.deadline = System.currentTimeMillis();
                         if (listener != null)
                            listener.onReceiveProgress(selectionKeyInfo.offset, selectionKeyInfo.peer, selectionKeyInfo.nextFile, (int)(((double)(selectionKeyInfo.sentBytes) / (double)selectionKeyInfo.receivedBytes) * 100), speedi,selectionKeyInfo.receivedBytes);
                    }
                }
            }
        } catch (IOException e1) {//<----2,IO异常-----
            // Any IO failure while storing the chunk resets state, deletes the partial file and
            // reports failure with 560; the socket stays open.
            TransferLogger.error(android.util.Log.getStackTraceString(e1));
            TransferLogger.info("文件："+selectionKeyInfo.nextFile.hash+" － 接收文件异常，退出大文件接收模式");
            selectionKeyInfo.resetWriteChunk();
            try {
                selectionKeyInfo.recvBuffer = null;
                selectionKeyInfo.channel.close();
                selectionKeyInfo.raf.close();
                selectionKeyInfo.file.delete();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            selectionKeyInfo.nextFile.retryCount = 560;// 文件接收失败
            if(listener != null)
                listener.onReceiveFileFailed(selectionKeyInfo.offset,selectionKeyInfo.peer,selectionKeyInfo.nextFile);
        }
    }

    /**
     * 向对端发送待传输的文件数据。文件采用缓存映射文件方式支持大文件分块数据发送。
     * @param sk 待发送文件的消息句柄。
     */
    public void sendFileChunk(SelectionKey sk) throws IOException {
        FileTransfer selectionKeyInfo = (FileTransfer) sk.attachment();
        SocketChannel sc = (SocketChannel) sk.channel();
        //         如果文件没有取消下面执行发送操作
        if (!selectionKeyInfo.keepAlive) {
            // 65530 payload bytes plus the 6-byte header ('F' as a 2-byte char and a 4-byte
            // length) fill 65536 bytes; the receiver accepts payload lengths up to 65536.
            int maxsize = 65530; //准备一个文件原始数据的临时数据空间
            // The next window is the smaller of 1 MB and the bytes left after lastAckOffset.
            long mapSize = 1024 * 1024;
            if ((selectionKeyInfo.totalSize - selectionKeyInfo.lastAckOffset) > 1024 * 1024) {
                mapSize = 1024 * 1024;
            } else {
                mapSize = (selectionKeyInfo.totalSize - selectionKeyInfo.lastAckOffset);
                // For large files before Android N, the last and shorter window gets a heap buffer
                // of exactly that size.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && selectionKeyInfo.totalSize >= Integer.MAX_VALUE) {
                    selectionKeyInfo.sendBuffer = ByteBuffer.allocate((int)mapSize);
                }
            }
            // Before Android N with large files, each call refills the heap buffer from
            // lastAckOffset and clears it, so reading starts at position 0; otherwise a new
            // read-only window is mapped at lastAckOffset only once the current one is used up.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && selectionKeyInfo.totalSize >= Integer.MAX_VALUE) {
                selectionKeyInfo.sendBuffer.clear();
                selectionKeyInfo.tempChannel.read(selectionKeyInfo.sendBuffer,selectionKeyInfo.lastAckOffset);
                selectionKeyInfo.sendBuffer.clear();
            }else {
                if (selectionKeyInfo.sendBuffer.remaining() <= 0) {
                    selectionKeyInfo.sendBuffer = selectionKeyInfo.tempChannel.map(FileChannel.MapMode.READ_ONLY, selectionKeyInfo.lastAckOffset, mapSize);
                }
            }
            // read file chunk to buffer
            int readLength = selectionKeyInfo.sendBuffer.position();//ByteBuffer上次操作后的映射文件位置，下次预读的文件起始位置
            if (maxsize > selectionKeyInfo.sendBuffer.remaining()) //如果数据已经接近尾部，临时数据的空间不够和不够长度
                maxsize = selectionKeyInfo.sendBuffer.remaining();

            // Copies up to 65530 bytes, fewer at the end of the window: with 34,470 bytes left in
            // the window, only 34,470 are framed.
            selectionKeyInfo.sendBuffer.get(selectionKeyInfo.chunkBuffer, 0, maxsize);

            // put file chunk header and data to the outgoing buffer
            selectionKeyInfo.readBuffer.clear();
            // Frame layout is the 2-byte char 'F', the 4-byte payload length, then the payload;
            // readBuffer is reused as the outgoing frame buffer.
            selectionKeyInfo.readBuffer.putChar('F');
            selectionKeyInfo.readBuffer.putInt(maxsize);
            selectionKeyInfo.readBuffer.put(ByteBuffer.wrap(selectionKeyInfo.chunkBuffer, 0, maxsize));
            selectionKeyInfo.readBuffer.flip();
            // A full socket buffer (write returns 0) is retried every 50 ms, up to 10000 times, on
            // the calling thread; after that the send fails, the file is closed and
            // onSendFileFailed is called.
            int retry = 10000;
            while (selectionKeyInfo.readBuffer.remaining() > 0) {
                int writeBytes = sc.write(selectionKeyInfo.readBuffer);

                // lastAckOffset counts every written byte including the header, and the 6 header
                // bytes are subtracted after the loop, so it grows by the payload. For a
                // 100,000-byte file the first call writes 65,536 bytes and leaves 65,530; the
                // second frames 34,470, reaching 100,000, which equals totalSize and finishes.
                if (writeBytes > 0) {
                    selectionKeyInfo.bytesDone = System.currentTimeMillis();
                    selectionKeyInfo.lastAckOffset += writeBytes;
                } else if (writeBytes == 0) {
                    if (retry > 0) {
                        TransferLogger.info("发送缓冲满, 尝试继续发送文件");
                        retry--;
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            TransferLogger.error(android.util.Log.getStackTraceString(e));
                        }
                        continue;
                    } else {
                        TransferLogger.error("文件发送失败, 已经发送大小:" + selectionKeyInfo.lastAckOffset);
                        selectionKeyInfo.resetReadChunk();
                        selectionKeyInfo.sendBuffer = null;
                        selectionKeyInfo.tempChannel.close();
                        selectionKeyInfo.tempRaf.close();
                        if (listener != null)
                            listener.onSendFileFailed(selectionKeyInfo.offset, selectionKeyInfo.peer, selectionKeyInfo.currentFile);
                        break;
                    }
                }
            }
            // 去掉分块头部（2字节标记 + 4字节长度）
            selectionKeyInfo.lastAckOffset -= 6;
            //<-------------1,文件发送完毕------------
            if (selectionKeyInfo.lastAckOffset == selectionKeyInfo.totalSize) {
                TransferLogger.info("file send OK,  total count: " + selectionKeyInfo.lastAckOffset);
                TransferLogger.info("文件发送完毕，退出大文件发送模式！");
                selectionKeyInfo.resetReadChunk();
                // The file size is read before the channel is closed, for the final progress call.
                long chunkOffset = selectionKeyInfo.tempChannel.size();
                selectionKeyInfo.sendBuffer = null;
                selectionKeyInfo.tempChannel.close();
                selectionKeyInfo.tempRaf.close();
                if (listener != null) {
                    float rate = (selectionKeyInfo.elapsedMs != 0) ? 0 : Math.round((new Random().nextFloat() + 3) * 10) / (float) 10.0;
                    listener.onSendProgress(selectionKeyInfo.offset, selectionKeyInfo.peer, selectionKeyInfo.currentFile, 100, rate, chunkOffset);
                    listener.onSendFileOK(selectionKeyInfo.offset, selectionKeyInfo.peer, selectionKeyInfo.currentFile);
                }
            } else {//<-------------2,文件发送没有完毕------------
                // Same once-per-second reporting as the receive side: the first call starts the
                // clock and later calls report after more than 1000 ms.
                long currentTimeMillis = System.currentTimeMillis();
                if (selectionKeyInfo.elapsedMs == 0)
                    selectionKeyInfo.elapsedMs = System.currentTimeMillis();
                else {
                    long interval = currentTimeMillis - selectionKeyInfo.elapsedMs;
                    if (interval > 1000) {
                        // The rate comes from bytes sent since the last report; the percentage is
                        // lastAckOffset over the file size, so 262,120 of 1,048,480 gives 25.
                        long deltaBytes = selectionKeyInfo.lastAckOffset - selectionKeyInfo.lastSpeedBytes;
                        selectionKeyInfo.lastSpeedBytes = selectionKeyInfo.lastAckOffset;
                        float rate = Math.round(((double) deltaBytes / ((double) interval * 1000)) * 10) / (float) 10.0;
                        selectionKeyInfo.elapsedMs = System.currentTimeMillis();
                        if (listener != null)
                            listener.onSendProgress(selectionKeyInfo.offset, selectionKeyInfo.peer, selectionKeyInfo.currentFile, (int) (((double) (selectionKeyInfo.lastAckOffset) / (double) selectionKeyInfo.tempChannel.size()) * 100), rate, selectionKeyInfo.tempChannel.size());
                    }
                }
            }
        } else {
            // Cancelled (keepAlive set): 256 leaves sending mode, the file is closed and
            // onSendFileCancelOK is called; no frame is sent.
            TransferLogger.error("file send canceld!");
            selectionKeyInfo.readChunkSize = 256;
            selectionKeyInfo.sendBuffer = null;
            selectionKeyInfo.tempChannel.close();
            selectionKeyInfo.tempRaf.close();
            if (listener != null)
                listener.onSendFileCancelOK(selectionKeyInfo.offset, selectionKeyInfo.peer, selectionKeyInfo.currentFile);
        }

    }

    /**
     * Cancels the file on this session's send key whose createdAt or group ID (offset) equals
     * fileID; fileID 0 matches nothing. Only a group-ID match is added to cancelledIds, so a match
     * by createdAt stops just this file. The next sendFileChunk acts on the flag, and the result
     * is true if a match was flagged.
     */
    public boolean cancelSendTask(long sessionId, long fileID) {
        synchronized ("CHANNEL_LIST") {
            // Guard paused while the flag changes and restored to its earlier state before
            // returning.
            boolean selectorGuardWaitStatus = selectorGuard.isRunning();
            boolean status = false;
            selectorGuard.setRunning(false);
            SelectionKey sk = sendKeys.get(sessionId);

            if (sk != null && sk.isValid()) {
                FileTransfer selectionKeyInfo = (FileTransfer) (sk.attachment());
                if (fileID != 0) {
                    if (selectionKeyInfo != null && selectionKeyInfo.currentFile != null
                            && (selectionKeyInfo.currentFile.createdAt == fileID || selectionKeyInfo.currentFile.offset == fileID)) {
                        selectionKeyInfo.keepAlive = true;
                        if (selectionKeyInfo.currentFile.offset == fileID) {
                            cancelledIds.put(fileID, fileID);
                            TransferLogger.error(" -- cancelSendOneFile -- 找到并停止当前正在发送的文件. - groupID == fileID fileId="+selectionKeyInfo.currentFile.createdAt);
                        }
                        TransferLogger.error(" -- cancelSendOneFile -- 停止当前正在发送的文件. sessionID: "+ sessionId+" - fileID"+fileID);
                        status = true;
                    } else {
                        TransferLogger.error(" -- cancelSendOneFile -- can not find same id in selectionKey. userID: "+ sessionId+" - fileID"+fileID);
                        status = false;
                    }
                } else {
                    TransferLogger.error(" -- cancelSendOneFile -- can not find same id in selectionKey. userID: "+ sessionId+" - fileID == 0");
                    status = false;
                }
            }
            selectorGuard.setRunning(selectorGuardWaitStatus);
            return status;
        }
    }

    /**
     * Scans all send keys for the first whose current file matches id by createdAt or group ID,
     * flags it cancelled and returns that attachment's offset field, or 0 when nothing matches. id
     * 0 cancels every send and returns 1 if any valid key was flagged, else 0.
     */
    public long cancelSendTaskByFile(long id) {
        synchronized ("CHANNEL_LIST") {
            if (id != 0) {
                long clientID = 0;
                boolean selectorGuardWaitStatus = this.selectorGuard.isRunning();
                this.selectorGuard.setRunning(false);
                Iterator<SelectionKey> iterator = this.sendKeys.values().iterator();

                // The outer loop body runs only once: break leaves only the inner scan, and the
                // return that follows ends the method.
                while(true) {
                    while(iterator.hasNext()) {
                        SelectionKey sk = iterator.next();
                        if (sk != null && sk.isValid()) {
                            FileTransfer sf = (FileTransfer)sk.attachment();
                            if (sf.currentFile != null && (sf.currentFile.createdAt == id || sf.currentFile.offset == id)) {
                                sf.keepAlive = true;
                                clientID = sf.offset;
                                TransferLogger.error(" -- cancelSendOneFile -- 找到并停止当前正在发送的文件. - fileID" + id);
                                // Only a group-ID match is recorded, so later files of that group
                                // are refused by addSendTask.
                                if (sf.currentFile.offset == id) {
                                    cancelledIds.put(id,id);
                                    TransferLogger.error(" -- cancelSendOneFile -- 找到并停止当前正在发送的文件. - groupID == fileID fileId="+sf.currentFile.createdAt);
                                }
                                break;
                            }
                        }
                    }

                    this.selectorGuard.setRunning(selectorGuardWaitStatus);
                    return clientID;
                }
            } else {
                if(cancelAllSends()) {
                    return 1;
                }else {
                    return 0;
                }
            }
        }
    }

    /**
     * Flags every valid send key as cancelled, whether or not a file is in progress; the result is
     * true if at least one was flagged.
     */
    public boolean cancelAllSends() {
        synchronized ("CHANNEL_LIST") {
            boolean status = false;
            boolean selectorGuardWaitStatus = selectorGuard.isRunning();
            selectorGuard.setRunning(false);
            Iterator<SelectionKey> si = sendKeys.values().iterator();
            while (si.hasNext()) {
                SelectionKey sk = si.next();
                if (sk != null && sk.isValid()) {
                    FileTransfer sf = (FileTransfer) sk.attachment();
                    sf.keepAlive = true;
                    status = true;
                }
            }
            selectorGuard.setRunning(selectorGuardWaitStatus);
            return status;
        }
    }

    /**
     * Cancels the receive on this session's key when fileID matches nextFile's createdAt or group
     * ID; 0 matches nothing. It runs on the caller's thread and holds the lock while it drains the
     * socket.
     */
    public boolean cancelReceiveTask(long sessionId, long fileID) {
        synchronized ("CHANNEL_LIST") {
            SelectionKey sk;
            boolean selectorGuardWaitStatus = selectorGuard.isRunning();
            boolean status = false;
            selectorGuard.setRunning(false);
            sk = receiveKeys.get(sessionId);
            if (sk != null && sk.isValid()) {
                FileTransfer selectionKeyInfo = (FileTransfer) (sk.attachment());
                if (fileID == 0 || selectionKeyInfo.nextFile == null || selectionKeyInfo.nextFile.createdAt != fileID && selectionKeyInfo.nextFile.offset != fileID) {
                    TransferLogger.error(" -- cancelReceiveOneFile -- can not find same id in selectionkey. userID: "+ sessionId+" - fileID"+fileID);
                    status = false;
                } else {
                    SocketChannel sc;
                    // 保存被取消的文件，防止本文件的在传数据发送进来的时候，重新开始文件接收模式
                    if (selectionKeyInfo.nextFile.offset == fileID) {
                        // Only a group-ID match is recorded, so later files of that group are
                        // refused by addReceiveTask.
                        cancelledIds.put(fileID,fileID);
                    }
                    // verified makes receiveFileChunk ignore chunks that arrive after the drain.
                    selectionKeyInfo.verified = true;
                    sc = (SocketChannel) sk.channel();
                    // Drain loop: sleep 100 ms, read up to 64 KB and discard it, and repeat until
                    // a read returns 0 or less or throws; even an idle socket costs one 100 ms
                    // sleep.
                    ByteBuffer tempBuf = ByteBuffer.allocate(64 * 1024);
                    int readCount = 0;

                    //每次睡眠100毫秒后读取并丢弃通道中剩余的文件数据，直到读不到数据
                    boolean readNext = true;
                    while (readNext) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            TransferLogger.error(android.util.Log.getStackTraceString(e));
                        }
                        tempBuf.clear();
                        try {
                            readCount = sc.read(tempBuf);
                        } catch (IOException e) {
                            TransferLogger.error(android.util.Log.getStackTraceString(e));
                            readCount = 0;
                        }
                        TransferLogger.error("读取没有用的文件数据，并丢弃，readCount: "+readCount);
                        if (readCount <= 0) {
                            readNext = false;
                        }
                    }

                    tempBuf.clear();

                    // The partial file is closed and deleted; close errors are logged and the
                    // deletion still happens.
                    selectionKeyInfo.resetWriteChunk();
                    try {
                        selectionKeyInfo.recvBuffer = null;
                        selectionKeyInfo.channel.close();
                        selectionKeyInfo.raf.close();
                    } catch (IOException e1) {
                        TransferLogger.error(android.util.Log.getStackTraceString(e1));
                    }
                    selectionKeyInfo.file.delete();
                    // The listener gets notifyNext with code 17 rather than a failure callback.
                    if (listener != null)
                        listener.notifyNext(sessionId, selectionKeyInfo.peer, selectionKeyInfo.nextFile, 17);
                    TransferLogger.error(" -- cancelReceiveOneFile -- find same id in selectionkey. userID: "+ sessionId+" - fileID"+fileID);
                    status = true;
                }
            }
            selectorGuard.setRunning(selectorGuardWaitStatus);
            return status;
        }
    }

    /**
     * Cancels the first receive key whose nextFile matches id by createdAt or group ID and returns
     * that attachment's offset field, or 0 if none matched. With id 0, the first valid key that
     * has any nextFile matches.
     */
    public long cancelReceiveTaskByFile(long id) {
        synchronized ("CHANNEL_LIST") {
            long clientID = 0;
            boolean selectorGuardWaitStatus = selectorGuard.isRunning();
            selectorGuard.setRunning(false);
            Iterator<SelectionKey> si = receiveKeys.values().iterator();
            while (si.hasNext()) {
                SelectionKey sk = si.next();
                if (sk != null && sk.isValid()) {
                    FileTransfer sf = (FileTransfer) sk.attachment();
                    if (sf.nextFile == null || (sf.nextFile.createdAt != id) && id != 0 && sf.nextFile.offset != id) {//id为fileID
                        TransferLogger.error(" -- cancelReceiveOneFile -- can not find same id in selectionkey. - fileID： "+id);
                    } else {
                        // 保存被取消的文件，防止本文件的在传数据发送进来的时候，重新开始文件接收模式
                        if (sf.nextFile.offset == id) {
                            cancelledIds.put(id,id);
                        }
                        sf.verified = true;
                        // The returned ID is the attachment's offset field, which is also what the
                        // listener receives below in place of a session ID.
                        clientID = sf.offset;
                        SocketChannel sc;
                        sc = (SocketChannel) sk.channel();
                        ByteBuffer tempBuf = ByteBuffer.allocate(64 * 1024);
                        int readCount = 0;
                        //每次睡眠100毫秒后读取并丢弃通道中剩余的文件数据，直到读不到数据
                        boolean readNext = true;
                        // Same drain sequence as cancelReceiveTask: 100 ms sleeps and 64 KB
                        // discarding reads until a read returns 0 or less or throws.
                        while (readNext) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                TransferLogger.error(android.util.Log.getStackTraceString(e));
                            }
                            tempBuf.clear();
                            try {
                                readCount = sc.read(tempBuf);
                            } catch (IOException e) {
                                TransferLogger.error(android.util.Log.getStackTraceString(e));
                                readCount = 0;
                            }

                            TransferLogger.error("读取没有用的文件数据，并丢弃，readCount: "+readCount);
                            if (readCount <= 0) {
                                readNext = false;
                            }
                        }

                        tempBuf.clear();

                        // The partial file is closed and deleted as in cancelReceiveTask; break
                        // then stops the scan after this first match.
                        sf.resetWriteChunk();
                        try {
                            sf.recvBuffer = null;
                            sf.channel.close();
                            sf.raf.close();
                        } catch (IOException e1) {
                            TransferLogger.error(android.util.Log.getStackTraceString(e1));
                        }
                        sf.file.delete();

                        if (listener != null)
                            listener.notifyNext(sf.offset, sf.peer, sf.nextFile, 17);
                        TransferLogger.error(" -- cancelReceiveOneFile -- find same id in selectionkey. userID: "+ sf.offset+" - fileID"+id);
                        break;
                    }
                }
            }
            selectorGuard.setRunning(selectorGuardWaitStatus);
            return clientID;
        }
    }
    /**
     * 选择器保护运行后，标记取消该用户的所有文件接收。
     * @param  peer 用户对象
     */
    public boolean cancelReceiveTasks(FileMeta peer) {
        // Sets the receive cancel flag on every valid key whose peer has the same size value as
        // the given peer, without draining the socket or deleting the file; receiveFileChunk then
        // ignores that key's chunks.
        synchronized ("CHANNEL_LIST") {
            SelectionKey sk;
            boolean selectorGuardWaitStatus = selectorGuard.isRunning();
            boolean status = false;
            selectorGuard.setRunning(false);
            Iterator<SelectionKey> si = receiveKeys.values().iterator();
            while (si.hasNext()) {//遍历所有的文件接收者
                sk = si.next();
                if (sk != null && sk.isValid()) {
                    FileTransfer sf = (FileTransfer) sk.attachment();
                    if (sf.peer.size == peer.size) {//文件接收者是当前被检查的用户
                        sf.verified = true;
                        status = true;
                    }
                } else {
                    status = false;
                }
            }
            selectorGuard.setRunning(selectorGuardWaitStatus);
            return status;
        }
    }
}
