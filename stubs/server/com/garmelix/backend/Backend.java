/*
 * Stand-in for the app's backend HTTP server, which cannot be had. JDK HttpServer on 127.0.0.1,
 * state in memory, only the endpoints the app calls. The app reaches it through Java's HTTP proxy
 * setting (http.proxyHost/http.proxyPort), so it answers proxy-form requests for both of the
 * fixed addresses the code names: only the path counts.
 */
package com.garmelix.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class Backend {
    /** A verification code is good for this long after it was issued. */
    static final long CODE_LIFETIME_MS = 10 * 60 * 1000;

    static class User {
        String mobile, passwordHash, nickname, accountype, certificate, openid;
    }

    static class Code {
        final String value;
        final long issuedAt = System.currentTimeMillis();

        Code(String value) {
            this.value = value;
        }
    }

    final Map<String, User> users = new ConcurrentHashMap<>();
    final Map<String, Code> codes = new ConcurrentHashMap<>();
    private final Map<String, Function<Map<String, String>, Object>> routes = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    public Backend() {
        routes.put("/lawyer/captcha", p -> data(issueCode(p.get("phone"))));
        routes.put("/login/findmobile", p -> data(users.containsKey(p.get("mobile")) ? issueCode(p.get("mobile")) : "no"));
        routes.put("/login/registered", this::register);
        routes.put("/login/changepassword", this::changePassword);
        routes.put("/login/loginuser", this::login);
        routes.put("/login/binding", this::bind);
    }

    public Backend start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Function<Map<String, String>, Object> route = routes.get(path);
        byte[] body;
        int status = 200;
        if (route == null) {
            status = 404;
            body = Json.write(data("no such endpoint: " + path)).getBytes(StandardCharsets.UTF_8);
        } else {
            Map<String, String> params = Forms.query(exchange.getRequestURI().getRawQuery());
            params.putAll(Forms.body(exchange.getRequestHeaders().getFirst("Content-Type"), readAll(exchange.getRequestBody())));
            body = Json.write(route.apply(params)).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static Map<String, Object> data(Object data) {
        return obj("data", data);
    }

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Issues a 6-digit code for a mobile; there is no SMS gateway, so it is logged and returned. */
    String issueCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, new Code(code));
        System.out.println("[backend] code for " + mobile + ": " + code);
        return code;
    }

    /** The code now issued to a mobile, or null: what the SMS would bring. */
    public String codeFor(String mobile) {
        Code code = codes.get(mobile);
        return code == null ? null : code.value;
    }

    /** The app checks the code itself and sends none; the most the server can ask is a recent one. */
    boolean takeCode(String mobile) {
        Code code = codes.remove(mobile);
        return code != null && System.currentTimeMillis() - code.issuedAt < CODE_LIFETIME_MS;
    }

    static String hash(String password) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, Object> account(User user) {
        return obj("mobile", user.mobile, "accountype", user.accountype, "nickname", user.nickname);
    }

    private Object register(Map<String, String> p) {
        String mobile = p.get("mobile");
        if (users.containsKey(mobile)) {
            return data("registered");
        }
        if (mobile == null || p.get("password") == null || !takeCode(mobile)) {
            return data("no");
        }
        User user = new User();
        user.mobile = mobile;
        user.passwordHash = hash(p.get("password"));
        user.nickname = p.get("nickname");
        user.accountype = p.get("accountype");
        user.certificate = p.get("certificate");
        user.openid = p.get("openid");
        users.put(mobile, user);
        return data("success");
    }

    private Object changePassword(Map<String, String> p) {
        User user = users.get(p.get("mobile"));
        if (user == null || p.get("password") == null || !takeCode(user.mobile)) {
            return data("no");
        }
        user.passwordHash = hash(p.get("password"));
        return data("success");
    }

    private Object login(Map<String, String> p) {
        User user = users.get(p.get("mobile"));
        if (user == null) {
            return obj("code", "303", "data", "no");
        }
        if (!user.passwordHash.equals(hash(String.valueOf(p.get("password"))))) {
            return obj("code", "301", "data", "no");
        }
        return obj("code", "200", "data", account(user));
    }

    private Object bind(Map<String, String> p) {
        User user = users.get(p.get("mobile"));
        String openid = p.get("openid");
        if (user == null) {
            return obj("code", "303", "data", "no");
        }
        if (user.openid != null && !user.openid.equals(openid)) {
            return obj("code", "301", "data", "no");
        }
        user.openid = openid;
        return obj("code", "200", "data", account(user));
    }
}
