// Replacement for the mall server (can't be had here): a small HTTP server on 127.0.0.1 that answers the app's /api/* calls from its own in-memory state (seeded from /mallserver/seed.json).
package mallserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

/**
 * Start: {@code java -cp <classpath> mallserver.MallServer <port>} (port 0 = any free port), or
 * {@link #start(int)} from code. Replies are {"code", "msg", "result"} as BaseRestApi reads them.
 */
public class MallServer {
    private static final ObjectMapper JSON = new ObjectMapper();

    static class User {
        String id, mobile, password, payword, nickname, name, face, carno, birthday, msgstatus = "1";
        int sex = 1, unread;
        final Map<String, String> openids = new HashMap<String, String>(); // third_type -> openid
    }

    static class City { String id, name; double lng, lat; boolean active; }

    static class Mall { String id, name, cityId; double lng, lat; int rate, freeMinutes; }

    static class GateEntry { String plate, mallId; long millis; }

    static class Order { String no, amount, subject; }

    static class Upload { String name, type; byte[] data; }

    private final HttpServer http;
    private final ExecutorService executor;
    private final String rootUrl;
    private final SecureRandom random = new SecureRandom();
    private final KeyPair signKey;
    private final JsonNode config;
    private final Map<String, City> cities = new LinkedHashMap<String, City>();
    private final Map<String, Mall> malls = new LinkedHashMap<String, Mall>();
    private final Map<String, List<Map<String, Object>>> shops = new HashMap<String, List<Map<String, Object>>>();
    private final Map<String, Order> orders = new HashMap<String, Order>();
    private final List<GateEntry> gateEntries = new ArrayList<GateEntry>();
    private final Map<String, User> users = new LinkedHashMap<String, User>();   // id -> user
    private final Map<String, String> tokens = new HashMap<String, String>();     // login token -> user id
    private final Map<String, String> devices = new HashMap<String, String>();    // client_token -> last user id
    private final Map<String, String[]> smsCodes = new HashMap<String, String[]>(); // mobile|scene -> {code, millis}
    private final List<Map<String, String>> advices = new ArrayList<Map<String, String>>();
    private final List<Map<String, String>> receipts = new ArrayList<Map<String, String>>();
    private final Map<String, Upload> files = new HashMap<String, Upload>();
    private int nextUserId = 10001, fileSeq, orderSeq;

