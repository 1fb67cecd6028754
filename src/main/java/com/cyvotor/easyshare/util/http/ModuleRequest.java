/*
 * Contract for one module in a batched post: name, params, result callback.
 */
package com.cyvotor.easyshare.util.http;

import org.json.JSONObject;

public interface ModuleRequest {
    String getModuleName();

    JSONObject getParams();

    boolean onResult(boolean success, JSONObject result);
}
