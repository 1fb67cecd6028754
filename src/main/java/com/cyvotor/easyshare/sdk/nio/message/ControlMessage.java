/*
 * Carries an int mode, which starts at 1, under its own type code.
 */
package com.cyvotor.easyshare.sdk.nio.message;

public class ControlMessage extends BaseMessage {

    private static final long serialVersionUID = 8193438911750015526L;

    public int mode = 1;

    public ControlMessage() {
        this.type = 256;
    }
}
