// Stand-in for the app's server and WeChat's sign-in API (neither is served here): an in-memory
// HTTP server on this machine for the paths the app calls. Answers JSON.
package standin.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class StandInServer {
    private static final Gson gson = new Gson();
    private static HttpServer server;
    /** username -> user (the fields of loginAndVip.model.User). */
    private static final Map<String, Map<String, Object>> users = new HashMap<>();
    private static final Map<String, String> passwords = new HashMap<>();
    /** key -> config map. */
    private static final Map<String, Map<String, String>> configs = new HashMap<>();
    /** access token -> openid. */
    private static final Map<String, String> tokens = new HashMap<>();
    /** path -> how many more calls answer HTTP 500. */
    private static final Map<String, Integer> failures = new HashMap<>();

    private StandInServer() {
    }

    /** Starts the server once on the loopback address, sets app.server.url to its URL and returns it. */
    public static synchronized String start() {
        if (server == null) {
            InetAddress loopback = InetAddress.getLoopbackAddress();
            try {
                server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            server.createContext("/", StandInServer::handle);
            server.start();
            for (Map<String, ?> store : List.of(users, passwords, configs, tokens, failures)) store.clear();
            putConfig("YOUR_APP_ID", "qq", "12345678");
            System.setProperty("app.server.url",
                    "http://" + loopback.getHostAddress() + ":" + server.getAddress().getPort() + "/");
        }
        return System.getProperty("app.server.url");
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** Stores value under name in the config map of key. */
    public static synchronized void putConfig(String key, String name, String value) {
        configs.computeIfAbsent(key, k -> new LinkedHashMap<>()).put(name, value);
    }

    /** The next times calls of path (e.g. "api/dologin") answer HTTP 500. */
    public static synchronized void failNext(String path, int times) {
        failures.put(path.replaceFirst("^/", ""), times);
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/", "");
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        query.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        int failing = failures.getOrDefault(path, 0);
        Object answer = null;
        int status = 500;
        if (failing > 0) {
            failures.put(path, failing - 1);
        } else {
            answer = answer(path, query);
            status = answer == null ? 404 : 200;
        }
        byte[] body = (answer == null ? "" : gson.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Object answer(String path, Map<String, String> q) {
        String username = q.get("username");
        Map<String, Object> user = users.get(username);
        switch (path) {
            case "api/dologin":
                return signedIn(user, username, q.get("pwd"))
                        ? result(200, "", user) : result(0, "账号或密码错误", null);
            case "api/doRegister":
                if (user != null) return result(1, "账号已存在", null);
                user = new LinkedHashMap<>();
                user.put("appid", q.get("appid"));
                user.put("username", username);
                user.put("nickName", q.get("nickName"));
                user.put("loginType", q.get("loginType"));
                user.put("isVip", 0);
                users.put(username, user);
                passwords.put(username, q.get("pwd"));
                return result(200, "", user);
            case "api/updatePsw":
                if (!signedIn(user, username, q.get("oldPsw"))) return result(0, "原密码错误", null);
                passwords.put(username, q.get("newPsw"));
                return result(200, "", user);
            case "api/delAccount":
                if (!signedIn(user, username, q.get("password"))) return result(0, "账号或密码错误", null);
                users.remove(username);
                passwords.remove(username);
                return result(200, "", null);
            case "api/queryConfigByKey":
                return result(200, "", configs.getOrDefault(q.get("key"), new HashMap<>()));
            case "api/queryVipPriceByKey":
                return result(200, "", List.of(plan("永久会员", "68", "128"), plan("年度会员", "38", "68"),
                        plan("月度会员", "18", "30")));
            case "api/updateVip":
                if (!signedIn(user, username, q.get("psw"))) return result(0, "账号或密码错误", null);
                String vipType = q.get("vipType");
                user.put("isVip", 1);
                user.put("vipType", vipType);
                user.put("orderNo", q.get("orderNo"));
                user.put("vipDay", "1".equals(vipType) ? "365" : "2".equals(vipType) ? "30" : "");
                return result(200, "", user);
            // Any code is accepted here, even a missing one, and simply becomes openid_ plus the
            // code, with appid and secret ignored and tokens that never expire; WeChat's endpoint
            // checks appid and secret and rejects an invalid or already used code with an errcode.
            case "sns/oauth2/access_token":
                String token = UUID.randomUUID().toString();
                String openid = "openid_" + q.get("code");
                tokens.put(token, openid);
                // Only openid and access_token come back here, while WeChat's answer also carries
                // expires_in, refresh_token and scope.
                return Map.of("openid", openid, "access_token", token);
            case "sns/userinfo":
                String known = tokens.get(q.get("access_token"));
                if (known == null || !known.equals(q.get("openid"))) {
                    return Map.of("errcode", 40001, "errmsg", "invalid credential");
                }
                // Only openid and a fixed nickname come back here, while WeChat's userinfo answer
                // also carries fields such as sex and headimgurl.
                return Map.of("openid", known, "nickname", "微信用户");
            default:
                return null;
        }
    }

    private static boolean signedIn(Map<String, Object> user, String username, String password) {
        return user != null && password != null && password.equals(passwords.get(username));
    }

    private static Map<String, Object> result(int code, String msg, Object obj) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("code", code);
        result.put("msg", msg);
        result.put("obj", obj);
        return result;
    }

    private static Map<String, String> plan(String name, String price, String originalPrice) {
        return Map.of("productName", name, "productPrice", price, "productOriginalPrice", originalPrice);
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> fields = new HashMap<>();
        if (form == null || form.isEmpty()) return fields;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }
}
