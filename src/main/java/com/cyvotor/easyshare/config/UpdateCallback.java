package com.cyvotor.easyshare.config;

/**
 * Also reused by FeedbackRequest: onNoUpdate means the feedback was accepted, onUpdateFailed means
 * it was not.
 */
public interface UpdateCallback {

    void onNoUpdate();

    void onUpdateFailed();
}
