/*
 * Carries an int value and a boolean flag, false by default, under its own type code.
 */
package com.cyvotor.easyshare.sdk.nio.message;

public class ValueMessage extends BaseMessage {

    private static final long serialVersionUID = 3663935964048656015L;

    public int value;

    public boolean flagged = false;

    public ValueMessage() {
        this.type = 304;
    }
}
