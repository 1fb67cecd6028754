/*
 * Thin wrappers that name the shared-preferences keys and defaults for request throttling,
 * update-dialog timing, the user agreement, a feedback address and the invite prompt. Each get and
 * save pair uses the same key, so both sides stay in step.
 */
package com.cyvotor.easyshare.config;

import com.cyvotor.easyshare.util.pref.SharedPrefs;

public class ServerPrefs {

    static public int getHttpReqCacheTime() {
        // In minutes; callers convert with TimeUnit.MINUTES, so the default 240 means four hours.
        return SharedPrefs.getInt("key_http_req_cache_time", 240);
    }

    // http最后请求时间
    public static void saveLastHttpReqTime(long time) {
        SharedPrefs.putLong("key_last_http_req_time", time);
    }

    public static long getLastHttpReqTime() {
        return SharedPrefs.getLong("key_last_http_req_time", 0);
    }

    public static void saveFeedbackEmail(String feedbackEmail) {
        SharedPrefs.putString("KEY_FEEDBACK_EMAIL", feedbackEmail);
    }

    public static String getFeedbackEmail() {
        return SharedPrefs.getString("KEY_FEEDBACK_EMAIL", "");
    }

    /**
     * 保存用户同意或者不同意的配置
     */
    public static void saveUserAgreement(boolean isClick) {
        SharedPrefs.putBoolean("key_user_agreement", isClick);
    }

    /**
     * 返回用户是否同意使用协议
     */
    public static boolean isUserAgreed() {
        return SharedPrefs.getBoolean("key_user_agreement", false);
    }

    //记录检查更新时间
    public static void saveCheckUpdateReqTime(long time) {
        SharedPrefs.putLong("key_check_update_req_cache_time", time);
    }

    //获取检查更新时间
    public static long getCheckUpdateReqTime() {
        return SharedPrefs.getLong("key_check_update_req_cache_time", 0);
    }

    //记录弹框时间
    public static void saveCheckUpdateDialogTime(long time) {
        SharedPrefs.putLong("key_check_update_dialog_show_time", time);
    }

    //获取弹框时间
    public static long getCheckUpdateDialogTime() {
        return SharedPrefs.getLong("key_check_update_dialog_show_time", 0);
    }

    // 保存邀请好友次数
    public static void markInviteFriend() {
        // Writes 5 rather than counting up, so one call turns shouldInviteFriend false.
        SharedPrefs.putLong("key_invite_friend", 5);
    }

    public static boolean shouldInviteFriend() {
        // True only while the stored value is below 4: with the default 0 it is true, and after
        // markInviteFriend stores 5 it is false.
        return SharedPrefs.getLong("key_invite_friend", 0) < 5 && SharedPrefs.getLong("key_invite_friend", 0) < 4;
    }
}
