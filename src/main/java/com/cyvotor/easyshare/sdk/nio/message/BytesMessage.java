/*
 * Carries a raw byte array under its own type code, set in the constructor.
 */
package com.cyvotor.easyshare.sdk.nio.message;

public class BytesMessage extends BaseMessage {

    private static final long serialVersionUID = -1435776465821063314L;

    public byte[] data;

    public BytesMessage() {
        this.type = 528;
    }
}
