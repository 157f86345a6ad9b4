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
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class Backend {
    /** A verification code is good for this long after it was issued. */
    static final long CODE_LIFETIME_MS = 10 * 60 * 1000;

    /** Where the files it keeps are served; the app fetches them through the same setting. */
    static final String FILES = "http://203.0.113.10:8081/files/";
    static final String MEMBER_PRICE = "199";

    public static class User {
        public String mobile, passwordHash, nickname, accountype, certificate, openid, invitedBy;
        public String avatar = "";
    }

    static class Code {
        final String value;
        final long issuedAt = System.currentTimeMillis();

        Code(String value) {
            this.value = value;
        }
    }

    public final Map<String, User> users = new ConcurrentHashMap<>();
    final Map<String, Code> codes = new ConcurrentHashMap<>();
    /** Uploaded files by name under FILES. */
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Professional applications by mobile: the fields sent, and "status" pending until approved outside the app. */
    public final Map<String, Map<String, String>> professionals = new ConcurrentHashMap<>();
    /** Paid members; billing answers unpaid, so nothing here adds to it. */
    final Set<String> members = ConcurrentHashMap.newKeySet();
    public final List<Map<String, String>> leaves = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<>());
    /** Sub-accounts and links: owner mobile, phone and type (1, 2 or 3, as the app sends it). */
    public final List<Map<String, String>> relations = Collections.synchronizedList(new ArrayList<>());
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
        routes.put("/user/findid", p -> data(users.containsKey(p.get("mobile")) ? account(users.get(p.get("mobile"))) : ""));
        routes.put("/user/selemobile", this::professionalType);
        routes.put("/user/updateavater", this::updateAvatar);
        routes.put("/user/updafity", this::updateProfessional);
        routes.put("/user/seletype", this::apply);
        routes.put("/storage/upload", p -> p.get("file") == null ? errmsg("no") : errmsg("success", obj("url", p.get("file"))));
        routes.put("/storage/uplodandroid", p -> p.get("fileimg") == null ? errmsg("no") : errmsg("success", p.get("fileimg")));
        routes.put("/ask/add", p -> record(leaves, p, "mobile", "redidate", "overdate", "leaves"));
        routes.put("/work/add", p -> record(reports, p, "mobile", "tests"));
        routes.put("/user/subaccount", this::addSubaccount);
        routes.put("/user/whether", p -> errmsg(members.contains(p.get("mobile")) ? "success" : "no"));
        routes.put("/custprice/members", p -> errmsg("success", obj("price", MEMBER_PRICE)));
        routes.put("/user/invitation", this::invitation);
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
        String type = "application/json; charset=utf-8";
        if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
            body = files.get(path.substring(7));
            type = URLConnection.guessContentTypeFromName(path);
        } else if (route == null) {
            status = 404;
            body = Json.write(data("no such endpoint: " + path)).getBytes(StandardCharsets.UTF_8);
        } else {
            Map<String, String> params = Forms.query(exchange.getRequestURI().getRawQuery());
            params.putAll(Forms.body(exchange.getRequestHeaders().getFirst("Content-Type"), readAll(exchange.getRequestBody()), this::keep));
            body = Json.write(route.apply(params)).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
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

    static Map<String, Object> errmsg(Object errmsg, Object... data) {
        return data.length == 0 ? obj("errmsg", errmsg) : obj("errmsg", errmsg, "data", data[0]);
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
        return obj("mobile", user.mobile, "accountype", user.accountype, "nickname", user.nickname, "avatar", user.avatar);
    }

    /** Keeps an uploaded file and gives the URL it is served at (no commas: the app splits lists on them). */
    String keep(String fileName, byte[] bytes) {
        int dot = fileName.lastIndexOf('.');
        String name = (files.size() + 1) + (dot < 0 ? "" : fileName.substring(dot).replace(",", ""));
        files.put(name, bytes);
        return FILES + name;
    }

    /** Stores the named fields of a request from a registered user when none is empty. */
    private Object record(List<Map<String, String>> into, Map<String, String> p, String... fields) {
        Map<String, String> entry = new HashMap<>();
        for (String field : fields) {
            if (p.get(field) == null || p.get(field).trim().isEmpty()) {
                return errmsg("no");
            }
            entry.put(field, p.get(field));
        }
        if (!users.containsKey(p.get("mobile"))) {
            return errmsg("no");
        }
        into.add(entry);
        return errmsg("success");
    }

    private Object professionalType(Map<String, String> p) {
        Map<String, String> professional = professionals.get(String.valueOf(p.get("mobile")));
        if (professional == null || !"approved".equals(professional.get("status"))) {
            return errmsg("no");
        }
        return errmsg("success", obj("member", professional.get("type")));
    }

    private Object updateAvatar(Map<String, String> p) {
        User user = users.get(String.valueOf(p.get("mobile")));
        if (user == null || p.get("url") == null || p.get("nickname") == null || p.get("nickname").isEmpty()) {
            return errmsg("no");
        }
        user.avatar = p.get("url");
        user.nickname = p.get("nickname");
        return errmsg("success");
    }

    private Object updateProfessional(Map<String, String> p) {
        Map<String, String> professional = professionals.get(String.valueOf(p.get("mobile")));
        if (professional == null || !"approved".equals(professional.get("status"))
                || !professional.get("type").equals(p.get("type"))) {
            return errmsg("no");
        }
        for (String field : new String[]{"name", "avatarUrl", "bankcard", "officeAddress", "professional"}) {
            if (p.get(field) != null) {
                professional.put(field, p.get(field));
            }
        }
        return errmsg("success");
    }

    /** An application to become a professional: one per user, kept pending for review. */
    private Object apply(Map<String, String> p) {
        String mobile = String.valueOf(p.get("mobile"));
        if (!users.containsKey(mobile) || p.get("type") == null) {
            return errmsg("no");
        }
        if (professionals.containsKey(mobile)) {
            return errmsg("failure");
        }
        Map<String, String> application = new HashMap<>(p);
        application.put("status", "pending");
        professionals.put(mobile, application);
        return errmsg("success");
    }

    private Object addSubaccount(Map<String, String> p) {
        String owner = p.get("mobile"), phone = p.get("phone");
        if (!users.containsKey(String.valueOf(owner)) || !users.containsKey(String.valueOf(phone)) || owner.equals(phone)) {
            return errmsg("no");
        }
        synchronized (relations) {
            for (Map<String, String> relation : relations) {
                if (relation.get("mobile").equals(owner) && relation.get("phone").equals(phone)) {
                    return errmsg("no");
                }
            }
        }
        Map<String, String> relation = new HashMap<>();
        relation.put("mobile", owner);
        relation.put("phone", phone);
        relation.put("type", p.get("type"));
        relations.add(relation);
        return errmsg("success");
    }

    /** An invitation code is the inviter's registered number; each user gives one once. */
    private Object invitation(Map<String, String> p) {
        User user = users.get(String.valueOf(p.get("mobile")));
        String code = String.valueOf(p.get("code"));
        if (user == null || !users.containsKey(code) || code.equals(user.mobile)) {
            return errmsg("no", "邀请码无效");
        }
        if (user.invitedBy != null) {
            return errmsg("no", "已经填写过邀请码");
        }
        user.invitedBy = code;
        return errmsg("success", "邀请成功");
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
