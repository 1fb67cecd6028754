/*
 * Posts batched module requests to a remote endpoint and hands each module its own part of the
 * reply. A static block builds a JSON string of device and app fields once, and buildBaseParams
 * copies it with a timestamp for each request. fetchModules runs postModules on a background
 * thread. postModules merges every module's params under "modules", base64-encodes the whole
 * object into a form field, signs it into the URL token and parses the reply. Results then go to
 * each module on the main thread. The singleton and the OkHttpClient are created lazily on first
 * use and then reused.
 */
package com.cyvotor.easyshare.util.http;

import android.os.Build;
import android.text.TextUtils;

import com.cyvotor.easyshare.model.AppConfig;
import com.cyvotor.easyshare.util.CpuUtils;
import com.cyvotor.easyshare.util.DeviceIdProvider;
import com.cyvotor.easyshare.util.StorageUtils;
import com.cyvotor.framework.utils.CodecUtils;
import com.cyvotor.framework.utils.DiskUtils;
import com.cyvotor.framework.utils.MemoryUtils;
import com.cyvotor.framework.utils.ThreadUtils;
import com.cyvotor.framework.utils.collection.CollectionUtils;
import com.cyvotor.framework.utils.log.Logger;

import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient {

    private static HttpClient instance;

    private static OkHttpClient client;

    /**
     * Holds the endpoint format, whose %s is filled with the signature from sign.
     */
    interface ApiUrl {
        /**
         * Chosen once when the interface is initialized; later changes to AppConfig.debugMode
         * have no effect.
         */
        String url = AppConfig.serverUrl(AppConfig.debugMode ?
                "https://beta-share.examplecorp.example/intf/index?token=%s" : "https://share.examplecorp.example/intf/index?token=%s");
    }

    /**
     * JSON text of the device fields, built once in the static block; it stays null if building
     * throws JSONException.
     */
    private static String baseParams;

    static {
        JSONObject info = new JSONObject();
        try {
            info.put("model", Build.MODEL);
            info.put("brand", Build.BRAND);
            info.put("appVer", 5);
            info.put("channel", AppConfig.channel);
            info.put("mid", DeviceIdProvider.getDeviceId());
            info.put("cpu_id", CpuUtils.getCpuId());
            info.put("ram_size", MemoryUtils.getRamSize());
            info.put("rom_size", DiskUtils.getTotalSize(StorageUtils.getRootPath()));
            info.put("lang", AppConfig.language);
            info.put("user_country", AppConfig.countryCode);
            info.put("area", "apse");
            baseParams = info.toString();
        } catch (JSONException e) {
            Logger.error("HttpClient", e);
        }
    }

    private HttpClient() {
    }

    public static HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    public static OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    public void fetchModules(final List<ModuleRequest> modules) {
        ThreadUtils.runOnBackground(new Runnable() {
            @Override
            public void run() {
                // The blocking network call runs here, off the main thread.
                final JSONObject result = postModules(modules);
                // A null list gets no callbacks, and an empty list reaches the loop but produces
                // none.
                if (modules != null) {
                    ThreadUtils.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            for (ModuleRequest module : modules) {
                                // Each module gets the sub-object under its own name, but success
                                // reflects only the whole call, so a module can see success true
                                // with a null response when its key is absent; onResult's return
                                // value is ignored.
                                JSONObject moduleResponse = (result == null ? null
                                        : result.optJSONObject(module
                                        .getModuleName()));
                                module.onResult(result != null, moduleResponse);
                            }
                        }
                    });
                }
            }
        });
    }

    private JSONObject postModules(List<ModuleRequest> list) {
        // Null or empty lists are rejected before any request is built.
        if (CollectionUtils.isEmpty(list)) {
            Logger.error("HttpClient", "shit, module list is empty");
            return null;
        }

        JSONObject requestData = buildBaseParams();
        try {
            JSONObject moduleParams = new JSONObject();
            for (ModuleRequest r : list) {
                // Modules with no name or with null params are logged and left out, and the rest
                // of the batch is still sent.
                if (!TextUtils.isEmpty(r.getModuleName())) {
                    if (r.getParams() != null) {
                        moduleParams.put(r.getModuleName(), r.getParams());
                    } else {
                        Logger.error("HttpClient",
                                String.format("shit, module %s post null object",
                                        r.getModuleName()));
                    }
                } else {
                    Logger.error("HttpClient",
                            String.format("shit, module %s got empty moduleName",
                                    r.getClass().getSimpleName()));
                }
            }
            // The payload holds the base device fields, the timestamp t, and modules mapping each
            // name to its params.
            requestData.put("modules", moduleParams);
        } catch (Throwable t) {
            Logger.info("HttpClient",
                    "shit, construct post data failed, module list: " + list.toString(), t);
            return null;
        }

        // The field sent as "data" is the base64 payload, and the URL token is a signature
        // derived from it.
        String data = CodecUtils.base64Encode(requestData.toString());
        String url = String.format(ApiUrl.url, sign(data));

        FormBody body = new FormBody.Builder()
                .add("data", data)
                .build();

        Request post = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        try {
            // execute blocks until the reply arrives, so this method must not run on the main
            // thread.
            Response response = getClient().newCall(post).execute();
            // string() reads the whole body and closes it, so the body is read once before the
            // status check.
            String str = response.body().string();
            if (response.isSuccessful() && !TextUtils.isEmpty(str)) {
                try {
                    JSONObject json = new JSONObject(str);
                    // Only errno 0 counts as success; a missing errno defaults to -1 and fails.
                    boolean result = json.optInt("errno", -1) == 0;
                    Logger.info("HttpClient",
                            String.format(
                                    "success to get result from examplecorp server, errno=%d, msg=%s",
                                    json.optInt("errno", -1),
                                    json.optString("msg")));
                    if (result) {
                        // This is null when the reply has no modules object, and fetchModules then
                        // reports failure to every module.
                        return json.optJSONObject("modules");
                    }
                } catch (Throwable e) {
                    Logger.info("HttpClient", "invalid response: " + str, e);
                }
            } else {
                Logger.error("HttpClient",
                        "post failed, responseCode:" + response.code() + " str:"
                                + str);
            }
        } catch (Throwable t) {
            Logger.info("HttpClient", "post failed becoz of unknown reason",
                    t);
        }
        // Non-success HTTP codes, an errno other than 0, unparsable JSON and network errors all
        // end here with null.
        return null;
    }

    /**
     * Sends synchronously and reports only whether the status was 2xx; the body is closed unread,
     * and any exception gives false.
     */
    public boolean sendRequest(Request request) {
        try {
            Response response = getClient().newCall(request).execute();
            boolean success = response.isSuccessful();
            response.body().close();
            return success;
        } catch (Throwable t) {
            Logger.warn("HttpClient", t);
            return false;
        }
    }

    public static JSONObject buildBaseParams() {
        try {
            // Reparsing the shared string gives each request a fresh object, so adding t never
            // changes baseParams.
            JSONObject data = new JSONObject(baseParams);
            data.put("t", System.currentTimeMillis());
            return data;
        } catch (Throwable t) {
            Logger.error("HttpClient", "build base object failed", t);
            return null;
        }
    }

    private static String sign(String data) {
        // The token is an MD5 over the payload's MD5 wrapped in fixed prefix and suffix strings,
        // so it changes with every payload.
        return CodecUtils.md5("examplecorp_" + CodecUtils.md5(data) + "share");
    }
}
