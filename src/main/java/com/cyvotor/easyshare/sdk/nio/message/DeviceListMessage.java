/*
 * Carries a list of FileMeta entries under its own type code; the list stays null until a sender
 * assigns it.
 */
package com.cyvotor.easyshare.sdk.nio.message;

import com.cyvotor.easyshare.sdk.config.FileMeta;

import java.util.List;

public class DeviceListMessage extends BaseMessage {

    private static final long serialVersionUID = 8401488498934860584L;

    public List<FileMeta> devices;

    public DeviceListMessage() {
        this.type = 4129;
    }
}
