/*
 * Stand-in for the app's own backend, which can't be had: a small HTTP server on the JDK's
 * com.sun.net.httpserver that answers the ApiClient calls the screens and services make, with all
 * state in memory (seeded from seed.json). Envelope: always HTTP 200 with {errCode, errMsg, data}.
 * URL: /<apiName>/?_method=...; PUT and DELETE arrive as POST with _method. Session: cookie SID.
 * Runs alone (java backend.Backend 8080) or in-process (Backend.start(0) ... stop()).
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Backend {

    /** 订单状态（服务端内部）：0 待支付 1 制作中 2 配送中 3 已送达待评价 4 已退款 5 已完成 -1 已取消 -2 已过期 */
    private static final int PAY = 0, MAKING = 1, DELIVERING = 2, ARRIVED = 3, REFUNDED = 4, FINISHED = 5, CANCELLED = -1, EXPIRED = -2;
    private static final int ERR = 1, SESSION_ERR = -100009;

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** 业务失败：errCode 与 errMsg 原样回给客户端 */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** 一次请求：逻辑方法、路径里 {} 的取值、query 与 body 合并后的参数 */
    static class Req {
        final HttpExchange ex;
        final List<String> ids = new ArrayList<>();
        final JSONObject params = new JSONObject();
        String method;
        String base;

        Req(HttpExchange ex) {
            this.ex = ex;
        }

        String str(String key) {
            Object v = params.get(key);
            String s = v == null ? null : v.toString();
            return s == null || s.isEmpty() || s.equals("null") ? null : s;
        }

        String need(String key) {
            String s = str(key);
            if (s == null) throw new Fail(ERR, "缺少参数" + key);
            return s;
        }

        Integer integer(String key) {
            String s = str(key);
            return s == null ? null : Integer.valueOf(s);
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }
    }

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, Handler> exact = new HashMap<>();
    private final Map<String, Handler> patterns = new LinkedHashMap<>();
    private final JSONObject seed;
    private final PrivateKey privateKey;
    private final Random random = new Random();
    private long nextId = 1000;

    private final Map<Integer, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, JSONObject> authTokens = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<Long, JSONObject> addresses = new LinkedHashMap<>();
    private final Map<Integer, Integer> stock = new HashMap<>();
    private final Map<Long, JSONObject> offers = new HashMap<>();
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private final Map<Long, JSONObject> coupons = new LinkedHashMap<>();
    private final Map<String, Integer> codeUses = new HashMap<>();
    private final Map<Integer, JSONObject> favorites = new HashMap<>();
    private final List<JSONObject> feedback = new ArrayList<>();
    private final Map<String, String> pushTokens = new HashMap<>();
    private JSONObject upgrade;
    private final Map<Handler, Long> delays = new HashMap<>();

    private Backend(int port) throws Exception {
        seed = JSON.parseObject(read("seed.json"));
        String pem = read("private_key.pem").replaceAll("-----[A-Z ]+-----|\\s", "");
        privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem)));
        for (Object o : seed.getJSONArray("comboTypes")) {
            JSONObject c = (JSONObject) o;
            stock.put(c.getInteger("comboTypeId"), c.getInteger("stock"));
        }
        for (Object o : seed.getJSONArray("users")) {
            JSONObject s = (JSONObject) o;
            JSONObject u = newUser(s.getString("phoneNumber"), s.getString("password"));
            u.put("nickname", s.getString("nickname"));
            u.put("gender", s.getInteger("gender"));
            for (Object a : s.getJSONArray("addresses")) {
                saveAddress(u, (JSONObject) a, null);
            }
            for (Object code : s.getJSONArray("coupons")) {
                giveCoupon(u, (String) code);
            }
        }
        String offer = System.getProperty("backend.upgrade");
        if (offer != null) {
            offerUpgrade(Integer.parseInt(offer), System.getProperty("backend.upgradeVersion", "99.0"), "新版本上线，体验更流畅");
        }
        routes();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(executor);
        server.start();
    }

    private void routes() {
        on("GET /appConfig/configCenter/buyer", this::configCenter);
        on("POST /user/login", this::login);
        on("POST /user/register/verificationCode", r -> sendCode(r, "register"));
        on("POST /user/register", this::register);
        on("POST /user/findPassword/verificationCode", r -> sendCode(r, "findPassword"));
        on("GET /user/findPassword/validatePhone", this::validateFindPasswordCode);
        on("PUT /user/findPassword", this::findPassword);
        on("PUT /user/password", this::resetPassword);
        on("POST /app/deviceInfo", this::pushToken);
        on("POST /user/address", r -> saveAddress(user(r), r.params, null));
        on("PUT /user/address", this::updateAddress);
        on("PUT /user/address/default/{}", this::setDefaultAddress);
        on("GET /user/address/default", this::defaultAddress);
        on("DELETE /user/address/{}", this::deleteAddress);
        on("GET /user/addresses", this::addressList);
        on("GET /district/district", this::districtByAddress);
        on("GET /district/{}/status", r -> districtStatus(district(Integer.valueOf(r.ids.get(0)))));
        on("GET /district/comboType", this::comboTypes);
        on("GET /district/{}", this::shopPois);
        on("GET /district/stock", this::stock);
        on("GET /recommend/combo", this::recommend);
        on("GET /operation", this::operation);
        on("GET /favorite/{}", this::favorite);
        on("POST /favorite/{}/save", this::saveFavorite);
        on("POST /order/placeOrder", this::placeOrder);
        on("PUT /order/{}", this::updateOrder);
        on("GET /order/detail/underway", this::underway);
        on("GET /order/getFeedBackType", r -> seed.getJSONArray("feedbackTypes"));
        on("POST /order/{}/ufaneva", this::evaluate);
        on("GET /order/list", this::finishedList);
        on("GET /order/{}/detailforhistory", this::finishedDetail);
        on("GET /coupon", this::couponList);
        on("POST /coupon/convert", this::convertCoupon);
        on("POST /feedback", this::addFeedback);
    }

    private void on(String route, Handler handler) {
        (route.contains("{}") ? patterns : exact).put(route, handler);
    }

    // ------------------------------------------------------------------ 启停与测试钩子

    public static Backend start(int port) throws Exception {
        return new Backend(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** 最近一次发给该手机号的短信验证码，没有则为 null */
    public synchronized String lastCode(String phoneNumber) {
        return lastCodes.get(phoneNumber);
    }

    /** 该手机号用户登记的推送 token（POST /app/deviceInfo），没有则为 null */
    public synchronized String pushTokenOf(String phoneNumber) {
        JSONObject u = userByPhone(phoneNumber);
        return u == null ? null : pushTokens.get("user:" + u.getInteger("userId"));
    }

    /** 该手机号用户当前进行中的订单号，没有则为 null */
    public synchronized String underwayOrderId(String phoneNumber) {
        expireUnpaid();
        JSONObject u = userByPhone(phoneNumber);
        JSONObject o = u == null ? null : underwayOrder(u.getInteger("userId"), false);
        return o == null ? null : o.getString("orderId");
    }

    /** 厨师与配送员的后续步骤：制作中 → 配送中 → 已送达（待评价）。返回新的 underwayOrderStyle */
    public synchronized int advanceOrder(String orderId) {
        JSONObject o = orders.get(orderId);
        int status = o == null ? Integer.MIN_VALUE : o.getIntValue("status");
        if (status == MAKING) {
            step(o, DELIVERING, "厨师已做好", "配送员正在送餐");
            o.put("deliverAt", now());
        } else if (status == DELIVERING) {
            step(o, ARRIVED, "已送达", "请对本次服务进行评价");
            o.put("arrivedAt", now());
        } else {
            throw new IllegalStateException("order " + orderId + " can't be advanced from status " + status);
        }
        return o.getIntValue("status");
    }

    /** 厨师无法接单时退款：已支付未送达的订单转为已退款，优惠券退回 */
    public synchronized void refundOrder(String orderId) {
        JSONObject o = orders.get(orderId);
        if (o == null || (o.getIntValue("status") != MAKING && o.getIntValue("status") != DELIVERING)) {
            throw new IllegalStateException("order " + orderId + " can't be refunded");
        }
        step(o, REFUNDED, "已退款", "厨师无法接单，款项已原路退回");
        o.put("finishedAt", now());
        JSONObject c = o.get("couponId") == null ? null : coupons.get(o.getLong("couponId"));
        if (c != null) c.put("status", 1);
    }

    /** 某套餐的库存（如售罄：0） */
    public synchronized void setStock(int comboTypeId, int count) {
        stock.put(comboTypeId, count);
    }

    /** 订单收到的评价 {evaShop, evaDeliver, userFeedback}，未评价为 null */
    public synchronized JSONObject evaluation(String orderId) {
        JSONObject o = orders.get(orderId);
        return o == null ? null : o.getJSONObject("evaluation");
    }

    /** 给该手机号用户发一张该兑换码的券，不查兑换规则（凑出多页优惠券） */
    public synchronized void giveCoupon(String phoneNumber, String code) {
        giveCoupon(userByPhone(phoneNumber), code);
    }

    /** 收到的意见内容，按收到的先后 */
    public synchronized List<String> feedback() {
        List<String> contents = new ArrayList<>();
        for (JSONObject f : feedback) {
            contents.add(f.getString("content"));
        }
        return contents;
    }

    /** 该路由（如 "GET /district/{}/status"）的回答推迟若干毫秒，用来排定两个回答的先后 */
    public synchronized void delay(String route, long millis) {
        delays.put(exact.containsKey(route) ? exact.get(route) : patterns.get(route), millis);
    }

    /** 配置中心给出升级：1 有新版本，2 强制升级；安装包在 /download/buyer.apk */
    public synchronized void offerUpgrade(int upgradeCode, String newVersion, String desc) {
        upgrade = new JSONObject();
        upgrade.put("upgrade", upgradeCode);
        upgrade.put("newVersion", newVersion);
        upgrade.put("desc", desc);
    }

    /** 独立运行：java -cp ... backend.Backend PORT [自动推进订单的秒数，默认 30，0 为不推进] */
    public static void main(String[] args) throws Exception {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        long seconds = args.length > 1 ? Long.parseLong(args[1]) : 30;
        System.out.println("Backend on http://localhost:" + backend.port() + "/");
        if (seconds > 0) {
            Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(() -> {
                synchronized (backend) {
                    long due = now() - seconds * 1000;
                    for (JSONObject o : backend.orders.values()) {
                        int s = o.getIntValue("status");
                        if ((s == MAKING || s == DELIVERING) && o.getLongValue("stepAt") <= due) {
                            backend.advanceOrder(o.getString("orderId"));
                        }
                    }
                }
            }, 1, 1, TimeUnit.SECONDS);
        }
    }

    // ------------------------------------------------------------------ HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+$", "");
            InetSocketAddress local = ex.getLocalAddress();
            String host = local.getAddress().getHostAddress();
            String base = "http://" + (host.contains(":") ? "[" + host + "]" : host) + ":" + local.getPort();
            if (path.startsWith("/download/") || path.startsWith("/img/") || path.startsWith("/h5/")) {
                file(ex, path, base);
                return;
            }
            Req r = new Req(ex);
            r.base = base;
            String query = ex.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    r.params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            String m = r.str("_method");
            r.method = (m != null ? m : ex.getRequestMethod()).toUpperCase();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (body.startsWith("{")) {
                r.params.putAll(JSON.parseObject(body));
            }
            JSONObject envelope = new JSONObject(true);
            try {
                Object data;
                long delay;
                synchronized (this) {
                    expireUnpaid();
                    Handler h = route(r, path);
                    data = h.handle(r);
                    delay = delays.getOrDefault(h, 0L);
                }
                Thread.sleep(delay);
                envelope.put("errCode", 0);
                envelope.put("errMsg", "");
                envelope.put("data", data);
            } catch (Fail f) {
                envelope.put("errCode", f.code);
                envelope.put("errMsg", f.getMessage());
            } catch (IllegalArgumentException e) {
                envelope.put("errCode", ERR);
                envelope.put("errMsg", "参数错误");
            }
            send(ex, 200, "application/json;charset=UTF-8", envelope.toJSONString().replace("${base}", base).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 200, "application/json;charset=UTF-8", "{\"errCode\":1,\"errMsg\":\"系统繁忙，请稍后再试\"}".getBytes(StandardCharsets.UTF_8));
        }
    }

    private Handler route(Req r, String path) {
        Handler h = exact.get(r.method + " " + path);
        if (h != null) return h;
        String[] got = (r.method + " " + path).split("/");
        for (Map.Entry<String, Handler> e : patterns.entrySet()) {
            String[] want = e.getKey().split("/");
            boolean match = want.length == got.length;
            r.ids.clear();
            for (int i = 0; match && i < want.length; i++) {
                if (want[i].equals("{}")) r.ids.add(got[i]);
                else match = want[i].equals(got[i]);
            }
            if (match) return e.getValue();
        }
        throw new Fail(ERR, "接口不存在：" + r.method + " " + path);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (bytes.length > 0) out.write(bytes);
        }
    }

    /** 升级包（支持 Range 续传）、图片、服务条款与介绍页和运营活动 H5 页 */
    private void file(HttpExchange ex, String path, String base) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String type;
        if (path.equals("/download/buyer.apk") && upgrade != null) {
            type = "application/vnd.android.package-archive";
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("version.txt"));
                zip.write(("buyer " + upgrade.getString("newVersion") + "\n").repeat(200).getBytes(StandardCharsets.UTF_8));
            }
        } else if (path.startsWith("/img/") && path.endsWith(".png")) {
            type = "image/png";
            BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.9f)));
            g.fillRect(0, 0, 96, 96);
            g.dispose();
            ImageIO.write(image, "png", out);
        } else if (path.startsWith("/h5/")) {
            type = "text/html;charset=UTF-8";
            // H5Utils 的服务条款与介绍页
            String title = path.equals("/h5/serviceTerms.html") ? "服务条款" : path.equals("/h5/intro.html") ? "介绍" : null;
            if (title != null) {
                out.write(("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
            }
            for (Object o : seed.getJSONArray("operations")) {
                JSONObject op = (JSONObject) o;
                if (op.getString("h5Url").replace("${base}", base).endsWith(path)) {
                    out.write(("<html><body><h1>" + op.getString("name") + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
                }
            }
        } else {
            type = "text/plain";
        }
        byte[] bytes = out.toByteArray();
        if (bytes.length == 0) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.substring(6, range.length() - 1)) : 0;
        if (from > 0 && from < bytes.length) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
            send(ex, 206, type, java.util.Arrays.copyOfRange(bytes, from, bytes.length));
        } else {
            send(ex, 200, type, bytes);
        }
    }

    /** 真实时间；不用 System.currentTimeMillis()，Robolectric 会把它换成假时钟，而 LocalDate.now() 仍是真时间 */
    private static long now() {
        return Instant.now().toEpochMilli();
    }

    private static JSONObject copy(JSONObject o) {
        return o.clone();
    }

    private static String read(String name) throws IOException {
        try (InputStream in = Backend.class.getResourceAsStream(name)) {
            if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        return Files.readString(Paths.get("stubs/backend", name));
    }

    // ------------------------------------------------------------------ 账户

    private Object configCenter(Req r) {
        JSONObject info = new JSONObject();
        boolean offered = upgrade != null && !upgrade.getString("newVersion").equals(r.str("appVersion"));
        JSONObject up = new JSONObject();
        up.put("upgrade", offered ? upgrade.getIntValue("upgrade") : 0);
        up.put("showNotice", offered);
        up.put("newVersion", offered ? upgrade.getString("newVersion") : "");
        up.put("url", offered ? r.base + "/download/buyer.apk" : "");
        up.put("desc", offered ? upgrade.getString("desc") : "已是最新版本");
        info.put("version", seed.getString("configVersion"));
        info.put("isNewest", !offered);
        info.put("isOpenGuidPage", false);
        info.put("upgradeInfo", up);
        return info;
    }

    private JSONObject newUser(String phone, String password) {
        JSONObject u = new JSONObject();
        int userId = 10001 + users.size();
        u.put("userId", userId);
        u.put("phoneNumber", phone);
        u.put("password", password);
        u.put("nickname", "饭友" + phone.substring(Math.max(0, phone.length() - 4)));
        u.put("gender", 0);
        u.put("photo", "");
        u.put("restNickNameModifyCount", 3);
        users.put(userId, u);
        return u;
    }

    private JSONObject userByPhone(String phone) {
        for (JSONObject u : users.values()) {
            if (u.getString("phoneNumber").equals(phone)) return u;
        }
        return null;
    }

    /** 当前会话的用户：Cookie SID */
    private JSONObject user(Req r) {
        Integer userId = null;
        String cookie = r.header("Cookie");
        for (String c : cookie == null ? new String[0] : cookie.split(";")) {
            if (c.trim().startsWith("SID=")) userId = sessions.get(c.trim().substring(4));
        }
        if (userId == null || !users.containsKey(userId)) throw new Fail(SESSION_ERR, "登录已过期，请重新登录");
        return users.get(userId);
    }

    private JSONObject session(Req r, JSONObject u) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, u.getInteger("userId"));
        r.ex.getResponseHeaders().add("Set-Cookie", "SID=" + sid + "; Path=/; Max-Age=2592000");
        JSONObject p = new JSONObject();
        for (String k : new String[]{"userId", "phoneNumber", "nickname", "gender", "photo", "restNickNameModifyCount"}) {
            p.put(k, u.get(k));
        }
        p.put("type", 1);
        p.put("hasShop", false);
        p.put("isTaskFinish", false);
        return p;
    }

    /** 密码：needEncrypt 为 "true" 时是 RSA 密文的 hex，否则是明文 */
    private String password(Req r, String key) throws Exception {
        String value = r.need(key);
        if (!"true".equals(r.str("needEncrypt"))) return value;
        byte[] in = new byte[value.length() / 2];
        for (int i = 0; i < in.length; i++) {
            in[i] = (byte) Integer.parseInt(value.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        int k = (((java.security.interfaces.RSAKey) privateKey).getModulus().bitLength() + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int at = 0; at < in.length; at += k) {
            byte[] raw = cipher.doFinal(in, at, Math.min(k, in.length - at));
            byte[] block = new byte[k];
            System.arraycopy(raw, 0, block, k - raw.length, raw.length);
            int start = 0;
            if (block[0] == 0 && block[1] == 2) {
                start = 2;
                while (start < k && block[start] != 0) start++;
                start++;
            } else {
                while (start < k && block[start] == 0) start++;
            }
            out.write(block, start, k - start);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private Object login(Req r) throws Exception {
        JSONObject u = userByPhone(r.need("phoneNumber"));
        if (u == null || !u.getString("password").equals(password(r, "password"))) {
            throw new Fail(1001, "手机号或密码错误");
        }
        return session(r, u);
    }

    private Object sendCode(Req r, String purpose) {
        String phone = r.need("phoneNumber");
        if (purpose.equals("register") && userByPhone(phone) != null) throw new Fail(1002, "该手机号已注册");
        if (purpose.equals("findPassword") && userByPhone(phone) == null) throw new Fail(1003, "该手机号未注册");
        String code = String.format("%06d", random.nextInt(1000000));
        String token = UUID.randomUUID().toString().replace("-", "");
        JSONObject auth = new JSONObject();
        auth.put("phone", phone);
        auth.put("purpose", purpose);
        auth.put("captcha", code);
        auth.put("expires", now() + 10 * 60 * 1000);
        authTokens.put(token, auth);
        lastCodes.put(phone, code);
        System.out.println("SMS " + phone + " code " + code);
        JSONObject data = new JSONObject();
        data.put("authToken", token);
        data.put("phoneNo", phone);
        return data;
    }

    /** 校验 token 对应的验证码；captcha 为 null 时要求已校验过 */
    private JSONObject auth(String token, String purpose, String phone, String captcha) {
        JSONObject auth = token == null ? null : authTokens.get(token);
        if (auth == null || !auth.getString("purpose").equals(purpose) || auth.getLongValue("expires") < now()) {
            throw new Fail(1004, "验证码已失效，请重新获取");
        }
        if (phone != null && !auth.getString("phone").equals(phone)) throw new Fail(1005, "手机号与验证码不匹配");
        if (captcha != null ? !auth.getString("captcha").equals(captcha) : !auth.getBooleanValue("verified")) {
            throw new Fail(1006, "验证码错误");
        }
        return auth;
    }

    private Object register(Req r) throws Exception {
        String phone = r.need("phoneNumber");
        auth(r.str("token"), "register", phone, r.need("captcha"));
        if (userByPhone(phone) != null) throw new Fail(1002, "该手机号已注册");
        String pwd = password(r, "password");
        authTokens.remove(r.str("token"));
        return session(r, newUser(phone, pwd));
    }

    private Object validateFindPasswordCode(Req r) {
        String token = r.need("token");
        JSONObject auth = auth(token, "findPassword", null, r.need("captcha"));
        auth.put("verified", true);
        JSONObject data = new JSONObject();
        data.put("authToken", token);
        data.put("phoneNo", auth.getString("phone"));
        return data;
    }

    private Object findPassword(Req r) throws Exception {
        String phone = r.need("phoneNumber");
        auth(r.str("token"), "findPassword", phone, null);
        userByPhone(phone).put("password", password(r, "password"));
        authTokens.remove(r.str("token"));
        JSONObject data = new JSONObject();
        data.put("phoneNo", phone);
        return data;
    }

    private Object resetPassword(Req r) throws Exception {
        JSONObject u = user(r);
        if (!u.getString("userId").equals(r.need("user"))) throw new Fail(1007, "只能修改自己的密码");
        if (!u.getString("password").equals(password(r, "oldPassword"))) throw new Fail(1008, "原密码错误");
        u.put("password", password(r, "password"));
        return null;
    }

    private Object pushToken(Req r) {
        Integer userId = null;
        try {
            userId = user(r).getInteger("userId");
        } catch (Fail noSession) {
            // 未登录设备也记下
        }
        pushTokens.put(userId != null ? "user:" + userId : "device:" + r.header("p-devid"), r.need("pushToken"));
        return null;
    }

    // ------------------------------------------------------------------ 地址

    private static final String[] ADDRESS_FIELDS = {"contactName", "contactPhone", "province", "city", "district", "street",
            "streetNumber", "address", "address2", "lat", "lng", "cityCode", "districtCode", "provinceCode", "country",
            "countryCode", "radius", "type", "inputType", "status"};

    /** 新增（addressId 为 null）或修改地址；没有默认地址时新地址成为默认；缺城市编码时按所在区域补上 */
    private Object saveAddress(JSONObject u, JSONObject in, Long addressId) {
        JSONObject a = addressId == null ? new JSONObject() : addresses.get(addressId);
        for (String k : ADDRESS_FIELDS) {
            if (in.containsKey(k)) a.put(k, in.get(k));
        }
        if (a.get("lat") == null || a.get("lng") == null) throw new Fail(ERR, "请选择送餐地址");
        if (a.getString("cityCode") == null || a.getString("cityCode").isEmpty()) {
            JSONObject d = districtAt(a.getDoubleValue("lat"), a.getDoubleValue("lng"), null);
            a.put("cityCode", d != null ? d.getString("cityCode") : seed.getString("cityCode"));
        }
        if (addressId == null) {
            a.put("addressId", ++nextId);
            a.put("userId", u.getLong("userId"));
            a.put("isDefault", defaultAddressOf(u) == null);
            addresses.put(a.getLong("addressId"), a);
        }
        return null;
    }

    private JSONObject ownAddress(JSONObject u, Object addressId) {
        JSONObject a = addressId == null ? null : addresses.get(Long.valueOf(addressId.toString()));
        if (a == null || !a.getString("userId").equals(u.getString("userId"))) throw new Fail(1101, "地址不存在");
        return a;
    }

    private JSONObject defaultAddressOf(JSONObject u) {
        for (JSONObject a : addresses.values()) {
            if (a.getString("userId").equals(u.getString("userId")) && a.getBooleanValue("isDefault")) return a;
        }
        return null;
    }

    private Object updateAddress(Req r) {
        JSONObject u = user(r);
        return saveAddress(u, r.params, ownAddress(u, r.params.get("addressId")).getLong("addressId"));
    }

    private Object setDefaultAddress(Req r) {
        JSONObject u = user(r);
        JSONObject chosen = ownAddress(u, r.ids.get(0));
        for (JSONObject a : addresses.values()) {
            if (a.getString("userId").equals(u.getString("userId"))) a.put("isDefault", a == chosen);
        }
        return null;
    }

    private Object defaultAddress(Req r) {
        return defaultAddressOf(user(r));
    }

    private Object deleteAddress(Req r) {
        JSONObject u = user(r);
        JSONObject a = ownAddress(u, r.ids.get(0));
        addresses.remove(a.getLong("addressId"));
        if (a.getBooleanValue("isDefault")) {
            for (JSONObject other : addresses.values()) {
                if (other.getString("userId").equals(u.getString("userId"))) {
                    other.put("isDefault", true);
                    break;
                }
            }
        }
        return null;
    }

    private Object addressList(Req r) {
        JSONObject u = user(r);
        JSONArray list = new JSONArray();
        for (JSONObject a : addresses.values()) {
            if (a.getString("userId").equals(u.getString("userId"))) list.add(a.getBooleanValue("isDefault") ? 0 : list.size(), a);
        }
        return list;
    }

    // ------------------------------------------------------------------ 区域、套餐、库存、推荐

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static int distance(JSONObject a, JSONObject b) {
        return (int) Math.round(distance(a.getDoubleValue("lat"), a.getDoubleValue("lng"), b.getDoubleValue("lat"), b.getDoubleValue("lng")));
    }

    private JSONObject districtAt(double lat, double lng, String cityCode) {
        for (Object o : seed.getJSONArray("districts")) {
            JSONObject d = (JSONObject) o;
            if ((cityCode == null || cityCode.equals(d.getString("cityCode")))
                    && distance(lat, lng, d.getDoubleValue("lat"), d.getDoubleValue("lng")) <= d.getDoubleValue("radius")) {
                return d;
            }
        }
        return null;
    }

    private JSONObject district(Integer districtId) {
        for (Object o : seed.getJSONArray("districts")) {
            if (((JSONObject) o).getInteger("districtId").equals(districtId)) return (JSONObject) o;
        }
        throw new Fail(1201, "区域不存在");
    }

    private List<JSONObject> seedList(String name, String key, Object value) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : seed.getJSONArray(name)) {
            if (value == null || value.toString().equals(((JSONObject) o).getString(key))) list.add((JSONObject) o);
        }
        return list;
    }

    private JSONObject comboType(Integer comboTypeId) {
        List<JSONObject> list = seedList("comboTypes", "comboTypeId", comboTypeId);
        if (comboTypeId == null || list.isEmpty()) throw new Fail(1202, "套餐不存在");
        return list.get(0);
    }

    private static JSONObject menu(JSONObject shop, Object comboTypeId) {
        return shop.getJSONObject("menus").getJSONObject(String.valueOf(comboTypeId));
    }

    private Object districtByAddress(Req r) {
        user(r);
        JSONObject d = districtAt(Double.parseDouble(r.need("lat")), Double.parseDouble(r.need("lng")), r.str("cityCode"));
        JSONObject info = new JSONObject();
        if (d != null) {
            for (String k : new String[]{"districtId", "name", "city", "basisPrice", "ricePrice"}) {
                info.put(k, d.get(k));
            }
            info.put("status", 1);
            info.put("isActive", 1);
            info.put("shopCount", seedList("shops", "districtId", d.get("districtId")).size());
        }
        return info;
    }

    private static long at(LocalDate day, String hhmm) {
        String[] t = hhmm.split(":");
        return day.atStartOfDay(ZoneId.systemDefault()).plusMinutes(Integer.parseInt(t[0]) * 60L + Integer.parseInt(t[1])).toInstant().toEpochMilli();
    }

    /** 按开业日、休息日和当天的预订/送餐时段算出区域状态 */
    private JSONObject districtStatus(JSONObject d) {
        long now = now();
        LocalDate today = LocalDate.now();
        List<Integer> rest = d.getJSONArray("restDays").toJavaList(Integer.class);
        LocalDate next = today.plusDays(1);
        while (rest.contains(next.getDayOfWeek().getValue())) next = next.plusDays(1);
        JSONObject s = new JSONObject();
        s.put("openDate", at(LocalDate.parse(d.getString("openDate")), "00:00"));
        s.put("orderPreBegin", at(today, d.getString("preBegin")));
        s.put("orderPreEnd", at(today, d.getString("begin")));
        s.put("orderBegin", at(today, d.getString("begin")));
        s.put("orderEnd", at(today, d.getString("end")));
        s.put("nextWorkDate", at(next, d.getString("preBegin")));
        s.put("isNextDay", next.equals(today.plusDays(1)));
        int status;
        if (now < s.getLongValue("openDate")) status = 0;
        else if (rest.contains(today.getDayOfWeek().getValue())) status = 1;
        else if (now < s.getLongValue("orderPreBegin")) status = 2;
        else if (now < s.getLongValue("orderBegin")) status = 3;
        else if (now < s.getLongValue("orderEnd")) status = 4;
        else status = 5;
        s.put("status", status);
        return s;
    }

    private Object comboTypes(Req r) {
        JSONArray list = new JSONArray();
        Integer districtId = Integer.valueOf(r.need("districtId"));
        for (JSONObject c : seedList("comboTypes", "districtId", districtId)) {
            JSONObject t = copy(c);
            t.remove("stock");
            int low = Integer.MAX_VALUE, high = 0, sum = 0, n = 0;
            for (JSONObject shop : seedList("shops", "districtId", districtId)) {
                JSONObject menu = menu(shop, c.get("comboTypeId"));
                if (menu == null) continue;
                int price = menu.getIntValue("price");
                low = Math.min(low, price);
                high = Math.max(high, price);
                sum += price;
                n++;
            }
            t.put("districtName", district(districtId).getString("name"));
            t.put("comboLowestPrice", n == 0 ? 0 : low);
            t.put("comboHighestPrice", high);
            t.put("averagePrice", n == 0 ? 0 : sum / n);
            t.put("status", 1);
            list.add(t);
        }
        return list;
    }

    private Object shopPois(Req r) {
        JSONArray list = new JSONArray();
        for (JSONObject shop : seedList("shops", "districtId", Integer.valueOf(r.ids.get(0)))) {
            JSONObject p = new JSONObject();
            p.put("shopId", shop.get("shopId"));
            p.put("lat", shop.get("lat"));
            p.put("lng", shop.get("lng"));
            list.add(p);
        }
        return list;
    }

    private Object stock(Req r) {
        return stock.get(comboType(r.integer("comboTypeId")).getInteger("comboTypeId"));
    }

    private static String today() {
        return LocalDate.now().toString();
    }

    /** 用户可用券中面额最大且满足使用条件的一张 */
    private JSONObject bestCoupon(JSONObject u, int price) {
        JSONObject best = null;
        for (JSONObject c : coupons.values()) {
            if (c.getString("userId").equals(u.getString("userId")) && couponStatus(c) == 1
                    && c.getString("useStartTimeStr").compareTo(today()) <= 0 && c.getIntValue("useCondition") <= price
                    && (best == null || c.getIntValue("denomination") > best.getIntValue("denomination"))) {
                best = c;
            }
        }
        return best;
    }

    private Object recommend(Req r) {
        JSONObject u = user(r);
        JSONObject d = district(Integer.valueOf(r.need("districtId")));
        JSONObject combo = comboType(r.integer("comboTypeId"));
        JSONObject address = defaultAddressOf(u);
        JSONArray list = new JSONArray();
        int state = districtStatus(d).getIntValue("status");
        if (address == null) throw new Fail(1301, "请先设置送餐地址");
        if (state != 3 && state != 4) throw new Fail(1302, "当前不在订餐时间");
        if (stock.get(combo.getInteger("comboTypeId")) < 1) throw new Fail(1303, "今日已售罄");
        // 口味：爱吃的、口味偏好每命中一项加分，含有不吃的食材减分
        JSONObject fav = favorites.getOrDefault(u.getInteger("userId"), new JSONObject());
        Set<Object> liked = new HashSet<>(), avoided = new HashSet<>();
        liked.addAll(fav.getJSONArray("categoryList") != null ? fav.getJSONArray("categoryList") : new JSONArray());
        liked.addAll(fav.getJSONArray("flavorList") != null ? fav.getJSONArray("flavorList") : new JSONArray());
        avoided.addAll(fav.getJSONArray("avoidFoodList") != null ? fav.getJSONArray("avoidFoodList") : new JSONArray());
        List<JSONObject> shops = new ArrayList<>();
        Map<JSONObject, Integer> scores = new HashMap<>();
        for (JSONObject shop : seedList("shops", "districtId", d.get("districtId"))) {
            if (menu(shop, combo.get("comboTypeId")) == null) continue;
            int score = 0;
            for (Object t : shop.getJSONArray("tastes")) score += liked.contains(t) ? 1 : 0;
            for (Object t : shop.getJSONArray("contains")) score -= avoided.contains(t) ? 10 : 0;
            scores.put(shop, score);
            shops.add(shop);
        }
        shops.sort((a, b) -> !scores.get(a).equals(scores.get(b)) ? scores.get(b) - scores.get(a) : distance(a, address) - distance(b, address));
        for (JSONObject shop : shops) {
            JSONObject menu = menu(shop, combo.get("comboTypeId"));
            int price = menu.getIntValue("price"), dist = distance(shop, address), interval = 900 + dist / 4;
            JSONObject coupon = bestCoupon(u, price);
            int couponAmount = coupon == null ? 0 : Math.min(price, coupon.getIntValue("denomination"));
            JSONObject offer = new JSONObject();
            offer.put("orderRecomComboId", ++nextId);
            offer.put("shopId", shop.get("shopId"));
            offer.put("shopComboId", shop.getLongValue("shopId") * 100 + combo.getIntValue("comboTypeId"));
            offer.put("comboName", combo.get("comboName"));
            offer.put("comboSellPrice", price);
            offer.put("couponAmount", couponAmount);
            offer.put("couponType", coupon == null ? null : coupon.get("type"));
            offer.put("payableAmount", price - couponAmount);
            offer.put("buyerAddressId", address.get("addressId"));
            offer.put("buyerAddrDesc", address.getString("address") + address.getString("address2"));
            offer.put("sellerAddrDesc", shop.get("address"));
            offer.put("deliveryDist", String.valueOf(dist));
            offer.put("deliveryInterval", interval);
            offer.put("deliveryEst", new SimpleDateFormat("HH:mm").format(new Date(now() + interval * 1000L)));
            offer.put("chefPic", shop.get("chefPic"));
            offer.put("chefTitle", shop.get("chefName"));
            offer.put("comboCount", 1);
            offer.put("comboRiceCount", combo.get("freeRiceNum"));
            offer.put("goodsAndCount", menu.getJSONArray("goods"));
            offer.put("meatsVegetablesNumDesc", combo.get("bigMeatNum") + "荤" + combo.get("vegetarianNum") + "素");
            JSONObject kept = copy(offer);
            kept.put("userId", u.get("userId"));
            kept.put("comboTypeId", combo.get("comboTypeId"));
            kept.put("districtId", d.get("districtId"));
            kept.put("couponId", coupon == null ? null : coupon.get("couponId"));
            offers.put(offer.getLong("orderRecomComboId"), kept);
            list.add(offer);
            if (!"1".equals(r.str("isMuti"))) break;
        }
        if (list.isEmpty()) throw new Fail(1304, "附近暂无厨师供应该套餐");
        return list;
    }

    private Object operation(Req r) {
        String districtId = r.str("districtId");
        for (Object o : seed.getJSONArray("operations")) {
            JSONObject op = (JSONObject) o;
            if (op.getString("districtId") != null ? op.getString("districtId").equals(districtId) : op.getString("cityCode").equals(r.str("cityCode"))) {
                return op;
            }
        }
        return new JSONObject();
    }

    // ------------------------------------------------------------------ 口味

    private static final String[] TASTE_LISTS = {"categoryList", "avoidFoodList", "flavorList"};

    private Object favorite(Req r) {
        JSONObject u = user(r);
        String districtId = r.str("districtId");
        Set<Object> served = new HashSet<>();
        for (JSONObject shop : seedList("shops", "districtId", districtId)) {
            served.addAll(shop.getJSONArray("tastes"));
        }
        JSONObject fav = favorites.getOrDefault(u.getInteger("userId"), new JSONObject());
        JSONObject taste = seed.getJSONObject("taste");
        JSONObject out = new JSONObject();
        for (String list : TASTE_LISTS) {
            JSONArray items = new JSONArray();
            for (Object o : taste.getJSONArray(list)) {
                JSONObject item = copy((JSONObject) o);
                item.put("checked", fav.getJSONArray(list) != null && fav.getJSONArray(list).contains(item.get("bizId")));
                item.put("soldOut", list.equals("categoryList") && !served.contains(item.get("bizId")));
                items.add(item);
            }
            out.put(list, items);
        }
        out.put("showListType", taste.get("showListType"));
        return out;
    }

    private Object saveFavorite(Req r) {
        JSONObject u = user(r);
        JSONObject fav = favorites.computeIfAbsent(u.getInteger("userId"), k -> new JSONObject());
        for (String list : TASTE_LISTS) {
            if (r.params.getJSONArray(list) == null) continue;
            JSONArray checked = new JSONArray();
            for (Object o : r.params.getJSONArray(list)) {
                if (((JSONObject) o).getBooleanValue("checked")) checked.add(((JSONObject) o).getInteger("bizId"));
            }
            fav.put(list, checked);
        }
        return null;
    }

    // ------------------------------------------------------------------ 订单

    private static String time(long ms, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(ms));
    }

    private static void step(JSONObject o, int status, String text, String other) {
        long now = now();
        JSONObject s = new JSONObject();
        s.put("orderStatusString", text);
        s.put("orderStatusStringOther", other);
        s.put("actionTime", time(now, "HH:mm"));
        o.getJSONArray("steps").add(s);
        o.put("status", status);
        o.put("stepAt", now);
    }

    /** 超过支付时限的待支付订单作废，库存退回 */
    private void expireUnpaid() {
        long now = now();
        for (JSONObject o : orders.values()) {
            if (o.getIntValue("status") == PAY && o.getLongValue("deadline") <= now) {
                o.put("status", EXPIRED);
                stock.merge(o.getInteger("comboTypeId"), 1, Integer::sum);
            }
        }
    }

    /** 用户最近一笔未完结的订单；退款单只在进行中出现一次，随后只在历史里 */
    private JSONObject underwayOrder(Integer userId, boolean markRefundSeen) {
        JSONObject found = null;
        for (JSONObject o : orders.values()) {
            int s = o.getIntValue("status");
            if (o.getInteger("userId").equals(userId) && (s >= PAY && s <= ARRIVED || s == REFUNDED && !o.getBooleanValue("refundSeen"))) {
                found = o;
            }
        }
        if (found != null && markRefundSeen && found.getIntValue("status") == REFUNDED) found.put("refundSeen", true);
        return found;
    }

    private JSONObject ownOrder(JSONObject u, String orderId) {
        JSONObject o = orders.get(orderId);
        if (o == null || !o.getInteger("userId").equals(u.getInteger("userId"))) throw new Fail(1401, "订单不存在");
        return o;
    }

    private JSONObject payInfo(JSONObject o) {
        JSONObject bo = new JSONObject();
        bo.put("orderAmount", o.get("comboSellPrice"));
        bo.put("freeAmount", o.get("couponAmount"));
        bo.put("postageAmount", 0);
        bo.put("payableAmount", o.get("payableAmount"));
        bo.put("subject", o.get("comboName"));
        bo.put("body", o.getString("chefTitle") + "的" + o.getString("comboName"));
        bo.put("fundSn", "F" + o.getString("orderId"));
        bo.put("buyerId", o.get("userId"));
        bo.put("sellerId", o.get("sellerId"));
        bo.put("paymentType", 1);
        JSONObject pay = new JSONObject();
        pay.put("platformType", seed.getInteger("payPlatformType"));
        pay.put("errCode", 0);
        pay.put("errMsg", "");
        pay.put(seed.getIntValue("payPlatformType") == 2 ? "wechatPayInfoBO" : "alipayInfoBo", bo);
        return pay;
    }

    private Object placeOrder(Req r) {
        JSONObject u = user(r);
        JSONObject offer = offers.get(Long.valueOf(r.need("orderRecomComboId")));
        if (offer == null || !offer.getInteger("userId").equals(u.getInteger("userId"))) throw new Fail(1402, "推荐已失效，请重新选择");
        JSONObject o = underwayOrder(u.getInteger("userId"), false);
        if (o != null && o.getIntValue("status") == PAY && o.getLong("orderRecomComboId").equals(offer.getLong("orderRecomComboId"))) {
            return orderInfo(o);   // 客户端超时重发
        }
        if (o != null && o.getIntValue("status") != REFUNDED) throw new Fail(1403, "您还有未完成的订单");
        if (!offer.getString("payableAmount").equals(r.need("payable"))) throw new Fail(1404, "订单金额有变化，请重新选择");
        JSONObject address = ownAddress(u, r.need("logisticsId"));
        int state = districtStatus(district(offer.getInteger("districtId"))).getIntValue("status");
        if (state != 3 && state != 4) throw new Fail(1302, "当前不在订餐时间");
        Integer comboTypeId = offer.getInteger("comboTypeId");
        if (stock.get(comboTypeId) < 1) throw new Fail(1303, "今日已售罄");
        stock.merge(comboTypeId, -1, Integer::sum);
        JSONObject shop = seedList("shops", "shopId", offer.get("shopId")).get(0);
        long now = now();
        o = copy(offer);
        o.put("orderId", time(now, "yyyyMMdd") + (++nextId));
        o.put("sellerId", shop.get("sellerId"));
        o.put("chefNickName", shop.get("chefName"));
        o.put("shopAddress", shop.get("address"));
        o.put("buyerName", address.get("contactName"));
        o.put("buyerPhone", address.get("contactPhone"));
        o.put("buyerAddress", address.getString("address") + address.getString("address2"));
        o.put("placedAt", now);
        o.put("deadline", now + seed.getIntValue("payWindowSeconds") * 1000L);
        o.put("steps", new JSONArray());
        o.put("status", PAY);
        orders.put(o.getString("orderId"), o);
        return orderInfo(o);
    }

    private JSONObject orderInfo(JSONObject o) {
        JSONObject info = new JSONObject();
        info.put("orderId", o.get("orderId"));
        info.put("payInfos", payInfo(o));
        info.put("countDown", String.valueOf(Math.max(0, (o.getLongValue("deadline") - now()) / 1000)));
        info.put("success", true);
        info.put("shopId", o.get("shopId"));
        info.put("sellerId", o.get("sellerId"));
        info.put("buyerId", o.get("userId"));
        return info;
    }

    private Object updateOrder(Req r) {
        JSONObject u = user(r);
        JSONObject o = ownOrder(u, r.ids.get(0));
        String action = r.need("action");
        if (action.equals("paidOrderV3")) {
            if (o.getIntValue("status") != PAY) throw new Fail(1405, "订单已失效，无法支付");
            step(o, MAKING, "支付成功", "厨师正在为您制作");
            o.put("paidAt", now());
            JSONObject c = o.get("couponId") == null ? null : coupons.get(o.getLong("couponId"));
            if (c != null) c.put("status", 2);
        } else if (action.equals("cancelOrderV3")) {
            if (o.getIntValue("status") != PAY) throw new Fail(1406, "订单已支付，无法取消");
            o.put("status", CANCELLED);
            stock.merge(o.getInteger("comboTypeId"), 1, Integer::sum);
        } else {
            throw new Fail(ERR, "不支持的操作" + action);
        }
        JSONObject result = new JSONObject();
        result.put("orderId", o.get("orderId"));
        result.put("userType", 1);
        result.put("action", action);
        result.put("success", true);
        result.put("buyerId", u.get("userId"));
        return result;
    }

    private static final String[] STATUS_TEXT = {"待支付", "厨师正在制作", "配送中", "已送达", "已退款"};

    private Object underway(Req r) {
        JSONObject o = underwayOrder(user(r).getInteger("userId"), true);
        JSONObject d = new JSONObject();
        if (o == null) return d;
        int status = o.getIntValue("status");
        long start = o.containsKey("paidAt") ? o.getLongValue("paidAt") : o.getLongValue("placedAt");
        for (String k : new String[]{"orderId", "chefNickName", "shopAddress", "comboName", "meatsVegetablesNumDesc", "goodsAndCount",
                "payableAmount", "couponAmount", "comboSellPrice", "deliveryInterval", "comboCount"}) {
            d.put(k, o.get(k));
        }
        d.put("chefIcon", o.get("chefPic"));
        d.put("deliveryDist", o.getInteger("deliveryDist"));
        d.put("underwayOrderStyle", status);
        d.put("orderStatusString", STATUS_TEXT[status]);
        d.put("orderStatusBriefInfoList", o.get("steps"));
        d.put("orderPayTime", time(start, "HH:mm"));
        d.put("deliveryEst", time(start + o.getLongValue("deliveryInterval") * 1000, "HH:mm"));
        d.put("isFinal", status == ARRIVED);
        if (status == PAY) {
            d.put("countDown", String.valueOf(Math.max(0, (o.getLongValue("deadline") - now()) / 1000)));
            d.put("payInfo", payInfo(o));
        }
        if (status == ARRIVED) {
            d.put("arrivalTime", time(o.getLongValue("arrivedAt"), "HH:mm"));
            d.put("spendTime", Math.max(1, (o.getLongValue("arrivedAt") - start) / 60000) + "分钟");
        }
        return d;
    }

    private Object evaluate(Req r) {
        JSONObject u = user(r);
        JSONObject o = ownOrder(u, r.ids.get(0));
        if (o.getIntValue("status") != ARRIVED) throw new Fail(1407, "订单尚未送达，暂不能评价");
        JSONObject shop = r.params.getJSONObject("evaShop"), deliver = r.params.getJSONObject("evaDeliver");
        for (JSONObject score : new JSONObject[]{shop, deliver}) {
            if (score == null || score.getIntValue("score") < 1 || score.getIntValue("score") > 5) throw new Fail(ERR, "请先打分");
        }
        JSONObject eva = new JSONObject();
        eva.put("evaShop", shop);
        eva.put("evaDeliver", deliver);
        eva.put("userFeedback", r.params.getJSONObject("userFeedback"));
        o.put("evaluation", eva);
        o.put("status", FINISHED);
        o.put("finishedAt", now());
        JSONObject result = new JSONObject();
        result.put("result", true);
        result.put("orderId", o.get("orderId"));
        result.put("buyerId", u.get("userId"));
        result.put("sellerId", o.get("sellerId"));
        result.put("evaShop", shop);
        result.put("evaDeliver", deliver);
        return result;
    }

    private static JSONObject page(List<JSONObject> all, Req r) {
        int current = Math.max(1, r.integer("currentPage") == null ? 1 : r.integer("currentPage"));
        int size = Math.max(1, r.integer("pageSize") == null ? 10 : r.integer("pageSize"));
        JSONObject page = new JSONObject();
        page.put("currentPage", current);
        page.put("pageSize", size);
        page.put("totalItem", all.size());
        page.put("totalPage", (all.size() + size - 1) / size);
        page.put("resultList", all.subList(Math.min(all.size(), (current - 1) * size), Math.min(all.size(), current * size)));
        return page;
    }

    private List<JSONObject> history(JSONObject u) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : orders.values()) {
            int s = o.getIntValue("status");
            if (o.getInteger("userId").equals(u.getInteger("userId")) && (s == FINISHED || s == REFUNDED)) list.add(o);
        }
        list.sort((a, b) -> Long.compare(b.getLongValue("finishedAt"), a.getLongValue("finishedAt")));
        return list;
    }

    private Object finishedList(Req r) {
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject o : history(user(r))) {
            JSONObject item = new JSONObject();
            item.put("orderId", o.get("orderId"));
            item.put("comboName", o.get("comboName"));
            item.put("comboIcon", comboType(o.getInteger("comboTypeId")).get("comboIcon"));
            item.put("completeTime", time(o.getLongValue("finishedAt"), "yyyy-MM-dd HH:mm"));
            item.put("amount", o.get("payableAmount"));
            item.put("status", o.getIntValue("status") == REFUNDED ? "已退款" : null);
            items.add(item);
        }
        return page(items, r);
    }

    private Object finishedDetail(Req r) {
        JSONObject o = ownOrder(user(r), r.ids.get(0));
        if (o.getIntValue("status") != FINISHED && o.getIntValue("status") != REFUNDED) throw new Fail(1408, "订单尚未完成");
        JSONArray steps = o.getJSONArray("steps");
        JSONObject d = new JSONObject();
        for (String k : new String[]{"orderId", "comboName", "goodsAndCount", "comboSellPrice", "couponAmount", "payableAmount",
                "buyerName", "buyerPhone", "buyerAddress"}) {
            d.put(k, o.get(k));
        }
        d.put("orderStatusBriefInfoList", steps);
        d.put("historyOrderDetailType", steps.size() == 2 ? 2 : o.getIntValue("status") == REFUNDED ? 1 : 0);
        d.put("placeOrderTime", time(o.getLongValue("placedAt"), "yyyy-MM-dd HH:mm"));
        d.put("arrivalTime", o.containsKey("arrivedAt") ? time(o.getLongValue("arrivedAt"), "HH:mm") : "");
        return d;
    }

    // ------------------------------------------------------------------ 优惠券、意见反馈

    /** 1 可用 2 已使用 4 已过期 */
    private static int couponStatus(JSONObject c) {
        int s = c.getIntValue("status");
        return s == 1 && c.getString("useEndTimeStr").compareTo(today()) < 0 ? 4 : s;
    }

    private JSONObject giveCoupon(JSONObject u, String code) {
        JSONObject t = seed.getJSONObject("couponCodes").getJSONObject(code);
        JSONObject c = new JSONObject();
        for (String k : new String[]{"title", "denomination", "useCondition", "type", "desc"}) {
            c.put(k, t.get(k));
        }
        c.put("couponId", ++nextId);
        c.put("couponSn", code + "-" + nextId);
        c.put("userId", u.get("userId"));
        c.put("code", code);
        c.put("status", 1);
        c.put("useStartTimeStr", t.containsKey("startDate") ? t.getString("startDate") : today());
        c.put("useEndTimeStr", t.containsKey("endDate") ? t.getString("endDate") : LocalDate.now().plusDays(t.getIntValue("validDays") - 1).toString());
        coupons.put(c.getLong("couponId"), c);
        codeUses.merge(code, 1, Integer::sum);
        return c;
    }

    private Object couponList(Req r) {
        JSONObject u = user(r);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : coupons.values()) {
            if (!c.getString("userId").equals(u.getString("userId"))) continue;
            JSONObject item = copy(c);
            item.remove("userId");
            item.remove("code");
            item.put("status", couponStatus(c));
            list.add(item);
        }
        list.sort((a, b) -> a.getIntValue("status") != b.getIntValue("status") ? a.getIntValue("status") - b.getIntValue("status")
                : a.getString("useEndTimeStr").compareTo(b.getString("useEndTimeStr")));
        return page(list, r);
    }

    private Object convertCoupon(Req r) {
        JSONObject u = user(r);
        String code = r.need("couponCode").trim().toUpperCase();
        JSONObject t = seed.getJSONObject("couponCodes").getJSONObject(code);
        if (t == null) throw new Fail(1501, "兑换码不存在");
        if (t.containsKey("endDate") && t.getString("endDate").compareTo(today()) < 0) throw new Fail(1502, "兑换码已过期");
        for (JSONObject c : coupons.values()) {
            if (c.getString("userId").equals(u.getString("userId")) && c.getString("code").equals(code)) throw new Fail(1503, "您已兑换过该兑换码");
        }
        if (t.getIntValue("maxUses") > 0 && codeUses.getOrDefault(code, 0) >= t.getIntValue("maxUses")) throw new Fail(1504, "兑换码已被使用");
        giveCoupon(u, code);
        return null;
    }

    private Object addFeedback(Req r) {
        JSONObject f = new JSONObject();
        try {
            f.put("userId", user(r).get("userId"));
        } catch (Fail noSession) {
            // 未登录也可以提意见
        }
        f.put("content", r.need("content"));
        f.put("time", now());
        feedback.add(f);
        return null;
    }
}
