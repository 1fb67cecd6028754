/*
 * Plain mutable holder for one connection option: address, port and token to reach it, enabled and
 * visible flags, a list position and a selected flag. It has no logic, and every field keeps its
 * Java default (null, 0, false) until set.
 */
package com.cyvotor.easyshare.ui.entry;

public class ConnectionConfig {
    private String address;
    private int port;
    private String token;
    private boolean enabled;
    private boolean visible;
    private int position;
    /**
     * Unlike the other fields, it has no accessors and is read and written directly.
     */
    public boolean selected;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

}
