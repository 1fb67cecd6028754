/*
 * Mutable state for one file transfer with a peer: sizes and byte counts, flags, file handles and
 * the NIO buffers that move the data. allocateBuffers sets up the working buffers, and
 * releaseResources clears them and drops the file references, so the buffers exist only between
 * those two calls. Read and write chunk sizes start at 256, and the two reset methods set them
 * back to that value.
 */
package com.cyvotor.easyshare.sdk.nio.model;

import com.cyvotor.easyshare.sdk.config.FileMeta;
import com.cyvotor.easyshare.sdk.nio.NioProcessor;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.List;

public class FileTransfer {

    public File file;

    public long totalSize;

    public long offset = 0;

    public boolean paused = false;

    public long bytesDone = 0;

    public boolean cancelled = false;

    public boolean completed = false;

    public long startTime = 0;

    public FileMeta peer;

    public List<FileInfo> pendingFiles;

    public int readChunkSize = 256;

    public int writeChunkSize = 256;

    public boolean keepAlive = false;

    public boolean verified = false;

    public long lastAckOffset = 0;

    public long lastSpeedBytes = 0;

    public long elapsedMs = 0;

    public String taskId;

    public File tempFile;

    public RandomAccessFile tempRaf;

    public FileChannel tempChannel;

    public long sentBytes = 0;

    public long receivedBytes = 0;

    public long lastActivity = 0;

    public long deadline = 0;

    public byte[] chunkBuffer;

    public ByteBuffer headerBuffer;

    public ByteBuffer lengthBuffer;

    public ByteBuffer writeBuffer;

    public ByteBuffer scratchBuffer;

    public ByteBuffer readBuffer;

    public ByteBuffer sendBuffer;

    public ByteBuffer recvBuffer;

    public RandomAccessFile raf;

    public FileChannel channel;

    public FileInfo currentFile;

    public FileInfo nextFile;

    /**
     * Allocates a 6-byte lengthBuffer, a headerBuffer of NioProcessor.sendBufferSize bytes, a
     * 65536-byte readBuffer and a 65530-byte chunkBuffer. The 65530 chunk bytes plus the 6 length
     * bytes make 65536, the size of readBuffer. writeBuffer and scratchBuffer are set to null and
     * not allocated, and sendBuffer and recvBuffer are not touched.
     */
    public void allocateBuffers() {
        headerBuffer = null;
        writeBuffer = null;
        lengthBuffer = null;
        scratchBuffer = null;
        lengthBuffer = ByteBuffer.allocate(6);
        headerBuffer = ByteBuffer.allocate(NioProcessor.sendBufferSize);
        readBuffer = ByteBuffer.allocate(65536);
        chunkBuffer = new byte[65530];
    }

    public void resetReadChunk() {
        this.readChunkSize = 256;
    }

    public void resetWriteChunk() {
        this.writeChunkSize = 256;
    }

    /**
     * Each buffer is cleared only if it is non-null and then set to null, and the other references
     * are simply assigned null. A second call therefore changes nothing more, and allocateBuffers
     * must run again before any buffer is used.
     */
    public void releaseResources() {
        if (headerBuffer != null) {
            headerBuffer.clear();
            headerBuffer = null;
        }
        if (writeBuffer != null) {
            writeBuffer.clear();
            writeBuffer = null;
        }
        if (scratchBuffer != null) {
            scratchBuffer.clear();
            scratchBuffer = null;
        }
        if (lengthBuffer != null) {
            lengthBuffer.clear();
            lengthBuffer = null;
        }
        if (readBuffer != null) {
            readBuffer.clear();
            readBuffer = null;
        }
        sendBuffer = null;
        recvBuffer = null;
        chunkBuffer = null;
        currentFile = null;
        nextFile = null;
        pendingFiles = null;
    }
}
