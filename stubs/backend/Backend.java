// Stand-in for the app's backend server: a small in-memory HTTP server (JDK com.sun.net.httpserver, no
// libraries) answering the requests of ../shared/api-contract.md on the paths of src/main/assets/configs.properties,
// seeded from stubs/backend/seed.json (override with -Dbackend.seed=FILE).
//
// Start it, from the project folder after a build:   java -cp target/classes backend.Backend [PORT]
// (port from the argument or -Dbackend.port, default 8931; listens on 127.0.0.1 only).
// Tests: Backend b = Backend.start(0); ... b.url() ... b.stop();
// Extra plain endpoints: GET /outbox?phone=N (last SMS code), GET /apk/kewang.apk, GET /img/NAME (the seed's
// pictures, in img/ beside seed.json), POST /qiniu/upload?token=T, and, as the HTTP proxy of the app
// (http.proxyHost/http.proxyPort), GET http://img.cdn.example/KEY (the file uploaded under KEY).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class Backend {
    static final int PAGE_SIZE = 10;

    static class Customer {
        String id, phone = "", pwdMd5 = "", nickname = "", headerUrl = "", platformId = "";
    }

    static class Merchant {
        String id, name, address, phone;
        double lon, lat;
        List<Object> photos;
    }

    static class Category {
        String id, merchantId, title, pic, obtainType;
        List<Object> descr;
        int balance, viewcount, hot;
        long startTime, endTime;
    }

    static class Coupon {
        String id, categoryId, customerId, state;
        long time;
    }

    static class Message {
        String id, customerId, title, content, remark, status;
        long createTime, readTime;
    }

    private HttpServer server;
    private final long t0 = System.currentTimeMillis();
    private final Random random = new Random();
    private int nextId = 5000;
    private double shakeHitRate = 0.5;
    private int shakeTries = 3;
    private double signInMaxKm;
    private Map<String, Object> version = new LinkedHashMap<>();
    private final List<Object> banners = new ArrayList<>();
    private final Map<String, Customer> customers = new LinkedHashMap<>();
    private final Map<String, Merchant> merchants = new LinkedHashMap<>();
    private final Map<String, Category> categories = new LinkedHashMap<>();
    private final List<Coupon> coupons = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private final Map<String, String> tokens = new HashMap<>();           // token -> customer id
    private final Map<String, String> codes = new HashMap<>();            // phone|msgType -> code
    private final Map<String, Map<String, Object>> outbox = new HashMap<>(); // phone -> last code sent
    private final Map<String, Integer> shakes = new HashMap<>();          // customer|category -> tries
    private final Map<String, Integer> shares = new HashMap<>();          // customer -> unused shares
    private final Set<String> upTokens = new HashSet<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private final byte[] apk = new byte[8192];

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", 8931);
        Backend b = start(port);
        System.out.println("backend listening on " + b.url());
    }

    public static Backend start(int port) throws IOException {
        Backend b = new Backend();
        b.seed(readSeed());
        b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        b.server.createContext("/", b::handle);
        b.server.start();
        return b;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    // ---- accessors for tests ----

    /** The last SMS code "sent" to the phone, or null. */
    public synchronized String lastCode(String phone) {
        Map<String, Object> m = outbox.get(phone);
        return m == null ? null : (String) m.get("code");
    }

    public synchronized int balance(String categoryId) {
        return categories.get(categoryId).balance;
    }

    public synchronized int viewcount(String categoryId) {
        return categories.get(categoryId).viewcount;
    }

    /** Feedback kept so far: content, contact, origin. */
    public synchronized List<Map<String, String>> feedback() {
        return new ArrayList<>(feedback);
    }

    /** The customer with that phone as the app sees it (id, nickname, headerUrl, phone, username, thirdPartyAccount), or null. */
    public synchronized Map<String, Object> customer(String phone) {
        Customer c = byPhone(phone);
        return c == null ? null : user(c);
    }

    /** Category ids of the coupons the customer with that phone holds, with their state ("1" unused, "2" used). */
    public synchronized Map<String, String> couponsOf(String phone) {
        Map<String, String> m = new LinkedHashMap<>();
        Customer c = byPhone(phone);
        for (Coupon k : coupons) {
            if (c != null && k.customerId.equals(c.id)) {
                m.put(k.categoryId, k.state);
            }
        }
        return m;
    }

    /** Number of unread messages of the customer with that phone. */
    public synchronized int unread(String phone) {
        Customer c = byPhone(phone);
        return c == null ? 0 : countMsg(c);
    }

    public synchronized byte[] uploaded(String key) {
        return uploads.get(key);
    }

    /** 1.0 = every shake hits, 0.0 = every shake misses (10032). */
    public synchronized void setShakeHitRate(double rate) {
        shakeHitRate = rate;
    }

    /** Max distance in km for signInCoupon; 0 = no limit. */
    public synchronized void setSignInMaxKm(double km) {
        signInMaxKm = km;
    }

    /** The version check's answer: latest version and the lowest version still allowed. */
    public synchronized void setVersion(String versionCode, String compatibleCode) {
        version.put("vsersonCode", versionCode);
        version.put("compatibleCode", compatibleCode);
    }

    /** A new unread message, sent now, to the customer with that phone. */
    public synchronized void addMessage(String phone, String title, String content) {
        Message g = new Message();
        g.id = "" + nextId++;
        g.customerId = byPhone(phone).id;
        g.title = title;
        g.content = content;
        g.remark = "";
        g.status = "0";
        g.createTime = System.currentTimeMillis();
        messages.add(g);
    }

    // ---- seed ----

    private static String readSeed() throws IOException {
        String path = System.getProperty("backend.seed", "stubs/backend/seed.json");
        File f = new File(path);
        if (f.isFile()) {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        }
        try (InputStream in = Backend.class.getResourceAsStream("/backend/seed.json")) {
            if (in == null) {
                throw new IOException("seed not found: " + f.getAbsolutePath() + " (set -Dbackend.seed=FILE)");
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @SuppressWarnings("unchecked")
    private void seed(String text) {
        Map<String, Object> s = (Map<String, Object>) Json.parse(text);
        shakeHitRate = num(s.get("shakeHitRate"), 0.5);
        shakeTries = (int) num(s.get("shakeTries"), 3);
        signInMaxKm = num(s.get("signInMaxKm"), 0);
        version = (Map<String, Object>) s.get("version");
        banners.addAll((List<Object>) s.get("banners"));
        for (Object o : (List<Object>) s.get("merchants")) {
            Map<String, Object> m = (Map<String, Object>) o;
            Merchant r = new Merchant();
            r.id = str(m.get("id"));
            r.name = str(m.get("name"));
            r.address = str(m.get("address"));
            r.phone = str(m.get("phone"));
            r.lon = num(m.get("longitude"), 0);
            r.lat = num(m.get("latitude"), 0);
            r.photos = (List<Object>) m.get("photos");
            merchants.put(r.id, r);
        }
        for (Object o : (List<Object>) s.get("categories")) {
            Map<String, Object> m = (Map<String, Object>) o;
            Category c = new Category();
            c.id = str(m.get("id"));
            c.merchantId = str(m.get("merchant"));
            c.title = str(m.get("title"));
            c.pic = str(m.get("pic"));
            c.obtainType = str(m.get("obtainType"));
            c.descr = (List<Object>) m.get("descr");
            c.balance = (int) num(m.get("balance"), 0);
            c.viewcount = (int) num(m.get("viewcount"), 0);
            c.hot = (int) num(m.get("hot"), 0);
            c.startTime = t0 + (long) (num(m.get("startHours"), 0) * 3600000L);
            c.endTime = t0 + (long) (num(m.get("endHours"), 0) * 3600000L);
            categories.put(c.id, c);
        }
        for (Object o : (List<Object>) s.get("customers")) {
            Map<String, Object> m = (Map<String, Object>) o;
            Customer c = new Customer();
            c.id = str(m.get("id"));
            c.phone = str(m.get("phone"));
            c.pwdMd5 = md5(str(m.get("password")).getBytes(StandardCharsets.UTF_8));
            c.nickname = str(m.get("nickname"));
            c.headerUrl = str(m.get("headerUrl"));
            customers.put(c.id, c);
            for (Object k : (List<Object>) m.getOrDefault("coupons", new ArrayList<>())) {
                Map<String, Object> km = (Map<String, Object>) k;
                addCoupon(c, str(km.get("category")), str(km.get("state")));
            }
            for (Object k : (List<Object>) m.getOrDefault("messages", new ArrayList<>())) {
                Map<String, Object> km = (Map<String, Object>) k;
                Message g = new Message();
                g.id = "" + nextId++;
                g.customerId = c.id;
                g.title = str(km.get("title"));
                g.content = str(km.get("content"));
                g.remark = str(km.get("remark"));
                g.status = str(km.get("status"));
                g.createTime = t0 - (long) (num(km.get("hoursAgo"), 0) * 3600000L);
                g.readTime = g.status.equals("0") ? 0 : g.createTime + 60000;
                messages.add(g);
            }
        }
        byte[] head = "PK\3\4 stand-in apk of the backend".getBytes(StandardCharsets.US_ASCII);
        for (int k = 0; k < apk.length; k++) {
            apk[k] = k < head.length ? head[k] : (byte) (k * 31);
        }
    }

    private static String str(Object o) {
        return o == null ? "" : o.toString();
    }

    private static double num(Object o, double def) {
        if (o instanceof Number) {
            return ((Number) o).doubleValue();
        }
        try {
            return Double.parseDouble(o.toString());
        } catch (RuntimeException e) {
            return def;
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            // toString, not getRawPath: a path starting with "//" would be parsed as an authority.
            // An absolute URI comes through the proxy setting (http.proxyHost): its path is getRawPath.
            URI uri = ex.getRequestURI();
            String path = (uri.isAbsolute() ? uri.getRawPath() : uri.toString()).replaceAll("\\?.*", "").replaceAll("/+", "/");
            path = path.replaceAll("^/|/$", "");
            Map<String, String> p = form(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            if (uri.isAbsolute()) {
                // the storage's public address (http://img.cdn.example/KEY): the file uploaded under KEY
                byte[] file;
                synchronized (this) {
                    file = uploads.get(path);
                }
                ex.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
                if (file != null) {
                    ex.getResponseBody().write(file);
                }
                ex.close();
                return;
            }
            if (path.equals("qiniu/upload")) {
                upload(ex, p.get("token"), body);
                return;
            }
            if (path.equals("apk/kewang.apk")) {
                ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                ex.sendResponseHeaders(200, apk.length);
                ex.getResponseBody().write(apk);
                ex.close();
                return;
            }
            if (path.startsWith("img/")) {
                // the seed's pictures, beside seed.json
                byte[] img = Files.readAllBytes(Paths.get(System.getProperty("backend.seed", "stubs/backend/seed.json"))
                        .resolveSibling(path));
                ex.getResponseHeaders().set("Content-Type", "image/png");
                ex.sendResponseHeaders(200, img.length);
                ex.getResponseBody().write(img);
                ex.close();
                return;
            }
            if (path.equals("outbox")) {
                Map<String, Object> m;
                synchronized (this) {
                    m = outbox.get(p.get("phone"));
                }
                send(ex, m == null ? 404 : 200, m == null ? map("error", "no code sent to " + p.get("phone")) : m);
                return;
            }
            p.putAll(form(new String(body, StandardCharsets.UTF_8)));
            Map<String, Object> answer;
            synchronized (this) {
                answer = route(path, p, ex.getRequestHeaders().getFirst("authorization"));
            }
            send(ex, 200, answer);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 200, fail("10099", "服务器错误"));
        }
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            String k = e < 0 ? kv : kv.substring(0, e);
            String v = e < 0 ? "" : kv.substring(e + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private void send(HttpExchange ex, int status, Object json) throws IOException {
        byte[] out = Json.write(json).replace("{base}", url()).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private void upload(HttpExchange ex, String token, byte[] body) throws IOException {
        Map<String, Object> answer;
        int status = 200;
        synchronized (this) {
            if (token == null || token.isEmpty()) {
                status = 400;
                answer = map("error", "token not specified");
            } else if (!upTokens.contains(token)) {
                status = 401;
                answer = map("error", "bad token");
            } else {
                // Both key and hash are the lowercase hex MD5 of the whole request body. Qiniu's
                // hash is a URL-safe Base64 etag built on SHA-1, so the two values never match for
                // the same file.
                String hash = md5(body);
                uploads.put(hash, body);
                answer = map("key", hash, "hash", hash);
            }
        }
        send(ex, status, answer);
    }

    // ---- envelope ----

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) {
            m.put((String) kv[k], kv[k + 1]);
        }
        return m;
    }

    private static Map<String, Object> ok(Object data) {
        return map("code", "10000", "msg", "成功", "data", data);
    }

    private static Map<String, Object> fail(String code, String msg) {
        return map("code", code, "msg", msg);
    }

    private static Map<String, Object> fail(String msg) {
        return fail("10001", msg);
    }

    private static Map<String, Object> noData() {
        return fail("10015", "暂无数据");
    }

    private static Map<String, Object> notLoggedIn() {
        return fail("10025", "请先登录");
    }

    /** A logged-in answer: data = the user object, top-level token (the customer's current one, or a new one). */
    private Map<String, Object> auth(Customer c) {
        String token = null;
        for (Map.Entry<String, String> e : tokens.entrySet()) {
            if (e.getValue().equals(c.id)) {
                token = e.getKey();
            }
        }
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, c.id);
        }
        Map<String, Object> m = ok(user(c));
        m.put("token", token);
        return m;
    }

    private static Map<String, Object> user(Customer c) {
        return map("id", c.id, "nickname", c.nickname, "headerUrl", c.headerUrl, "phone", c.phone,
                "username", c.phone.isEmpty() ? c.nickname : c.phone, "status", true,
                "thirdPartyAccount", !c.platformId.isEmpty());
    }

    // ---- routing (paths of configs.properties, after collapsing doubled slashes) ----

    private Map<String, Object> route(String path, Map<String, String> p, String authorization) {
        Customer me = authorization == null ? null : customers.get(tokens.get(authorization));
        String[] seg = path.split("/");
        String last = seg[seg.length - 1];
        switch (path) {
            case "sms/send": return smsSend(p.get("phone"), p.get("msgType"));
            case "customer/register": return register(p);
            case "customer/login": return login(p);
            case "customer/login/weixin": return platformLogin("weixin", p.get("weixin"));
            case "customer/login/qq": return platformLogin("qq", p.get("qq"));
            case "customer/login/weibo": return platformLogin("weibo", p.get("weibo"));
            case "customer/codeLogin": return codeLogin(p);
            case "customer/forgotPassword": return forgotPassword(p);
            case "customer/logout":
                if (me == null) {
                    return notLoggedIn();
                }
                tokens.remove(authorization);
                return ok(map());
            case "customer/initInfo": return me == null ? notLoggedIn() : ok(map("countMsg", countMsg(me)));
            case "customer/share":
                if (me == null) {
                    return notLoggedIn();
                }
                shares.merge(me.id, 1, Integer::sum);
                return ok(map("target", str(p.get("target"))));
            case "coupon/home/list": return homeList(p, me);
            case "coupon/discovery/list": return discovery(p, p.get("isHotOrRecommend"));
            case "coupon/discovery/range": return discovery(p, null);
            case "upload/token":
                String up = UUID.randomUUID().toString();
                upTokens.add(up);
                return ok(map("uptoken", up));
            case "feedback":
                Map<String, String> f = new LinkedHashMap<>();
                f.put("content", str(p.get("content")));
                f.put("contact", str(p.get("contact")));
                f.put("origin", str(p.get("origin")));
                feedback.add(f);
                System.out.println("[feedback] " + f);
                return ok(map());
            case "version/check":
                Map<String, Object> v = new LinkedHashMap<>(version);
                v.put("url", url() + "apk/kewang.apk");
                return ok(v);
            default:
        }
        if (path.startsWith("sms/check/")) {
            return smsCheck(p.getOrDefault("phone", last), p.get("code"), p.get("msgType"));
        }
        if (path.startsWith("banner/") && last.equals("list")) {
            return banners.isEmpty() ? noData() : ok(map("list", banners));
        }
        if (path.startsWith("coupon/") && last.equals("detail") && seg.length == 3) {
            return detail(seg[1], p, me);
        }
        if (path.startsWith("claim/")) {
            return me == null ? notLoggedIn() : claim(last, me, p);
        }
        if (path.startsWith("mycoupon/")) {
            return me == null ? notLoggedIn() : myCoupons(me, last.equals("overdueList") ? null : p.get("state"), p);
        }
        if (path.startsWith("customer/")) {
            if (me == null) {
                return notLoggedIn();
            }
            int msg = path.indexOf("/msg");
            if (msg > 0) {
                return last.equals("msg") ? messageList(me, p) : messageDetail(me, last);
            }
            switch (last) {
                case "baseInfo": return ok(user(me));
                case "edit": return edit(me, p);
                case "restpwByCode": return restPassword(me, p);
                case "restPhoneByCode": return restPhone(me, p);
                default:
            }
        }
        return fail("10004", "接口不存在");
    }

    // ---- SMS codes ----

    private Customer byPhone(String phone) {
        for (Customer c : customers.values()) {
            if (!c.phone.isEmpty() && c.phone.equals(phone)) {
                return c;
            }
        }
        return null;
    }

    private Map<String, Object> smsSend(String phone, String type) {
        if (phone == null || !phone.matches("1\\d{10}")) {
            return fail("请输入正确的手机号");
        }
        if (type == null || !type.matches("[1-5]")) {
            return fail("短信类型错误");
        }
        boolean known = byPhone(phone) != null;
        if ((type.equals("3") || type.equals("5")) && known) {
            return fail("该手机号已注册");
        }
        if ((type.equals("1") || type.equals("2") || type.equals("4")) && !known) {
            return fail("该手机号未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone + "|" + type, code);
        outbox.put(phone, map("phone", phone, "code", code, "msgType", type));
        System.out.println("[sms] to " + phone + " (msgType " + type + "): 验证码 " + code);
        return ok(map());
    }

    /** null when the code is right; otherwise the message to show. */
    private String wrongCode(String phone, String type, String code) {
        String sent = codes.get(phone + "|" + type);
        if (sent == null) {
            return "请先获取验证码";
        }
        return sent.equals(code) ? null : "验证码错误";
    }

    private Map<String, Object> smsCheck(String phone, String code, String type) {
        String wrong = wrongCode(phone, type, code);
        return wrong == null ? ok(map()) : fail(wrong);
    }

    // ---- accounts ----

    private Customer newCustomer() {
        Customer c = new Customer();
        c.id = "" + nextId++;
        customers.put(c.id, c);
        return c;
    }

    private Map<String, Object> register(Map<String, String> p) {
        String phone = str(p.get("phone"));
        String wrong = wrongCode(phone, "3", p.get("code"));
        if (wrong != null) {
            return fail(wrong);
        }
        if (byPhone(phone) != null) {
            return fail("该手机号已注册");
        }
        if (str(p.get("password")).isEmpty()) {
            return fail("请输入密码");
        }
        codes.remove(phone + "|3");
        Customer c = newCustomer();
        c.phone = phone;
        c.pwdMd5 = md5(p.get("password").getBytes(StandardCharsets.UTF_8));
        return auth(c);
    }

    private Map<String, Object> login(Map<String, String> p) {
        Customer c = byPhone(p.get("phone"));
        if (c == null) {
            return fail("该手机号未注册");
        }
        if (c.pwdMd5.isEmpty() || !c.pwdMd5.equalsIgnoreCase(str(p.get("password")))) {
            return fail("手机号或密码错误");
        }
        return auth(c);
    }

    private Map<String, Object> codeLogin(Map<String, String> p) {
        String phone = str(p.get("phone"));
        Customer c = byPhone(phone);
        if (c == null) {
            return fail("该手机号未注册");
        }
        String wrong = wrongCode(phone, "4", p.get("code"));
        if (wrong != null) {
            return fail(wrong);
        }
        codes.remove(phone + "|4");
        return auth(c);
    }

    private Map<String, Object> forgotPassword(Map<String, String> p) {
        String phone = str(p.get("phone"));
        Customer c = byPhone(phone);
        if (c == null) {
            return fail("该手机号未注册");
        }
        String wrong = wrongCode(phone, "2", p.get("code"));
        if (wrong != null) {
            return fail(wrong);
        }
        if (str(p.get("pwd")).isEmpty()) {
            return fail("请输入新密码");
        }
        codes.remove(phone + "|2");
        c.pwdMd5 = md5(p.get("pwd").getBytes(StandardCharsets.UTF_8));
        return auth(c);
    }

    private Map<String, Object> restPassword(Customer me, Map<String, String> p) {
        String wrong = wrongCode(me.phone, "1", p.get("code"));
        if (wrong != null) {
            return fail(wrong);
        }
        if (str(p.get("newPwd")).isEmpty()) {
            return fail("请输入新密码");
        }
        codes.remove(me.phone + "|1");
        me.pwdMd5 = md5(p.get("newPwd").getBytes(StandardCharsets.UTF_8));
        return auth(me);
    }

    private Map<String, Object> restPhone(Customer me, Map<String, String> p) {
        String phone = str(p.get("phone"));
        String wrong = wrongCode(phone, "5", p.get("code"));
        if (wrong != null) {
            return fail(wrong);
        }
        if (byPhone(phone) != null) {
            return fail("该手机号已注册");
        }
        codes.remove(phone + "|5");
        me.phone = phone;
        return auth(me);
    }

    private Map<String, Object> edit(Customer me, Map<String, String> p) {
        if (p.containsKey("nickname")) {
            if (p.get("nickname").trim().isEmpty()) {
                return fail("昵称不能为空");
            }
            me.nickname = p.get("nickname");
        }
        if (p.containsKey("headerUrl")) {
            me.headerUrl = p.get("headerUrl");
        }
        return auth(me);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> platformLogin(String platform, String info) {
        Map<String, Object> m;
        try {
            m = (Map<String, Object>) Json.parse(str(info));
        } catch (RuntimeException e) {
            return fail("授权信息错误");
        }
        String uid = first(m, "openid", "unionid", "idstr", "id", "uid", "userId");
        if (uid.isEmpty()) {
            return fail("授权信息错误");
        }
        Customer c = null;
        for (Customer k : customers.values()) {
            if (k.platformId.equals(platform + ":" + uid)) {
                c = k;
            }
        }
        if (c == null) {
            c = newCustomer();
            c.platformId = platform + ":" + uid;
            c.nickname = first(m, "nickname", "screen_name", "name");
            c.headerUrl = first(m, "headimgurl", "figureurl_qq_2", "figureurl_qq_1", "avatar_large", "profile_image_url");
        }
        return auth(c);
    }

    private static String first(Map<String, Object> m, String... keys) {
        for (String k : keys) {
            if (m.get(k) != null && !str(m.get(k)).isEmpty()) {
                return str(m.get(k));
            }
        }
        return "";
    }

    // ---- coupons ----

    private Coupon held(Customer c, String categoryId) {
        for (Coupon k : coupons) {
            if (c != null && k.customerId.equals(c.id) && k.categoryId.equals(categoryId)) {
                return k;
            }
        }
        return null;
    }

    private Coupon addCoupon(Customer c, String categoryId, String state) {
        Coupon k = new Coupon();
        k.id = "" + nextId++;
        k.categoryId = categoryId;
        k.customerId = c.id;
        k.state = state;
        k.time = System.currentTimeMillis();
        coupons.add(k);
        return k;
    }

    /** contract §0.8, for the asking customer (null = nobody). */
    private int webviewStatus(Category c, Customer who) {
        long now = System.currentTimeMillis();
        Coupon k = held(who, c.id);
        if (k != null) {
            return k.state.equals("2") ? 6 : 5;
        }
        if (now > c.endTime) {
            return 4;
        }
        if (c.balance <= 0) {
            return 1;
        }
        if (now < c.startTime) {
            return 2;
        }
        switch (c.obtainType) {
            case "2": return 8;
            case "3": return 10;
            case "4": return 11;
            default: return 3;
        }
    }

    private static double km(double lon1, double lat1, double lon2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return Math.round(6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * 1000) / 1000.0;
    }

    /** Distance in km from the lon/lat sent (either name pair) to the merchant; 0 when no location was sent. */
    private static double range(Merchant m, Map<String, String> p) {
        double lon = num(p.getOrDefault("lon", p.get("appLon")), Double.NaN);
        double lat = num(p.getOrDefault("lat", p.get("appLat")), Double.NaN);
        if (Double.isNaN(lon) || Double.isNaN(lat) || (lon == 0 && lat == 0)) {
            return 0;
        }
        return km(lon, lat, m.lon, m.lat);
    }

    private static Map<String, Object> merchant(Merchant m) {
        return map("id", m.id, "name", m.name, "address", m.address, "phone", m.phone,
                "longitude", m.lon, "latitude", m.lat);
    }

    /** The descr list as the plain text of the home list (share comment). */
    @SuppressWarnings("unchecked")
    private static String descrText(Category c) {
        StringBuilder b = new StringBuilder();
        for (Object o : c.descr) {
            b.append(b.length() == 0 ? "" : "；").append(str(((Map<String, Object>) o).get("desc")));
        }
        return b.toString();
    }

    private Map<String, Object> item(Category c, Customer who, Map<String, String> p, boolean detail) {
        Merchant m = merchants.get(c.merchantId);
        return map("id", c.id, "title", c.title, "pic", c.pic, "obtainType", c.obtainType,
                "descr", detail ? Json.write(c.descr) : descrText(c),
                "shareUrl", url() + "share/coupon/" + c.id, "balance", c.balance, "viewcount", c.viewcount,
                "startTime", c.startTime, "endTime", c.endTime, "isHotOrRecommend", c.hot,
                "webviewStatus", webviewStatus(c, who), "range", range(m, p), "merchantId", m.id,
                "merchant", merchant(m), "merchantUser", map("phone", m.phone, "name", m.name),
                "merchantPhoto", m.photos);
    }

    private static Map<String, Object> page(List<Map<String, Object>> all, Map<String, String> p) {
        int now = Math.max(1, (int) num(p.get("currentPage"), 1));
        int from = (now - 1) * PAGE_SIZE;
        if (from >= all.size()) {
            return noData();
        }
        List<Map<String, Object>> list = all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
        return ok(map("list", new ArrayList<>(list),
                "pages", map("nowPage", now, "pageSize", PAGE_SIZE, "total", all.size())));
    }

    private Map<String, Object> homeList(Map<String, String> p, Customer me) {
        String type = str(p.get("obtainType"));
        List<Map<String, Object>> all = new ArrayList<>();
        for (Category c : categories.values()) {
            // no home tab asks for shake coupons (obtainType 2): they are listed in the "grab" tab (1)
            if (c.obtainType.equals(type) || (type.equals("1") && c.obtainType.equals("2"))) {
                all.add(item(c, me, p, false));
            }
        }
        return page(all, p);
    }

    private Map<String, Object> discovery(Map<String, String> p, String hot) {
        List<Map<String, Object>> all = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Category c : categories.values()) {
            if (c.endTime >= now && (hot == null || String.valueOf(c.hot).equals(hot))) {
                all.add(item(c, null, p, false));
            }
        }
        if (hot == null) {
            all.sort((a, b) -> Double.compare((Double) a.get("range"), (Double) b.get("range")));
        }
        return page(all, p);
    }

    private Map<String, Object> detail(String id, Map<String, String> p, Customer me) {
        Category c = categories.get(id);
        if (c == null) {
            return fail("优惠券不存在");
        }
        if (me == null && p.get("customerId") != null) {
            me = customers.get(p.get("customerId"));
        }
        c.viewcount++;
        return ok(item(c, me, p, true));
    }

    private Map<String, Object> claim(String action, Customer me, Map<String, String> p) {
        String type = action.equals("receiveCoupon") ? "1" : action.equals("shakeCoupon") ? "2"
                : action.equals("forwardreceiveCoupon") ? "3" : action.equals("signInCoupon") ? "4" : null;
        if (type == null) {
            return fail("10004", "接口不存在");
        }
        Category c = categories.get(str(p.get("couponCatagoryId")));
        long now = System.currentTimeMillis();
        if (c == null) {
            return fail("优惠券不存在");
        }
        if (!c.obtainType.equals(type)) {
            return fail("该优惠券不支持这种领取方式");
        }
        if (held(me, c.id) != null) {
            return fail("您已领取过该优惠券");
        }
        if (now < c.startTime) {
            return fail("活动尚未开始");
        }
        if (now > c.endTime) {
            return fail("活动已结束");
        }
        if (c.balance <= 0) {
            return fail("优惠券已被领完");
        }
        if (type.equals("2")) {
            String key = me.id + "|" + c.id;
            int tries = shakes.getOrDefault(key, 0);
            if (tries >= shakeTries) {
                return fail("10030", "摇一摇次数已用完");
            }
            shakes.put(key, tries + 1);
            if (random.nextDouble() >= shakeHitRate) {
                return fail("10032", "咦，差一点哦");
            }
        }
        if (type.equals("3")) {
            if (shares.getOrDefault(me.id, 0) <= 0) {
                return fail("请先分享后再领取");
            }
            shares.merge(me.id, -1, Integer::sum);
        }
        if (type.equals("4")) {
            double lon = num(p.get("lon"), Double.NaN);
            double lat = num(p.get("lat"), Double.NaN);
            if (Double.isNaN(lon) || Double.isNaN(lat)) {
                return fail("未获取到您的位置，请稍后再试");
            }
            Merchant m = merchants.get(c.merchantId);
            if (signInMaxKm > 0 && km(lon, lat, m.lon, m.lat) > signInMaxKm) {
                return fail("您离商家太远，请到店后再签到");
            }
        }
        c.balance--;
        Coupon k = addCoupon(me, c.id, "1");
        return ok(map("couponid", k.id, "catagoryid", c.id, "state", k.state));
    }

    private Map<String, Object> myCoupons(Customer me, String state, Map<String, String> p) {
        long now = System.currentTimeMillis();
        List<Map<String, Object>> all = new ArrayList<>();
        for (Coupon k : coupons) {
            Category c = categories.get(k.categoryId);
            boolean expired = c.endTime < now;
            boolean in = k.customerId.equals(me.id) && (state == null ? expired && k.state.equals("1")
                    : state.equals("3") || (state.equals(k.state) && !(state.equals("1") && expired)));
            if (in) {
                Merchant m = merchants.get(c.merchantId);
                all.add(map("couponid", k.id, "catagoryid", c.id, "customerid", me.id, "state", k.state,
                        "startTime", c.startTime, "endTime", c.endTime, "createTime", k.time,
                        "couponCatagory", map("id", c.id, "title", c.title, "pic", c.pic,
                                "descr", Json.write(c.descr), "obtainType", c.obtainType),
                        "merchant", merchant(m), "range", range(m, p)));
            }
        }
        Collections.reverse(all);
        return page(all, p);
    }

    // ---- messages ----

    private int countMsg(Customer c) {
        int n = 0;
        for (Message g : messages) {
            if (g.customerId.equals(c.id) && g.status.equals("0")) {
                n++;
            }
        }
        return n;
    }

    private static Map<String, Object> message(Message g) {
        return map("id", g.id, "customerid", g.customerId, "title", g.title, "content", g.content,
                "remark", g.remark, "status", g.status, "createTime", g.createTime, "readTime", g.readTime);
    }

    private Map<String, Object> messageList(Customer me, Map<String, String> p) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Message g : messages) {
            if (g.customerId.equals(me.id)) {
                all.add(message(g));
            }
        }
        all.sort((a, b) -> Long.compare((Long) b.get("createTime"), (Long) a.get("createTime")));
        return page(all, p);
    }

    private Map<String, Object> messageDetail(Customer me, String id) {
        for (Message g : messages) {
            if (g.customerId.equals(me.id) && g.id.equals(id)) {
                if (g.status.equals("0")) {
                    g.status = "1";
                    g.readTime = System.currentTimeMillis();
                }
                return ok(message(g));
            }
        }
        return fail("消息不存在");
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(bytes)) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
