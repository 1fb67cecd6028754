package com.cyvotor.easyshare.ui.cache;

/**
 * Lets callers ask whether a loader is still scanning.
 */
public interface Loadable {
    boolean isLoading();
}
