package com.cyvotor.easyshare.ui.cache;

/**
 * Lets callers ask whether a loader has finished scanning.
 */
public interface Loadable {
    boolean isLoaded();
}
