package com.cyvotor.easyshare.datatransfer.data;

import java.io.Serializable;

/**
 * One app-level message between two devices, carried serialized inside the engine's byte message:
 * a code (100 prepare, 101 manifest, 102 request data, 104 end, 105 no room, 106 ready) and its
 * payload, a String or null.
 */
public class Packet implements Serializable {
    /**
     * Both devices must hold the same value, or deserialization fails with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    public int code;

    /**
     * Must be Serializable or null; otherwise serializing the packet throws
     * NotSerializableException.
     */
    public Object payload;

    public Packet(int code, Object payload) {
        this.code = code;
        this.payload = payload;
    }
}