    private MallServer(int port) throws IOException {
        JsonNode seed;
        InputStream in = MallServer.class.getResourceAsStream("/mallserver/seed.json");
        try {
            seed = JSON.readTree(in);
        } finally {
            in.close();
        }
        config = seed.path("config");
        long now = System.currentTimeMillis();
        for (JsonNode n : seed.path("cities")) {
            City c = new City();
            c.id = n.path("city_id").asText(); c.name = n.path("city_name").asText();
            c.lng = n.path("lng").asDouble(); c.lat = n.path("lat").asDouble(); c.active = n.path("isactive").asBoolean();
            cities.put(c.id, c);
        }
        for (JsonNode n : seed.path("malls")) {
            Mall m = new Mall();
            m.id = n.path("mall_id").asText(); m.name = n.path("mall_name").asText(); m.cityId = n.path("city_id").asText();
            m.lng = n.path("lng").asDouble(); m.lat = n.path("lat").asDouble();
            m.rate = n.path("hourly_rate").asInt(); m.freeMinutes = n.path("free_minutes").asInt();
            malls.put(m.id, m);
            shops.put(m.id, new ArrayList<Map<String, Object>>());
        }
        for (JsonNode n : seed.path("shops")) {
            shops.get(n.path("mall_id").asText()).add(map("shop_id", n.path("shop_id").asText(), "shop_name", n.path("shop_name").asText()));
        }
        for (JsonNode n : seed.path("orders")) {
            Order o = new Order();
            o.no = n.path("order_no").asText(); o.amount = n.path("amount").asText(); o.subject = n.path("subject").asText();
            orders.put(o.no, o);
        }
        for (JsonNode n : seed.path("gate_entries")) {
            GateEntry e = new GateEntry();
            e.plate = n.path("plate").asText(); e.mallId = n.path("mall_id").asText();
            e.millis = now - n.path("minutes_before").asLong() * 60000L;
            gateEntries.add(e);
        }
        for (JsonNode n : seed.path("users")) {
            User u = new User();
            u.id = n.path("id").asText(); u.mobile = n.path("mobile").asText();
            u.password = text(n, "password"); u.payword = text(n, "payword"); u.nickname = text(n, "nickname");
            u.name = text(n, "name"); u.face = text(n, "face"); u.carno = text(n, "carno"); u.birthday = text(n, "birthday");
            u.msgstatus = n.path("msgstatus").asText("1"); u.sex = n.path("sex").asInt(1); u.unread = n.path("unreadmsg").asInt();
            users.put(u.id, u);
            nextUserId = Math.max(nextUserId, Integer.parseInt(u.id) + 1);
        }
        try {
            // The key pair is made anew at each start, so order signatures change from run to run
            // and match no public key held by Alipay, which checks real order strings against the
            // merchant key registered with it.
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            gen.initialize(1024, random);
            signKey = gen.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "mallserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        rootUrl = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port) and returns once it listens. */
    public static MallServer start(int port) throws IOException {
        MallServer server = new MallServer(port);
        server.http.start();
        return server;
    }

    public int getPort() { return http.getAddress().getPort(); }

    public String getRootUrl() { return rootUrl; }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The code /api/sendsms last made for this mobile and scene ("1".."5"), or null. */
    public synchronized String lastSmsCode(String mobile, String scene) {
        String[] c = smsCodes.get(mobile + "|" + scene);
        return c == null ? null : c[0];
    }

    public static void main(String[] args) throws Exception {
        MallServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Mall server listening on " + server.getRootUrl());
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/files/")) {
                Upload f;
                synchronized (this) { f = files.get(path.substring(7)); }
                if (f == null) { send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8)); return; }
                send(ex, 200, f.type, f.data);
                return;
            }
            if (!"POST".equals(ex.getRequestMethod()) || !path.startsWith("/api/")) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            InputStream in = ex.getRequestBody();
            if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
            byte[] body = readAll(in);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> p = new HashMap<String, String>();
            Upload upload = null;
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                upload = parseMultipart(body, type, p);
            } else if (body.length > 0) {
                Iterator<Map.Entry<String, JsonNode>> it = JSON.readTree(body).fields();
                while (it.hasNext()) {
                    Map.Entry<String, JsonNode> e = it.next();
                    if (!e.getValue().isNull()) p.put(e.getKey(), e.getValue().asText());
                }
            }
            Map<String, Object> reply;
            synchronized (this) { reply = call(path.substring(5), p, upload); }
            if (reply == null) { send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8)); return; }
            send(ex, 200, "application/json; charset=utf-8", JSON.writeValueAsBytes(reply));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Text parts go into p; the "file" part is returned (null when absent). */
    private static Upload parseMultipart(byte[] body, String type, Map<String, String> p) {
        String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Upload upload = null;
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, crlf2, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataEnd = next - 2; // the CRLF before the delimiter
            byte[] data = new byte[Math.max(0, dataEnd - (headEnd + 4))];
            System.arraycopy(body, headEnd + 4, data, 0, data.length);
            String name = headerParam(head, "name"), filename = headerParam(head, "filename");
            if (filename != null) {
                upload = new Upload();
                upload.name = filename;
                upload.data = data;
                String lower = head.toLowerCase();
                int ct = lower.indexOf("content-type:");
                upload.type = ct < 0 ? "application/octet-stream" : head.substring(ct + 13).split("\r\n")[0].trim();
            } else if (name != null) {
                p.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        return upload;
    }

    private static String headerParam(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) i = head.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int s = i + key.length() + 3;
        return head.substring(s, head.indexOf('"', s));
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- API ----

    @SuppressWarnings("unchecked")
    private Map<String, Object> call(String api, Map<String, String> p, Upload upload) {
        switch (api) {
            case "posinfo_para": return posinfo(p);
            case "getcitylist": {
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (City c : cities.values()) list.add(map("city_id", c.id, "city_name", c.name, "isactive", c.active));
                return ok("", map("city_list", list));
            }
            case "getmalllist": {
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (Mall m : malls.values()) {
                    if (m.cityId.equals(p.get("city_id"))) list.add(map("mall_id", m.id, "mall_name", m.name));
                }
                return ok("", map("mall_list", list));
            }
            case "getshoplist": {
                List<Map<String, Object>> list = shops.get(p.get("mall_id"));
                return ok("", map("shop_list", list == null ? new ArrayList<Map<String, Object>>() : list));
            }
            case "checkmobile":
                return byMobile(p.get("mobile")) == null ? reply(0, "该手机号码未注册", new ArrayList<Object>())
                        : reply(1, "该手机号码已注册", new ArrayList<Object>());
            case "sendsms": return sendSms(p);
            case "register": return register(p);
            case "login": {
                User u = byMobile(p.get("mobile"));
                if (u == null) return fail("该手机号码未注册");
                if (u.password == null) return fail("该账号未设置密码，请用验证码登录");
                if (!u.password.equals(p.get("password"))) return fail("密码错误");
                return session(u, p.get("client_token"), "登录成功");
            }
            case "easylogin": {
                User u = byMobile(p.get("mobile"));
                if (u == null) return fail("该手机号码未注册");
                if (!useCode(p.get("mobile"), "2", p.get("code"))) return fail("验证码错误或已过期");
                return session(u, p.get("client_token"), "登录成功");
            }
            case "resetpassword": {
                User u = byMobile(p.get("mobile"));
                if (u == null) return fail("该手机号码未注册");
                if (empty(p.get("password")) || !p.get("password").equals(p.get("password2"))) return fail("两次密码输入不一致");
                if (!useCode(p.get("mobile"), "3", p.get("code"))) return fail("验证码错误或已过期");
                u.password = p.get("password");
                return session(u, p.get("client_token"), "密码重置成功");
            }
            case "thirdlogin": {
                if (empty(p.get("third_type")) || empty(p.get("third_openid"))) return fail("第三方账号信息不全");
                for (User u : users.values()) {
                    if (p.get("third_openid").equals(u.openids.get(p.get("third_type")))) {
                        Map<String, Object> r = session(u, p.get("token"), "登录成功");
                        ((Map<String, Object>) r.get("result")).put("flag", "0");
                        return r;
                    }
                }
                return ok("请绑定手机号", map("flag", "1", "token", null, "userinfo", null));
            }
            case "thirdbound": return thirdBound(p);
            case "advice": {
                if (empty(p.get("advice"))) return fail("反馈内容不能为空");
                Map<String, String> a = new LinkedHashMap<String, String>(p);
                a.put("time", now());
                advices.add(a);
                List<Object> list = new ArrayList<Object>();
                list.add(map("advice_id", String.valueOf(advices.size())));
                return ok("感谢您的反馈", list);
            }
            case "share": {
                String url = empty(p.get("url")) ? rootUrl + config.path("share_path").asText() : p.get("url");
                String img = qrPng("share_" + Integer.toHexString(url.hashCode()) + ".png", url);
                return ok("", map("title", config.path("share_title").asText(), "url", url,
                        "content", config.path("share_content").asText(), "img", img));
            }
            case "alipayparam": {
                Order o = orders.get(p.get("order_no"));
                if (o == null) return fail("订单不存在");
                return ok("", map("param", signed(orderInfo(o.no, o.subject, o.subject, o.amount))));
            }
            default:
                return loggedIn(api, p, upload);
        }
    }

    /** Calls that need a login token; an unknown token gives code -2. */
    private Map<String, Object> loggedIn(String api, Map<String, String> p, Upload upload) {
        switch (api) {
            case "setpassword": case "uppassword": case "setpayword": case "uppayword": case "msgsetting":
            case "upuserinfo": case "upusermobile": case "upuserface": case "upreceipt": case "upreceiptimg":
            case "upcarno": case "userqrcode": case "selfpay":
                break;
            default:
                return null;
        }
        String token = p.get("token");
        User u = token == null ? null : users.get(tokens.get(token));
        if (u == null) return reply(-2, "token invalid", null);
        switch (api) {
            case "setpassword":
                if (u.password != null) return fail("已设置过登录密码");
                if (empty(p.get("password")) || !p.get("password").equals(p.get("password2"))) return fail("两次密码输入不一致");
                u.password = p.get("password");
                return withUser(token, u, "登录密码设置成功");
            case "uppassword":
                if (u.password == null || !u.password.equals(p.get("oldpassword"))) return fail("原密码错误");
                if (empty(p.get("password")) || !p.get("password").equals(p.get("password2"))) return fail("两次密码输入不一致");
                u.password = p.get("password");
                return withUser(token, u, "登录密码修改成功");
            case "setpayword": case "uppayword":
                if (u.password == null || !u.password.equals(p.get("password"))) return fail("登录密码错误");
                if (empty(p.get("payword")) || !p.get("payword").equals(p.get("payword2"))) return fail("两次口令输入不一致");
                if (api.equals("setpayword") && u.payword != null) return fail("已设置过消费口令");
                u.payword = p.get("payword");
                return withUser(token, u, api.equals("setpayword") ? "消费口令设置成功" : "消费口令修改成功");
            case "msgsetting":
                if (!"0".equals(p.get("msgstatus")) && !"1".equals(p.get("msgstatus"))) return fail("msgstatus有误");
                u.msgstatus = p.get("msgstatus");
                return withUser(token, u, "设置成功");
            case "upuserinfo":
                if (p.get("sex") != null && !"0".equals(p.get("sex")) && !"1".equals(p.get("sex"))) return fail("性别有误");
                if (p.get("nickname") != null) u.nickname = p.get("nickname");
                if (p.get("name") != null) u.name = p.get("name");
                if (p.get("birthday") != null) u.birthday = p.get("birthday");
                if (p.get("sex") != null) u.sex = Integer.parseInt(p.get("sex"));
                return withUser(token, u, "修改成功");
            case "upusermobile": {
                String mobile = p.get("newmobile");
                if (u.password == null || !u.password.equals(p.get("password"))) return fail("登录密码错误");
                if (empty(mobile) || byMobile(mobile) != null) return fail("该手机号码已注册");
                if (!useCode(mobile, "4", p.get("code"))) return fail("验证码错误或已过期");
                u.mobile = mobile;
                return withUser(token, u, "手机号更换成功");
            }
            case "upuserface":
                if (upload == null || upload.data.length == 0) return fail("未收到头像文件");
                u.face = store("face_" + u.id, upload);
                return ok("头像上传成功", map("img_url", u.face));
            case "upreceiptimg":
                if (upload == null || upload.data.length == 0) return fail("未收到收据图片");
                return ok("上传成功", map("receiptimg_url", store("receipt_" + u.id, upload)));
            case "upreceipt": {
                Mall m = malls.get(p.get("mall_id"));
                if (m == null) return fail("商场不存在");
                boolean shopKnown = false;
                for (Map<String, Object> s : shops.get(m.id)) shopKnown |= s.get("shop_id").equals(p.get("shop_id"));
                if (!shopKnown) return fail("店铺不存在");
                if (empty(p.get("upreceiptimg_url")) || empty(p.get("price"))) return fail("收据信息不全");
                Map<String, String> r = new LinkedHashMap<String, String>(p);
                r.remove("token");
                r.put("user_id", u.id);
                r.put("receipt_id", String.valueOf(receipts.size() + 1));
                receipts.add(r);
                List<Object> list = new ArrayList<Object>();
                list.add(map("receipt_id", r.get("receipt_id"), "status", "0"));
                return ok("收据已提交，等待审核", list);
            }
            case "upcarno":
                if (empty(p.get("carno"))) return fail("车牌号不能为空");
                boolean unbind = "0".equals(p.get("carno"));
                u.carno = unbind ? null : p.get("carno");
                return ok(unbind ? "解绑成功" : "绑定成功", map("carno", u.carno));
            case "userqrcode":
                return ok("", map("qrcode_url", qrPng("qr_" + u.id + ".png",
                        rootUrl + config.path("member_path").asText() + "?user_id=" + u.id)));
            case "selfpay":
                return selfPay(u, p);
            default:
                return null;
        }
    }

    private Map<String, Object> posinfo(Map<String, String> p) {
        double lng, lat;
        try {
            lng = Double.parseDouble(p.get("lng"));
            lat = Double.parseDouble(p.get("lat"));
        } catch (RuntimeException e) {
            return fail("位置信息有误");
        }
        Mall best = null;
        double bestD = Double.MAX_VALUE;
        for (Mall m : malls.values()) {
            double dx = (m.lng - lng) * Math.cos(Math.toRadians(lat)), dy = m.lat - lat, d = dx * dx + dy * dy;
            if (d < bestD) { bestD = d; best = m; }
        }
        User u = p.get("user_id") != null ? users.get(p.get("user_id")) : users.get(devices.get(p.get("client_token")));
        // No mall within about 100 km: no city or mall for this fix.
        if (best == null || bestD > 1.0) return ok("", map("isactive", false, "posinfolist", null,
                "unreadmsg", u == null ? null : String.valueOf(u.unread)));
        City c = cities.get(best.cityId);
        return ok("", map("isactive", c.active,
                "posinfolist", map("city_id", c.id, "city_name", c.name, "mall_id", best.id, "mall_name", best.name),
                "unreadmsg", u == null ? null : String.valueOf(u.unread)));
    }

    private Map<String, Object> sendSms(Map<String, String> p) {
        String mobile = p.get("mobile"), scene = p.get("scene");
        if (mobile == null || !mobile.matches("\\d{11}")) return fail("手机号有误");
        boolean known = byMobile(mobile) != null;
        if ("1".equals(scene) || "4".equals(scene)) {
            if (known) return fail("该手机号码已注册");
        } else if ("2".equals(scene) || "3".equals(scene)) {
            if (!known) return fail("该手机号码未注册");
        } else if (!"5".equals(scene)) {
            return fail("scene有误");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile + "|" + scene, new String[]{code, String.valueOf(System.currentTimeMillis())});
        // The code goes only to standard output and no text message is sent, unlike a real SMS
        // service, so a tester reads it here or through lastSmsCode.
        System.out.println("SMS to " + mobile + " scene " + scene + ": " + code);
        List<Object> list = new ArrayList<Object>();
        list.add(map("mobile", mobile, "scene", scene, "expires_in", config.path("sms_minutes").asInt(10) * 60));
        return ok("验证码已发送", list);
    }

    private Map<String, Object> register(Map<String, String> p) {
        String mobile = p.get("mobile");
        if (mobile == null || !mobile.matches("\\d{11}")) return fail("手机号有误");
        if (byMobile(mobile) != null) return fail("该手机号码已注册");
        if (empty(p.get("password")) || !p.get("password").equals(p.get("password2"))) return fail("两次密码输入不一致");
        if (!useCode(mobile, "1", p.get("code"))) return fail("验证码错误或已过期");
        User u = newUser(mobile);
        u.password = p.get("password");
        return session(u, p.get("client_token"), "注册成功");
    }

    private Map<String, Object> thirdBound(Map<String, String> p) {
        String mobile = p.get("mobile");
        if (empty(p.get("third_type")) || empty(p.get("third_openid"))) return fail("第三方账号信息不全");
        if (mobile == null || !mobile.matches("\\d{11}")) return fail("手机号有误");
        if (!useCode(mobile, "5", p.get("code"))) return fail("验证码错误或已过期");
        User u = byMobile(mobile);
        if (u == null) {
            u = newUser(mobile);
            u.nickname = p.get("nickname");
            u.face = p.get("face");
            if ("0".equals(p.get("sex")) || "1".equals(p.get("sex"))) u.sex = Integer.parseInt(p.get("sex"));
        }
        u.openids.put(p.get("third_type"), p.get("third_openid"));
        return session(u, p.get("client_token"), "绑定成功");
    }

    private Map<String, Object> selfPay(User u, Map<String, String> p) {
        Mall m = malls.get(p.get("mall_id"));
        if (m == null) return fail("商场不存在");
        if (u.carno == null) return fail("未绑定车牌号");
        GateEntry entry = null;
        for (GateEntry e : gateEntries) {
            if (e.mallId.equals(m.id) && plate(e.plate).equals(plate(u.carno))) entry = e;
        }
        if (entry == null) return fail("未查询到车辆入场记录");
        long now = System.currentTimeMillis();
        int elapsed = (int) ((now - entry.millis) / 60000L);
        int payable = elapsed <= m.freeMinutes ? 0 : (elapsed + 59) / 60 * m.rate;
        Order o = new Order();
        o.no = "P" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now)) + String.format("%04d", ++orderSeq);
        o.amount = String.valueOf(payable);
        o.subject = m.name + "停车费";
        orders.put(o.no, o);
        String body = u.carno + " " + m.name + " 停车" + elapsed + "分钟";
        String info = orderInfo(o.no, o.subject, body, o.amount);
        Map<String, Object> pay = map("_input_charset", "utf-8", "app_id", config.path("alipay_app_id").asText(),
                "appenv", "system=android", "body", body, "extern_token", null, "it_b_pay", "30m",
                "notify_url", rootUrl + "/api/alipaynotify", "orderInfo", info, "out_trade_no", o.no,
                "partner", config.path("alipay_partner").asText(), "payment_type", "1",
                "seller_id", config.path("alipay_seller").asText(), "service", "mobile.securitypay.pay",
                "sign", sign(info), "sign_type", "RSA", "subject", o.subject, "total_fee", payable);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return ok("", map("orderNo", o.no, "entryTime", f.format(new Date(entry.millis)), "payTime", f.format(new Date(now)),
                "delayTime", config.path("leave_minutes").asInt(15), "elapsedTime", elapsed, "payable", payable, "paymentdata", pay));
    }

    // ---- helpers ----

    private User byMobile(String mobile) {
        for (User u : users.values()) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    private User newUser(String mobile) {
        User u = new User();
        u.id = String.valueOf(nextUserId++);
        u.mobile = mobile;
        users.put(u.id, u);
        return u;
    }

    private boolean useCode(String mobile, String scene, String code) {
        String[] c = smsCodes.get(mobile + "|" + scene);
        long life = config.path("sms_minutes").asInt(10) * 60000L;
        if (c == null || code == null || !c[0].equals(code) || System.currentTimeMillis() - Long.parseLong(c[1]) > life) return false;
        smsCodes.remove(mobile + "|" + scene);
        return true;
    }

    /** A new login token for u; remembers u as the last user of the device. */
    private Map<String, Object> session(User u, String clientToken, String msg) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder token = new StringBuilder();
        for (byte x : b) token.append(String.format("%02x", x));
        tokens.put(token.toString(), u.id);
        if (clientToken != null) devices.put(clientToken, u.id);
        return withUser(token.toString(), u, msg);
    }

    private Map<String, Object> withUser(String token, User u, String msg) {
        return ok(msg, map("token", token, "userinfo", map("id", u.id, "nickname", u.nickname, "name", u.name,
                "mobile", u.mobile, "face", u.face, "unreadmsg", String.valueOf(u.unread), "carno", u.carno,
                "birthday", u.birthday, "msgstatus", u.msgstatus, "sex", u.sex,
                "haspassword", u.password != null, "haspayword", u.payword != null)));
    }

    private String store(String prefix, Upload upload) {
        String ext = upload.name.lastIndexOf('.') >= 0 ? upload.name.substring(upload.name.lastIndexOf('.')) : ".jpg";
        Upload f = new Upload();
        f.name = prefix + "_" + (++fileSeq) + ext;
        f.type = upload.type.startsWith("application/octet-stream") && ext.equalsIgnoreCase(".png") ? "image/png"
                : upload.type.startsWith("application/octet-stream") ? "image/jpeg" : upload.type;
        f.data = upload.data;
        files.put(f.name, f);
        return rootUrl + "/files/" + f.name;
    }

    private String qrPng(String name, String text) {
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300, hints);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < m.getWidth(); x++) {
                for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            Upload f = new Upload();
            f.name = name;
            f.type = "image/png";
            f.data = out.toByteArray();
            files.put(name, f);
            return rootUrl + "/files/" + name;
        } catch (WriterException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Alipay mobile order string (unsigned). */
    private String orderInfo(String no, String subject, String body, String fee) {
        return "partner=\"" + config.path("alipay_partner").asText() + "\"&seller_id=\"" + config.path("alipay_seller").asText()
                + "\"&out_trade_no=\"" + no + "\"&subject=\"" + subject + "\"&body=\"" + body + "\"&total_fee=\"" + fee
                + "\"&notify_url=\"" + rootUrl + "/api/alipaynotify\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\""
                + "&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
    }

    private String signed(String info) {
        return info + "&sign=\"" + sign(info) + "\"&sign_type=\"RSA\"";
    }

    /** SHA1withRSA with the server's own key, Base64 then URL-encoded as Alipay order strings carry it. */
    private String sign(String info) {
        try {
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initSign(signKey.getPrivate());
            s.update(info.getBytes(StandardCharsets.UTF_8));
            return URLEncoder.encode(Base64.getEncoder().encodeToString(s.sign()), "UTF-8");
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String plate(String s) { return s.replaceAll("\\s", ""); }

    private static boolean empty(String s) { return s == null || s.isEmpty(); }

    private static String text(JsonNode n, String key) { return n.path(key).isTextual() ? n.path(key).asText() : null; }

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> reply(int code, String msg, Object result) {
        return map("code", code, "msg", msg, "result", result);
    }

    private static Map<String, Object> ok(String msg, Object result) { return reply(0, msg, result); }

    private static Map<String, Object> fail(String msg) { return reply(-1, msg, null); }
}
