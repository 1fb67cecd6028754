/*
 * Exposes a selector loop's running flag and its record of closed keys; both transfer loops
 * implement it.
 */
package com.cyvotor.easyshare.sdk.nio;

import java.nio.channels.SelectionKey;

public interface SelectionHandler {
    public void setRunning(boolean paramBoolean);

    public boolean isRunning();

    public void markKeyClosed(SelectionKey paramSelectionKey);

    public boolean isKeyClosed(SelectionKey paramSelectionKey);
}
