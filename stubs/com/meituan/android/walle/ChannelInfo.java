/*
 * Small working replacement for the channel reader library (not served by the registries): the
 * channel that the build wrote into the APK.
 */
package com.meituan.android.walle;

public class ChannelInfo {
    private final String channel;

    public ChannelInfo(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }
}
