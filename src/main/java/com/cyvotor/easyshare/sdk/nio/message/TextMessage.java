/*
 * Final message type that carries one string under its own type code.
 */
package com.cyvotor.easyshare.sdk.nio.message;

public final class TextMessage extends BaseMessage {

    private static final long serialVersionUID = 5663935964048656015L;

    public String text;

    public TextMessage() {
        this.type = 336;
    }
}
