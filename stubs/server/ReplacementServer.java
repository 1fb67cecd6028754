/*
 * Replacement for the maker's servers, which can't be had here (a small working server on the
 * JDK's com.sun.net.httpserver, bound to 127.0.0.1). It speaks what the app sends:
 *  - POST /intf/index?token=T with form field data = base64 of {..., modules: {name: params}}:
 *    checks T against the data's signature and answers {errno, msg, modules: {name: {errno, data}}}
 *    from its own data (data.json beside this file, read when it starts; setData changes it):
 *    getUpdateConfig gives the latest release's fields when its version_code is above the
 *    request's appVer, else empty data; getHotAppRecommendConfig gives {applist}; other modules
 *    answer errno 1. uploadUserFeedback is stored as it arrives.
 *  - GET /share?... (statistics beacons) and POST /errorlog/crash.php (crash reports): recorded.
 * Every request is recorded (requests()). The app is pointed at it with the system property
 * easyshare.server = http://127.0.0.1:<port> (see AppConfig.serverUrl).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReplacementServer {

    /** One request as it arrived. */
    public static class Request {
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> form;

        Request(String path, Map<String, String> query, Map<String, String> form) {
            this.path = path;
            this.query = query;
            this.form = form;
        }
    }

    private final HttpServer server;
    private JSONObject data;
    private final List<Request> requests = new ArrayList<>();
    private final List<JSONObject> feedback = new ArrayList<>();

    public ReplacementServer(int port) throws Exception {
        data = new JSONObject(Files.readString(Paths.get("stubs/server/data.json")));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public ReplacementServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** A copy of the server's data: the latest release and the recommended apps. */
    public synchronized JSONObject data() throws Exception {
        return new JSONObject(data.toString());
    }

    /** Replaces the server's data, as an edit of data.json would before a start. */
    public synchronized void setData(JSONObject data) {
        this.data = data;
    }

    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    public synchronized List<JSONObject> feedback() {
        return new ArrayList<>(feedback);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String answer = "ok";
        try {
            if (path.endsWith("/intf/index")) {
                String data = form.get("data");
                if (data == null || !sign(data).equals(query.get("token"))) {
                    answer = "{\"errno\":2,\"msg\":\"bad token\"}";
                } else {
                    JSONObject payload = new JSONObject(new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8));
                    answer = answerModules(payload).toString();
                }
            }
        } catch (Exception e) {
            answer = "{\"errno\":3,\"msg\":\"" + e.getClass().getSimpleName() + "\"}";
        }
        synchronized (this) {
            requests.add(new Request(path, query, form));
        }
        System.out.println("[server] " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JSONObject answerModules(JSONObject payload) throws Exception {
        JSONObject asked = payload.getJSONObject("modules");
        JSONObject modules = new JSONObject();
        for (java.util.Iterator<String> names = asked.keys(); names.hasNext(); ) {
            String name = names.next();
            JSONObject module = new JSONObject();
            if ("uploadUserFeedback".equals(name)) {
                feedback.add(asked.getJSONObject(name));
                module.put("errno", 0);
            } else if ("getUpdateConfig".equals(name)) {
                JSONObject release = new JSONObject(data.getJSONObject("release").toString());
                int latest = release.getInt("version_code");
                release.remove("version_code");
                module.put("errno", 0).put("data", latest > payload.getInt("appVer") ? release : new JSONObject());
            } else if ("getHotAppRecommendConfig".equals(name)) {
                module.put("errno", 0).put("data", new JSONObject().put("applist", data.getJSONArray("applist")));
            } else {
                module.put("errno", 1);
            }
            modules.put(name, module);
        }
        return new JSONObject().put("errno", 0).put("msg", "ok").put("modules", modules);
    }

    private static String sign(String data) {
        return DigestUtils.md5Hex("examplecorp_" + DigestUtils.md5Hex(data) + "share");
    }

    private static Map<String, String> parse(String encoded) throws IOException {
        Map<String, String> values = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return values;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            values.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return values;
    }
}
