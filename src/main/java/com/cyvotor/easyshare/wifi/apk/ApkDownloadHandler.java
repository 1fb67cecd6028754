/*
 * Runs a NanoHTTPD web server that answers any request by logging an invite click and streaming
 * the installed package's APK as a download, or a plain-text 500 error if the file cannot be
 * opened.
 */
package com.cyvotor.easyshare.wifi.apk;

import fi.iki.elonen.NanoHTTPD;
import com.cyvotor.easyshare.util.analytics.StatisticsQueue;
import com.cyvotor.framework.utils.ApkLocator;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class ApkDownloadHandler extends NanoHTTPD {

    public ApkDownloadHandler(String hostname, int port) {
        super(hostname, port);
    }

    // Answers every request with this app's own APK as a file download.
    @Override
    public Response serve(IHTTPSession session) {
        try {
            // The statistic is sent before the file is opened, so a click is still logged when the
            // APK lookup fails.
            StatisticsQueue.getInstance().sendNormal("invite", "invite_click_URL",false);
            FileInputStream fileIn = new FileInputStream(new File(ApkLocator.getApkPath("com.cyvotor.easyshare")));
            // Chunked transfer streams the file without knowing its length up front.
            final Response response = newChunkedResponse(Response.Status.OK, "application/vnd.android.package-archive", fileIn);
            response.addHeader("Content-Disposition", "attachment;filename=com.cyvotor.easyshare");
            return response;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only after a FileNotFoundException.
        return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", "server internal error. response is null");
    }
}
