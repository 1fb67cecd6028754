/*
 * Message with no fields of its own; only its type code differs.
 */
package com.cyvotor.easyshare.sdk.nio.message;

public class AckMessage extends BaseMessage {

    private static final long serialVersionUID = 5049247607341754277L;

    public AckMessage() {
        this.type = 288;
    }
}
