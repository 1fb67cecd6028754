package com.cyvotor.easyshare.config;

/**
 * The answer to FeedbackRequest: onSent means the feedback was accepted, onFailed means it was not.
 */
public interface FeedbackCallback {

    void onSent();

    void onFailed();
}
