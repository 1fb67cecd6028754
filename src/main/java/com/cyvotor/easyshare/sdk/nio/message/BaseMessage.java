/*
 * Header shared by every message: sender, recipient, a type code that each subclass sets, a
 * sequence starting at zero, and a timestamp.
 */
package com.cyvotor.easyshare.sdk.nio.message;

import com.cyvotor.easyshare.sdk.config.FileMeta;

import java.io.Serializable;

public class BaseMessage implements Serializable {

    private static final long serialVersionUID = -60493618998359116L;

    public FileMeta to;
    public FileMeta from;
    public long timestamp = System.currentTimeMillis() + hashCode();
    public int type;

    public long sequence = 0;
}
