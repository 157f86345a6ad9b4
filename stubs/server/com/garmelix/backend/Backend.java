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
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class Backend {
    /** A verification code is good for this long after it was issued. */
    static final long CODE_LIFETIME_MS = 10 * 60 * 1000;

    /** Where the files it keeps are served; the app fetches them through the same setting. */
    static final String FILES = "http://203.0.113.10:8081/files/";
    static final String MEMBER_PRICE = "199";
    /** The price kinds the app pays for: 21 membership, 22 goods, 23 a contract (the goods' own price). */
    static final String MEMBERSHIP = "21", GOODS = "22", CONTRACT = "23";
    /** The merchant's WeChat Pay account, as the app names it, and the key orders are signed with. */
    static final String APP_ID = "YOUR_WX_APP_ID", PARTNER_ID = "1900000109", PAY_KEY = "stand-in-merchant-key";
    /** What a newly approved professional charges: no screen of the app sets these. */
    static final String GRAPHIC_PRICE = "20", PHONE_PRICE = "30", VIDEO_PRICE = "50";
    /** Professional type codes and their names, as the app's screens send and show them. */
    static final Map<String, String> TYPES = new HashMap<>();

    static {
        String[] names = {"1", "会计", "2", "心理咨询师", "3", "律师", "5", "税务人员", "6", "执业医师", "7", "专利代理师"};
        for (int i = 0; i < names.length; i += 2) {
            TYPES.put(names[i], names[i + 1]);
        }
    }

    /** The goods categories by id, as the app names them in its service tabs. */
    static final Map<String, String> CATEGORIES = new HashMap<>();

    static {
        String[] names = {"1036016", "法律文书代写", "1036018", "合同审查", "1036019", "约见律师", "1036020", "私人法律顾问",
                "1036021", "代写起诉状", "1036022", "代发律师函", "1036023", "刑事会见", "1036024", "法律顾问",
                "1036025", "诉讼案件委托", "1036026", "法律尽职调查委托", "1036027", "海外上市法律辅导",
                "1036028", "国内上市法律辅导", "1036076", "破产保护", "1036056", "代理企业登记注册",
                "1036057", "代理企业纳税申报", "1036058", "代理设计财务块计制度", "1036059", "审计", "1036060", "审阅",
                "1036061", "会计鉴证", "1036062", "合法节税", "1036079", "会计类顾问", "1036051", "英汉互译笔译",
                "1036052", "日汉互译笔译", "1036053", "韩汉互译笔译", "1036054", "同声翻译", "1036078", "中法翻译",
                "1036071", "商务着装", "1036072", "商务妆容", "1036075", "高级商务女装"};
        for (int i = 0; i < names.length; i += 2) {
            CATEGORIES.put(names[i], names[i + 1]);
        }
    }

    static class Message {
        final String from, to, content;
        final long time = System.currentTimeMillis();
        boolean read;

        Message(String from, String to, String content) {
            this.from = from;
            this.to = to;
            this.content = content;
        }
    }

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
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Professional applications by mobile: the fields sent, and "status" pending until approved outside the app. */
    public final Map<String, Map<String, String>> professionals = new ConcurrentHashMap<>();
    /** Paid members; billing answers unpaid, so nothing here adds to it. */
    final Set<String> members = ConcurrentHashMap.newKeySet();
    public final List<Map<String, String>> leaves = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<>());
    /** Sub-accounts and links: owner mobile, phone and type (1, 2 or 3, as the app sends it). */
    public final List<Map<String, String>> relations = Collections.synchronizedList(new ArrayList<>());
    /** Chat messages, oldest first. */
    final List<Message> messages = Collections.synchronizedList(new ArrayList<>());
    /** Goods for sale, by id; a goods' type is the name of its category. */
    final Map<String, Map<String, String>> goods = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Cart lines by the number that the app sends for its cart. */
    final Map<String, List<Map<String, String>>> carts = new ConcurrentHashMap<>();
    private int lastId;
    /** Contract e-mail requests: contract id, address and time. */
    public final List<Map<String, String>> recipients = Collections.synchronizedList(new ArrayList<>());
    /** WeChat Pay orders by prepay id; each stays unpaid until WeChat's server says otherwise, which never comes here. */
    public final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    /** What the app reported of WeChat's answers: 1 paid, 2 failed or cancelled. A client's word pays nothing. */
    public final List<String> payReports = Collections.synchronizedList(new ArrayList<>());
    /** Consultations begun (the app's push to the professional): mobile, phone and type. */
    public final List<Map<String, String>> consultations = Collections.synchronizedList(new ArrayList<>());
    /** Connected calls the app reported: mobile, phone, type and member. */
    public final List<Map<String, String>> calls = Collections.synchronizedList(new ArrayList<>());
    /** The uploaded home video's URL, or "" until there is one. */
    volatile String homeVideo = "";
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
        routes.put("/custprice/members", p -> errmsg("success", obj("id", MEMBERSHIP, "price", MEMBER_PRICE)));
        routes.put("/custprice/cust", this::order);
        routes.put("/wxpay/videowhe", p -> {
            payReports.add(String.valueOf(p.get("type")));
            return errmsg("success");
        });
        routes.put("/user/invitation", this::invitation);
        routes.put("/chatmaster/add", this::addMessage);
        routes.put("/chatmaster/find", this::conversation);
        routes.put("/chatmaster/list", this::conversations);
        routes.put("/lawyer/list", p -> p.containsKey("typeid") ? recommended(p) : data(listed("3")));
        routes.put("/lawyer/listid", this::professionalDetails);
        routes.put("/accounting/list", p -> data(listed("1")));
        routes.put("/taxation/list", p -> data(listed("5")));
        routes.put("/phys/list", p -> data(listed("6")));
        routes.put("/patent/list", p -> data(listed("7")));
        routes.put("/advisoy/list", p -> data(listed("2")));
        routes.put("/wxpay/vido", this::consultation);
        routes.put("/jpush/index", p -> record(consultations, p, "mobile", "phone", "type"));
        routes.put("/myorder/call", p -> record(calls, p, "mobile", "phone", "type", "member"));
        routes.put("/mygoods/add", this::addGoods);
        routes.put("/mygoods/list/{category}", this::category);
        routes.put("/cart/add", this::addToCart);
        routes.put("/cart/index", p -> obj("errmsg", "success", "newslist", obj("cartList", cart(p.get("mobile")))));
        routes.put("/cart/delete", this::deleteFromCart);
        routes.put("/mygoods/listid", p -> data(myGoods(String.valueOf(p.get("mobile")))));
        routes.put("/mygoods/details", this::myGoodsDetails);
        routes.put("/mygoods/upda", this::updateGoods);
        routes.put("/mygoods/shelf", p -> errmsg(goods.remove(String.valueOf(p.get("id"))) == null ? "no" : "success"));
        routes.put("/mygoods/upnumber", p -> errmsg(addedToday(String.valueOf(p.get("mobile"))) ? "no" : "success"));
        routes.put("/user/child", p -> data(related(p.get("mobile"), true, "mobile", "1", "2")));
        routes.put("/friend/listid", p -> data(related(p.get("mobile"), true, "mobile", "3")));
        routes.put("/related/findif", p -> data(related(p.get("mobile"), false, "phone", "3")));
        routes.put("/book/list", p -> obj("newslist", book(String.valueOf(p.get("mobile")))));
        routes.put("/mygoods/list", p -> data(goodsList(false)));
        routes.put("/mygoods/viod", p -> data(goodsList(true)));
        routes.put("/mygoods/chado", this::search);
        routes.put("/mygoods/deta", this::goodsDetails);
        routes.put("/imagead/list", p -> data(banner()));
        routes.put("/video/list", p -> data(obj("url", homeVideo)));
        routes.put("/video/update", p -> {
            if (p.get("file") == null) {
                return errmsg("no");
            }
            homeVideo = p.get("file");
            return errmsg("success", obj("url", homeVideo));
        });
        routes.put("/chatmaster/numberof", p -> errmsg("success", unread(String.valueOf(p.get("mobile")))));
        routes.put("/contract/list", p -> data(contracts()));
        routes.put("/contract/recipient", this::recipient);
        String[][] seeded = {{"劳动合同", "50", "用人单位与劳动者订立的劳动合同"}, {"买卖合同", "30", "货物买卖双方订立的合同"},
                {"租赁合同", "30", "房屋租赁合同"}};
        for (String[] contract : seeded) {
            Map<String, String> item = new HashMap<>();
            item.put("id", nextId());
            item.put("name", contract[0]);
            item.put("retailPrice", contract[1]);
            item.put("detail", contract[2]);
            item.put("goodtype", "合同");
            item.put("multipleUrl", "");
            item.put("downloadUrl", keep(contract[0] + ".txt", (contract[0] + "\n" + contract[2] + "\n").getBytes(StandardCharsets.UTF_8)));
            goods.put(item.get("id"), item);
        }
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
        // the app asks for a goods category as /mygoods/list/ followed by its id
        boolean category = path.matches("/mygoods/list/\\d+");
        Function<Map<String, String>, Object> route = routes.get(category ? "/mygoods/list/{category}" : path);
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
            if (category) {
                params.put("category", path.substring("/mygoods/list/".length()));
            }
            params.putAll(Forms.body(exchange.getRequestHeaders().getFirst("Content-Type"), readAll(exchange.getRequestBody()), this::keep));
            body = Json.write(route.apply(params)).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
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
        return hex("SHA-256", password);
    }

    static String hex(String algorithm, String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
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

    /** Whether any of the named fields is missing or blank. */
    static boolean blank(Map<String, String> p, String... fields) {
        for (String field : fields) {
            if (p.get(field) == null || p.get(field).trim().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** Stores the named fields of a request from a registered user when none is empty. */
    private Object record(List<Map<String, String>> into, Map<String, String> p, String... fields) {
        if (blank(p, fields) || !users.containsKey(p.get("mobile"))) {
            return errmsg("no");
        }
        Map<String, String> entry = new HashMap<>();
        for (String field : fields) {
            entry.put(field, p.get(field));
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

    /** The review outside the app: approves an application, so that its professional is listed. */
    public void approve(String mobile) {
        Map<String, String> professional = professionals.get(mobile);
        professional.put("status", "approved");
        professional.put("consultationcase", "0");
        professional.put("praise", "0");
        professional.put("graphicprice", GRAPHIC_PRICE);
        professional.put("phoneprice", PHONE_PRICE);
        professional.put("videoprice", VIDEO_PRICE);
    }

    private List<Map<String, String>> approved(String type) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> professional : professionals.values()) {
            if ("approved".equals(professional.get("status")) && professional.get("type").equals(type)) {
                list.add(professional);
            }
        }
        list.sort((a, b) -> a.get("mobile").compareTo(b.get("mobile")));
        return list;
    }

    /** The approved professionals of a type, as the list screens read them. */
    List<Map<String, Object>> listed(String type) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, String> p : approved(type)) {
            list.add(obj("avatarUrl", p.get("avatarUrl"), "name", p.get("name"), "officeAddress", p.get("officeAddress"),
                    "licenseid", p.get("licenseid"), "jobAge", p.get("jobAge"), "consultationcase", p.get("consultationcase"),
                    "praise", p.get("praise"), "mobile", p.get("mobile"), "phoneprice", p.get("phoneprice"),
                    "graphicprice", p.get("graphicprice"), "videoprice", p.get("videoprice"), "member", p.get("type")));
        }
        return list;
    }

    /**
     * Up to three lawyers (typeid 10) or accountants (typeid 20) of a tier: jobage 1 is everyone,
     * 2 and 3 the experts with at least 5 and 10 years.
     */
    private Object recommended(Map<String, String> p) {
        int minYears = 5 * (Integer.parseInt(p.getOrDefault("jobage", "1")) - 1);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, String> professional : approved("20".equals(p.get("typeid")) ? "1" : "3")) {
            if (list.size() < 3 && Integer.parseInt(professional.get("jobAge")) >= minYears) {
                list.add(obj("avatarurl", professional.get("avatarUrl"), "name", professional.get("name"),
                        "userid", professional.get("mobile")));
            }
        }
        return obj("newslist", list);
    }

    private Object professionalDetails(Map<String, String> p) {
        Map<String, String> professional = professionals.get(String.valueOf(p.get("userId")));
        if (professional == null || !"approved".equals(professional.get("status"))) {
            return errmsg("no");
        }
        return obj("newslist", obj("name", professional.get("name"), "avatarurl", professional.get("avatarUrl"),
                "licenseid", professional.get("licenseid"), "consultationcase", professional.get("consultationcase"),
                "praise", professional.get("praise"), "address", professional.get("officeAddress"),
                "jobage", professional.get("jobAge"), "introduction", professional.get("introduction"),
                "experience", professional.getOrDefault("experience", ""), "desc", TYPES.get(professional.get("type"))));
    }

    private Object addMessage(Map<String, String> p) {
        String from = p.get("mobile"), to = p.get("phone"), content = p.get("content");
        if (!users.containsKey(String.valueOf(from)) || !users.containsKey(String.valueOf(to))
                || content == null || content.isEmpty()) {
            return errmsg("no");
        }
        messages.add(new Message(from, to, content));
        return errmsg("success");
    }

    /** The messages between two numbers, oldest first; type 1 marks the asker's own. Those to the asker are now read. */
    private Object conversation(Map<String, String> p) {
        String mobile = String.valueOf(p.get("mobile")), phone = String.valueOf(p.get("phone"));
        List<Map<String, Object>> list = new ArrayList<>();
        synchronized (messages) {
            for (Message message : messages) {
                boolean mine = message.from.equals(mobile) && message.to.equals(phone);
                if (mine || message.from.equals(phone) && message.to.equals(mobile)) {
                    list.add(obj("type", mine ? "1" : "0", "content", message.content));
                    message.read |= !mine;
                }
            }
        }
        return data(list);
    }

    /** One row per number this one has messages with, the latest conversation first. */
    private Object conversations(Map<String, String> p) {
        String mobile = String.valueOf(p.get("mobile"));
        Map<String, Map<String, Object>> rows = new LinkedHashMap<>();
        synchronized (messages) {
            for (int i = messages.size() - 1; i >= 0; i--) {
                Message message = messages.get(i);
                String peer = message.from.equals(mobile) ? message.to : message.to.equals(mobile) ? message.from : null;
                if (peer == null) {
                    continue;
                }
                Map<String, Object> row = rows.computeIfAbsent(peer, k -> obj("anotherId", k, "userId", mobile,
                        "nickname", users.get(k).nickname, "lasttime", String.format("%tF %<tR", message.time), "unread", 0));
                if (message.to.equals(mobile) && !message.read) {
                    row.put("unread", (Integer) row.get("unread") + 1);
                }
            }
        }
        for (Map<String, Object> row : rows.values()) {
            row.put("isXiaoxi", (Integer) row.get("unread") > 0 ? "1" : "0");
        }
        return data(new ArrayList<>(rows.values()));
    }

    synchronized String nextId() {
        return String.valueOf(++lastId);
    }

    private Object addGoods(Map<String, String> p) {
        if (blank(p, "name", "retailPrice", "goodtype", "detail") || !users.containsKey(String.valueOf(p.get("mobile")))) {
            return errmsg("no");
        }
        Map<String, String> item = new HashMap<>(p);
        item.put("id", nextId());
        item.put("sold", "0");
        item.put("praise", "0");
        item.put("unit", "件");
        item.put("time", String.valueOf(System.currentTimeMillis()));
        goods.put(item.get("id"), item);
        return errmsg("success");
    }

    /** A seller's goods, as the shop's grid reads them. */
    private List<Map<String, Object>> myGoods(String mobile) {
        List<Map<String, Object>> list = new ArrayList<>();
        synchronized (goods) {
            for (Map<String, String> item : goods.values()) {
                if (mobile.equals(item.get("mobile"))) {
                    list.add(obj("name", item.get("name"), "id", item.get("id"), "retailPrice", item.get("retailPrice"),
                            "detail", item.get("detail")));
                }
            }
        }
        return list;
    }

    private Object myGoodsDetails(Map<String, String> p) {
        Map<String, String> item = goods.get(String.valueOf(p.get("id")));
        return item == null ? errmsg("no") : errmsg("success", obj("name", item.get("name"),
                "retailPrice", item.get("retailPrice"), "detail", item.get("detail"), "picUrl", picture(item)));
    }

    private Object updateGoods(Map<String, String> p) {
        Map<String, String> item = goods.get(String.valueOf(p.get("id")));
        if (item == null || blank(p, "retailPrice", "goodtype", "detail")) {
            return errmsg("no");
        }
        for (String field : new String[]{"retailPrice", "goodtype", "detail"}) {
            item.put(field, p.get(field));
        }
        return errmsg("success");
    }

    /** Whether the number put goods on sale in the last day: one free upload a day. */
    private boolean addedToday(String mobile) {
        long dayAgo = System.currentTimeMillis() - 24 * 60 * 60 * 1000L;
        synchronized (goods) {
            for (Map<String, String> item : goods.values()) {
                if (mobile.equals(item.get("mobile")) && Long.parseLong(item.getOrDefault("time", "0")) > dayAgo) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The accounts related to a number by sub-accounts of the given types: those it added (owner),
     * or those that added it, each with its number under the given key, its nickname and avatar.
     */
    private List<Map<String, Object>> related(String mobile, boolean owner, String key, String... types) {
        List<Map<String, Object>> list = new ArrayList<>();
        List<String> wanted = java.util.Arrays.asList(types);
        synchronized (relations) {
            for (Map<String, String> relation : relations) {
                String other = owner ? relation.get("phone") : relation.get("mobile");
                if ((owner ? relation.get("mobile") : relation.get("phone")).equals(mobile) && wanted.contains(relation.get("type"))) {
                    list.add(obj(key, other, "nickname", users.get(other).nickname, "avatar", users.get(other).avatar));
                }
            }
        }
        return list;
    }

    /** The address book: every account related to the number either way. */
    private List<Map<String, Object>> book(String mobile) {
        List<Map<String, Object>> list = related(mobile, true, "mobile", "1", "2", "3");
        list.addAll(related(mobile, false, "mobile", "1", "2", "3"));
        return list;
    }

    /** A goods' picture: its video or its first image. */
    static String picture(Map<String, String> item) {
        String pictures = item.get("picUrl") != null ? item.get("picUrl") : item.getOrDefault("multipleUrl", "");
        return pictures.split(",")[0];
    }

    private Object category(Map<String, String> p) {
        String name = CATEGORIES.get(p.get("category"));
        List<Map<String, Object>> list = new ArrayList<>();
        synchronized (goods) {
            for (Map<String, String> item : goods.values()) {
                if (item.get("goodtype").trim().equals(name)) {
                    list.add(obj("picUrl", picture(item), "name", item.get("name"), "brief", item.get("detail"),
                            "retailPrice", item.get("retailPrice"), "unit", item.get("unit"), "sold", item.get("sold"),
                            "praise", item.get("praise"), "id", item.get("id")));
                }
            }
        }
        return name == null ? errmsg("no") : obj("errmsg", "success", "newslist", obj("list", list));
    }

    static boolean isVideo(Map<String, String> item) {
        return "视频".equals(item.get("goodtype"));
    }

    static boolean isContract(Map<String, String> item) {
        return "合同".equals(item.get("goodtype"));
    }

    /** The picture goods, or the video goods, newest first. */
    private List<Map<String, Object>> goodsList(boolean videos) {
        List<Map<String, Object>> list = new ArrayList<>();
        synchronized (goods) {
            for (Map<String, String> item : goods.values()) {
                if (!isContract(item) && isVideo(item) == videos) {
                    list.add(0, obj("picUrl", picture(item), "name", item.get("name"), "detail", item.get("detail"),
                            "retailPrice", item.get("retailPrice"), "id", item.get("id")));
                }
            }
        }
        return list;
    }

    /** The home banner: the first picture of each picture goods, with its id. */
    private List<Map<String, Object>> banner() {
        List<Map<String, Object>> list = new ArrayList<>();
        synchronized (goods) {
            for (Map<String, String> item : goods.values()) {
                if (!isContract(item) && !isVideo(item) && !picture(item).isEmpty()) {
                    list.add(obj("image", picture(item), "id", item.get("id")));
                }
            }
        }
        return list;
    }

    /** Goods and contracts whose name holds the words; type 2 is a contract, VIDEO a video, 1 the rest. */
    private Object search(Map<String, String> p) {
        String words = String.valueOf(p.get("name")).trim();
        List<Map<String, Object>> list = new ArrayList<>();
        synchronized (goods) {
            for (Map<String, String> item : goods.values()) {
                if (!words.isEmpty() && item.get("name").contains(words)) {
                    list.add(obj("name", item.get("name"), "id", item.get("id"),
                            "type", isContract(item) ? "2" : isVideo(item) ? "VIDEO" : "1"));
                }
            }
        }
        return data(list);
    }

    private Object goodsDetails(Map<String, String> p) {
        Map<String, String> item = goods.get(String.valueOf(p.get("id")));
        if (item == null) {
            return errmsg("no");
        }
        return errmsg("success", obj("name", item.get("name"), "retailPrice", item.get("retailPrice"),
                "goodtype", item.get("goodtype"), isVideo(item) ? "picUrl" : "multipleUrl",
                isVideo(item) ? item.get("picUrl") : item.getOrDefault("multipleUrl", ""), "detail", item.get("detail")));
    }

    private List<Map<String, Object>> contracts() {
        List<Map<String, Object>> list = new ArrayList<>();
        synchronized (goods) {
            for (Map<String, String> item : goods.values()) {
                if (isContract(item)) {
                    list.add(obj("id", item.get("id"), "name", item.get("name"), "downloadUrl", item.get("downloadUrl"),
                            "price", item.get("retailPrice"), "descs", item.get("detail")));
                }
            }
        }
        return list;
    }

    /** A request to mail a contract: kept with its address; there is no mail server, so it is logged. */
    private Object recipient(Map<String, String> p) {
        Map<String, String> item = goods.get(String.valueOf(p.get("id")));
        String email = p.get("email");
        if (item == null || !isContract(item) || email == null || !email.contains("@")) {
            return errmsg("no");
        }
        Map<String, String> request = new HashMap<>();
        request.put("id", item.get("id"));
        request.put("email", email);
        request.put("time", String.valueOf(System.currentTimeMillis()));
        recipients.add(request);
        System.out.println("[backend] mail " + item.get("downloadUrl") + " to " + email);
        return errmsg("success");
    }

    private int unread(String mobile) {
        int count = 0;
        synchronized (messages) {
            for (Message message : messages) {
                count += message.to.equals(mobile) && !message.read ? 1 : 0;
            }
        }
        return count;
    }

    /**
     * A WeChat Pay order for a price kind: membership, or goods or a contract by its id. The answer
     * is what the app hands to the WeChat SDK, signed as WeChat Pay signs: MD5 over the sorted
     * fields and the merchant key.
     */
    private Object order(Map<String, String> p) {
        String kind = String.valueOf(p.get("id"));
        Map<String, String> item = goods.get(String.valueOf(p.get("goodid")));
        String amount = MEMBERSHIP.equals(kind) ? MEMBER_PRICE
                : (GOODS.equals(kind) || CONTRACT.equals(kind)) && item != null ? item.get("retailPrice") : null;
        if (amount == null || !users.containsKey(String.valueOf(p.get("mobile")))) {
            return errmsg("no");
        }
        Map<String, String> record = new HashMap<>();
        record.put("kind", kind);
        record.put("goodid", String.valueOf(p.get("goodid")));
        return wechatOrder(p.get("mobile"), amount, record);
    }

    /** What each consultation type costs at a professional: 1 video, 2 phone, 3 text. */
    static final Map<String, String> CONSULTATION_PRICES = new HashMap<>();

    static {
        CONSULTATION_PRICES.put("1", "videoprice");
        CONSULTATION_PRICES.put("2", "phoneprice");
        CONSULTATION_PRICES.put("3", "graphicprice");
    }

    /**
     * A consultation with a professional: one paid order for it (the same number, professional and
     * type) is used up and the app may begin; otherwise a WeChat order for the professional's price.
     */
    private Object consultation(Map<String, String> p) {
        String mobile = String.valueOf(p.get("mobile")), phone = String.valueOf(p.get("phone")), type = String.valueOf(p.get("type"));
        Map<String, String> professional = professionals.get(phone);
        if (!users.containsKey(mobile) || professional == null || !"approved".equals(professional.get("status"))
                || !CONSULTATION_PRICES.containsKey(type)) {
            return errmsg("no");
        }
        for (Map<String, String> order : orders.values()) {
            if ("consultation".equals(order.get("kind")) && mobile.equals(order.get("mobile")) && phone.equals(order.get("phone"))
                    && type.equals(order.get("type")) && "yes".equals(order.get("paid"))) {
                order.put("paid", "used");
                return obj("errmsg", "success", "type", type);
            }
        }
        Map<String, String> record = new HashMap<>();
        record.put("kind", "consultation");
        record.put("phone", phone);
        record.put("type", type);
        Map<String, Object> answer = new LinkedHashMap<>(wechatOrder(mobile, professional.get(CONSULTATION_PRICES.get(type)), record));
        answer.put("errmsg", "no");
        return answer;
    }

    /** Signs a new WeChat Pay order for a number and amount, and keeps it with the given details, unpaid. */
    private Map<String, String> wechatOrder(String mobile, String amount, Map<String, String> details) {
        Map<String, String> order = new java.util.TreeMap<>();
        order.put("appid", APP_ID);
        order.put("partnerid", PARTNER_ID);
        // WeChat Pay hands out real prepay ids from its unified order API. Here one is made up
        // locally, so no WeChat server knows the order, and it stays unpaid.
        order.put("prepayid", "wx" + UUID.randomUUID().toString().replace("-", ""));
        order.put("package", "Sign=WXPay");
        order.put("noncestr", UUID.randomUUID().toString().replace("-", "").substring(0, 16));
        order.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> field : order.entrySet()) {
            signed.append(field.getKey()).append('=').append(field.getValue()).append('&');
        }
        order.put("sign", hex("MD5", signed.append("key=").append(PAY_KEY).toString()).toUpperCase());
        Map<String, String> record = new HashMap<>(order);
        record.putAll(details);
        record.put("mobile", mobile);
        record.put("amount", amount);
        record.put("paid", "no");
        orders.put(order.get("prepayid"), record);
        return order;
    }

    private List<Map<String, String>> cart(String mobile) {
        return carts.computeIfAbsent(String.valueOf(mobile), k -> Collections.synchronizedList(new ArrayList<>()));
    }

    /** Adds goods to a cart; goods already there get the number added. */
    private Object addToCart(Map<String, String> p) {
        Map<String, String> item = goods.get(String.valueOf(p.get("goodsId")));
        int number;
        try {
            number = Integer.parseInt(p.getOrDefault("number", "1"));
        } catch (NumberFormatException e) {
            return errmsg("no");
        }
        if (item == null || number < 1) {
            return errmsg("no");
        }
        List<Map<String, String>> cart = cart(p.get("mobile"));
        synchronized (cart) {
            for (Map<String, String> line : cart) {
                if (line.get("goodsId").equals(item.get("id"))) {
                    line.put("number", String.valueOf(Integer.parseInt(line.get("number")) + number));
                    return errmsg("success");
                }
            }
            Map<String, String> line = new LinkedHashMap<>();
            line.put("productId", nextId());
            line.put("goodsId", item.get("id"));
            line.put("picUrl", picture(item));
            line.put("goodsName", item.get("name"));
            line.put("price", item.get("retailPrice"));
            line.put("number", String.valueOf(number));
            cart.add(line);
        }
        return errmsg("success");
    }

    /** Removes the cart lines named in productIdList, a comma-separated list. */
    private Object deleteFromCart(Map<String, String> p) {
        List<String> ids = new ArrayList<>();
        for (String id : String.valueOf(p.get("productIdList")).split(",")) {
            ids.add(id.trim());
        }
        cart(p.get("mobile")).removeIf(line -> ids.contains(line.get("productId")));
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
