/*
 * Stand-in for the game platform's server (sign-in, notices, navigation, pushes, payments), used by
 * the tests and the example. It keeps its state in memory and computes each answer from what was
 * posted to it and what its starter gave it. The real server is not part of this project.
 */
package com.gameplatform.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformServer {

    private static final class Account {
        String uid, token, deviceId, use3rd = "0";
        boolean expired;
    }

    private static final class Order {
        final String payId;
        boolean paid;
        Order(String payId) { this.payId = payId; }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final SecureRandom random = new SecureRandom();

    private String key = "YOUR_MD5_KEY";
    private final Map<String, Account> byDevice = new HashMap<String, Account>();
    private final Map<String, Account> byUid = new HashMap<String, Account>();
    private final Map<String, String[]> products = new LinkedHashMap<String, String[]>();
    private final Map<String, Order> orders = new HashMap<String, Order>();
    private final List<String[]> notices = new ArrayList<String[]>();
    private String noticeMessage = "Don't show again today";
    private boolean navSet;
    private int navVersion;
    private String navIcon, navBg, navFontColor;
    private final List<JSONObject> navItems = new ArrayList<JSONObject>();
    private final List<JSONObject> pushes = new ArrayList<JSONObject>();
    private int pushInterval = 3600000;
    private final Map<String, String> strings = new LinkedHashMap<String, String>();
    private boolean refusePayments;
    private final Map<String, List<Map<String, String>>> received = new HashMap<String, List<Map<String, String>>>();
    private int nextUid = 100001;
    private int nextOrder = 1;
    private byte[] png;

    private PlatformServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "PlatformServer");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    /** Starts on 127.0.0.1 with a free port. */
    public static PlatformServer start() throws IOException {
        return new PlatformServer(0);
    }

    public static PlatformServer start(int port) throws IOException {
        return new PlatformServer(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** "127.0.0.1:PORT", the value for the SDK's setDebugHost. */
    public String getHost() {
        return "127.0.0.1:" + getPort();
    }

    public String url(String path) {
        return "http://" + getHost() + path;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        PlatformServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.getHost());
    }

    // ---- content set by the starter ----

    public synchronized void setKey(String key) { this.key = key; }

    public synchronized void addProduct(String payId, String price, String currency, String description) {
        products.put(payId, new String[] {price, currency, description});
    }

    public synchronized void addNotice(String url, String html) { notices.add(new String[] {url, html}); }

    public synchronized void setNoticeMessage(String msg) { noticeMessage = msg; }

    public synchronized void setNavigation(String iconPicUrl, String bgPicUrl, String fontColor) {
        navIcon = iconPicUrl;
        navBg = bgPicUrl;
        navFontColor = fontColor;
        navSet = true;
        navVersion++;
    }

    public synchronized void addNavItem(String name, String picUrl, String url, int sort) {
        navItems.add(obj("name", name, "pic_url", picUrl, "url", url, "sort", sort));
        navVersion++;
    }

    /** type 1: home-screen icon push; type 2: notification push (is_ad false, can_clean true). */
    public synchronized void addPush(int type, String title, String landingpage, String creative,
                                     String title1, String title2) {
        JSONObject p = obj("landingpage", landingpage, "creative", creative, "trackingpiexl", "",
                "title", title, "type", type, "title1", title1, "title2", title2);
        if (type == 2) {
            put(p, "is_ad", false);
            put(p, "can_clean", true);
        }
        pushes.add(p);
    }

    public synchronized void setPushInterval(int interval) { pushInterval = interval; }

    public synchronized void setString(String key, String value) { strings.put(key, value); }

    public synchronized void setUse3rd(String uid, String use3rd) { knownUid(uid).use3rd = use3rd; }

    /** The account's token stops working for newLogin; its next device login issues a new one. */
    public synchronized void expireToken(String uid) { knownUid(uid).expired = true; }

    public synchronized void setRefusePayments(boolean refuse) { refusePayments = refuse; }

    // ---- what the SDK sent ----

    /** Copies of the field maps posted to path (no query string), oldest first. */
    public synchronized List<Map<String, String>> received(String path) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        List<Map<String, String>> list = received.get(path);
        if (list != null) {
            for (Map<String, String> m : list) out.add(new LinkedHashMap<String, String>(m));
        }
        return out;
    }

    /** The device's account data as the login answers give it, creating the guest account if needed. */
    public synchronized JSONObject account(String deviceId) {
        return accountData(guest(deviceId));
    }

    // ---- request handling ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> fields = new LinkedHashMap<String, String>();
            parseForm(ex.getRequestURI().getRawQuery(), fields);
            parseForm(new String(readAll(ex.getRequestBody()), "UTF-8"), fields);
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) record(path, fields);
            if (path.endsWith(".png")) {
                send(ex, 200, "image/png", png());
                return;
            }
            JSONObject answer = answer(path, fields);
            if (answer == null) {
                ex.sendResponseHeaders(404, -1);
            } else {
                send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes("UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        } finally {
            ex.close();
        }
    }

    private synchronized JSONObject answer(String path, Map<String, String> f) throws JSONException {
        if (path.equals("/api/user/autologin") || path.equals("/api/login")) {
            String deviceId = f.get("device_id");
            if (deviceId == null || deviceId.length() == 0) return fail(500, "missing device_id");
            if (!md5(deviceId + "|" + key).equals(f.get("md5"))) return fail(500, "bad signature");
            Account a = guest(deviceId);
            if (a.expired) {
                a.token = newToken();
                a.expired = false;
            }
            return ok(accountData(a));
        }
        if (path.equals("/api/user/newLogin")) {
            Account a = byUid.get(f.get("uid"));
            if (a == null || a.expired || !a.token.equals(f.get("token"))) {
                return fail(505, "login expired, please log in again");
            }
            return ok(accountData(a));
        }
        if (path.equals("/api/navigation/language")) {
            return ok(new JSONObject(strings));
        }
        if (path.equals("/api/navigation/getNew")) {
            if (!navSet) return fail(404, "no navigation");
            JSONArray items = new JSONArray();
            for (JSONObject item : navItems) items.put(new JSONObject(item.toString()));
            JSONObject nav = obj("version_code", String.valueOf(navVersion), "font_color", navFontColor,
                    "navigation_icon", obj("pic_url", navIcon), "navigation_bg", obj("pic_url", navBg),
                    "navigation", items);
            return ok(obj("web_frame_color", "#FFFFFF", "frame", new JSONObject(), "navigation", nav));
        }
        if (path.equals("/api/push/getpushData")) {
            if (notices.isEmpty()) return fail(404, "no notices");
            JSONArray content = new JSONArray();
            for (String[] n : notices) content.put(obj("url", n[0], "html", n[1]));
            return ok(obj("close_url", url("/close.png"), "msg", noticeMessage, "content", content));
        }
        if (path.equals("/api/push/index")) {
            JSONArray data = new JSONArray();
            for (JSONObject p : pushes) data.put(new JSONObject(p.toString()));
            return obj("status", 200, "push_interval", pushInterval, "push_trigger", !pushes.isEmpty(),
                    "data", data);
        }
        if (path.equals("/api/payment/initOrder")) {
            String[] product = products.get(f.get("pay_id"));
            if (product == null) return fail(404, "unknown pay_id");
            String orderId = "ORDER" + (nextOrder++);
            orders.put(orderId, new Order(f.get("pay_id")));
            return ok(obj("orderId", orderId, "price", product[0]));
        }
        if (path.equals("/api/payment/newAndroid")) {
            return verifyPayment(f);
        }
        if (path.equals("/api/payment/androidSamsung") || path.equals("/api/pay/reporterror")
                || path.equals("/api/pay/reportconsume") || path.equals("/api/user/reportInfo")
                || path.equals("/api/game/init") || path.equals("/event/log")) {
            return obj("status", 200);
        }
        return null;
    }

    private JSONObject verifyPayment(Map<String, String> f) throws JSONException {
        if (refusePayments) return fail(403, "payment refused");
        Order order = orders.get(f.get("order_id"));
        if (order == null) return fail(404, "unknown order_id");
        if (order.paid) return fail(409, "order already paid");
        String productId;
        try {
            productId = new JSONObject(String.valueOf(f.get("PurchaseInfo"))).optString("productId");
        } catch (JSONException e) {
            return fail(400, "bad PurchaseInfo");
        }
        if (!order.payId.equals(productId)) return fail(400, "productId does not match the order");
        order.paid = true;
        String[] p = products.get(order.payId);
        return ok(obj("price", p[0], "price_currency_code", p[1], "desc", p[2]));
    }

    private Account guest(String deviceId) {
        Account a = byDevice.get(deviceId);
        if (a == null) {
            a = new Account();
            a.uid = String.valueOf(nextUid++);
            a.token = newToken();
            a.deviceId = deviceId;
            byDevice.put(deviceId, a);
            byUid.put(a.uid, a);
        }
        return a;
    }

    private Account knownUid(String uid) {
        Account a = byUid.get(uid);
        if (a == null) throw new IllegalArgumentException("no account with uid " + uid);
        return a;
    }

    private JSONObject accountData(Account a) {
        return obj("uid", a.uid, "token", a.token, "device_id", a.deviceId, "type", 2, "use_3rd", a.use3rd);
    }

    private String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return hex(b);
    }

    private synchronized void record(String path, Map<String, String> fields) {
        List<Map<String, String>> list = received.get(path);
        if (list == null) {
            list = new ArrayList<Map<String, String>>();
            received.put(path, list);
        }
        list.add(new LinkedHashMap<String, String>(fields));
    }

    // ---- helpers ----

    private static JSONObject ok(JSONObject data) {
        return obj("status", 200, "data", data);
    }

    private static JSONObject fail(int status, String messages) {
        return obj("status", status, "messages", messages);
    }

    /** Builds a JSONObject from key/value pairs. */
    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    private static void put(JSONObject o, String k, Object v) {
        try {
            o.put(k, v);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Adds URL-decoded form fields ("a=1&b=2") to the map; a later field overrides an earlier one. */
    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.length() == 0) return;
        for (String pair : s.split("&")) {
            if (pair.length() == 0) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    /** A 48x48 PNG with one filled orange circle on a transparent ground, made once. */
    private synchronized byte[] png() throws IOException {
        if (png == null) {
            System.setProperty("java.awt.headless", "true");
            BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(new Color(0xFF, 0x8C, 0x00));
            g.fillOval(4, 4, 40, 40);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            png = out.toByteArray();
        }
        return png;
    }
}
