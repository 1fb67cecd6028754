/*
 * Asks the Play Install Referrer service how the app was installed and reports the answer to
 * StatisticsQueue. requestInstallReferrer builds a client on the application context and opens a
 * connection. When the listener gets an OK response, it reads the referrer string and sends it as
 * one event. It then pulls utm_source out of that string and sends it as a second event when
 * present. The connection is closed in the callback after any response code, so each call makes
 * one query.
 */
package com.cyvotor.easyshare.receiver;

import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.cyvotor.easyshare.util.analytics.StatisticsQueue;
import com.cyvotor.framework.utils.AppContext;
import com.cyvotor.framework.utils.log.Logger;

/**
 * 获取InstallReferrer 参数
 */

public class InstallReferrerHelper {

    public static void requestInstallReferrer() {
        try {
            final InstallReferrerClient client = InstallReferrerClient.newBuilder(AppContext.getContext()).build();

            client.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {

                    switch (responseCode) {
                        case InstallReferrerClient.InstallReferrerResponse.OK:
                            // Connection established
                            ReferrerDetails response = null;
                            try {
                                response = client.getInstallReferrer();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }

                            // A null response here means getInstallReferrer threw RemoteException,
                            // and then neither statistics event is sent.
                            if (response != null) {
                                String referrerUrl = response.getInstallReferrer();
                                Logger.info("InstallReferrer", "installReferrer =" + referrerUrl);
                                // 安装渠道统计
                                StatisticsQueue.getInstance().sendWithEx1("app_env", "app_new_install_referrer", referrerUrl, false);
                                // The referrer is a bare query string, so prefixing "?" lets Uri
                                // read it as a query; for example "utm_source=abc&utm_medium=xyz"
                                // becomes "?utm_source=abc&utm_medium=xyz" and getQueryParameter
                                // returns "abc".
                                Uri uri = Uri.parse("?" + referrerUrl);
                                String utm_source = uri.getQueryParameter("utm_source");
                                Logger.info("InstallReferrer", "onReceive channel " + utm_source);

                                // A missing utm_source key yields null, so the channel event is
                                // sent only when the key exists and is non-empty.
                                if (!TextUtils.isEmpty(utm_source)) {
                                    StatisticsQueue.getInstance().sendWithEx1("app_env", "app_new_install_channel", utm_source, true);
                                }

                            }
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                            // API not available on the current Play Store app
                            Logger.warn("InstallReferrer", "API not available on the current Play Store app");
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                            // Connection couldn't be established
                            Logger.warn("InstallReferrer", "Connection could not be established");
                            break;
                    }

                    // This runs for every response code, including codes with no case above, so
                    // the client is released after a single attempt.
                    client.endConnection();

                }

                // A dropped connection is ignored and no reconnect is tried; another query needs a
                // new requestInstallReferrer call.
                @Override
                public void onInstallReferrerServiceDisconnected() {
                }
            });
        } catch (Exception e) {
            // Failures thrown while building the client or starting the connection are printed
            // here, and the request is dropped.
            e.printStackTrace();
        }

    }


}
