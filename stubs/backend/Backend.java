/*
 * Backend stand-in: a small working replacement for the app's backend server, which can't be had.
 * JDK only (com.sun.net.httpserver); all state is kept in memory for the life of the server.
 * POST /mpcctp/<CODE>.json (form-encoded) runs the call registered under "<CODE>.json" and answers
 * {"REP_BODY":{...}}; GET /<path> serves files from stubs/files/. Reference data: data.txt beside this.
 * The calls live in one class per area (AccountCalls, ...), each registering itself in start().
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Backend {

    /** One server call: takes the posted form, returns the REP_BODY map. */
    public interface Call {
        Map<String, Object> handle(Map<String, String> form) throws Exception;
    }

    /** An SMS code sent to a mobile for one purpose (codeType). */
    record Sms(String code, long at, boolean used) {}

    static final long SMS_LIFE = 5 * 60 * 1000;

    /**
     * Accounts keyed by mobile: custId, custMobile, custName, custPwd, custStatus ("0" uncertified,
     * "1" under review, "2" certified, "3" rejected), certNo, cardNo (default settlement card),
     * inviteCode, referrer (mobile), userFlg, cashLevel, merClass, openId, createTime (registered),
     * district (home district id, set by certification), licenseNo (business licence), photos (map:
     * upload field idcardFront, idcardBack, cardFront, cardBack, license, cashin, doorway -> "0" none,
     * "1" under review, "2" passed, "3" rejected; a missing one is "0"),
     * stores (maps: storeId, custId, merCode, status, authStatus, simpleName, fullName, accName,
     * accBank, accCardno, accmobile, settMode, storeClass, ischeck = Boolean.TRUE for the current one;
     * a store opened through ST0002 also keeps what its form sent: provId, cityId, regionId, address,
     * storeType, storeCatalog, latitude, longitude, userIdno, starttime, endtime, branchCnaps, authType and
     * the licence fields; terms = maps terminalNo, terminalType "01" cashier terminal / "00" code plate),
     * cards (maps: use "settle" or "pay", cardNo, bankName, cardType, mobileNo, subBranch, cnapsCode,
     * provinceName, cityName, settleDefault "00" for the default settlement card; a "pay" card has
     * cardNo, bankName, cardType "01" debit or "02" credit, mobileNo the bank mobile),
     * face (the enrolled face image, Base64, for face payment; absent until enrolled); upload (the
     * form of the last photo upload, pictures in Base64);
     * from the share calls: custLevel, fundAmt, fundsmAmt (agent level and fee shares set by an upline;
     * until then "0" and data.txt's fundamt, fundsmamt), bonuDone (custIds of the members whose reward
     * this account took), withdrawals (maps: casOrdNo, custId, txamt and netrecamt (fen), ordstatus,
     * casDate, sucDate, modifyDate, casDesc, cardNo, cashType).
     */
    public final Map<String, Map<String, Object>> accounts = new LinkedHashMap<>();
    /**
     * Orders of the card-network stand-in, oldest first: prdordNo, custId, storeId, prdordAmt (fen),
     * payType, chanCode, cardNo, goodsName, ordstatus, refundAmt, ordtime and modifyTime
     * (yyyyMMddHHmmss); see addOrder. A card payment awaiting its SMS check also has ticket and
     * payMobile (TradeCalls).
     */
    public final List<Map<String, Object>> orders = new ArrayList<>();
    final Map<String, Call> calls = new HashMap<>();
    final Map<String, Sms> sms = new HashMap<>();
    final Map<String, String> lastSms = new HashMap<>();
    final SecureRandom random = new SecureRandom();
    private final Map<String, List<String[]>> data = new HashMap<>();
    final Path stubs = findStubs();
    private HttpServer server;
    private int seq;

    public static Backend start(int port) throws IOException {
        Backend b = new Backend();
        b.load();
        new AccountCalls(b).register(b.calls);
        new RefCalls(b).register(b.calls);
        new CertCalls(b).register(b.calls);
        new CardCalls(b).register(b.calls);
        new ContentCalls(b).register(b.calls);
        new OrderCalls(b).register(b.calls);
        new StoreCalls(b).register(b.calls);
        new ShareCalls(b).register(b.calls);
        new TradeCalls(b).register(b.calls);
        b.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        b.server.createContext("/mpcctp/", b::call);
        b.server.createContext("/", b::file);
        b.server.start();
        return b;
    }

    public static void main(String[] args) throws IOException {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in on 127.0.0.1:" + b.port());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last SMS code sent to that mobile, or null. */
    public synchronized String smsCode(String mobile) {
        return lastSms.get(mobile);
    }

    /** Rows of one section of data.txt, without the section name. */
    public List<String[]> data(String section) {
        return data.getOrDefault(section, List.of());
    }

    /** The value of a "setting" row of data.txt, or "". */
    public String setting(String name) {
        for (String[] r : data("setting")) if (r[0].equals(name)) return r.length > 1 ? r[1] : "";
        return "";
    }

    public synchronized String nextId(String prefix) {
        return prefix + (10000000 + ++seq);
    }

    public String digits(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) s.append(random.nextInt(10));
        return s.toString();
    }

    /**
     * Records an order of the card-network stand-in (no money moves). ordstatus: "00" not traded yet,
     * "01" paid, "02" failed, "06" unpaid, "07" refunded. chanCode: "00" card, "01" face, "02" QR
     * shown to the payer, "03" payer's code scanned.
     */
    public synchronized Map<String, Object> addOrder(String custId, String storeId, long amountFen, String payType,
                                                     String chanCode, String cardNo, String goodsName, String ordstatus) {
        Map<String, Object> o = new LinkedHashMap<>();
        String now = now();
        o.put("prdordNo", nextId("P" + now));
        o.put("custId", custId);
        o.put("storeId", storeId);
        o.put("prdordAmt", String.valueOf(amountFen));
        o.put("payType", payType);
        o.put("chanCode", chanCode);
        o.put("cardNo", cardNo);
        o.put("goodsName", goodsName);
        o.put("ordstatus", ordstatus);
        o.put("refundAmt", "0");
        o.put("ordtime", now);
        o.put("modifyTime", now);
        orders.add(o);
        return o;
    }

    /** The time as the app shows it: yyyyMMddHHmmss. */
    public static String now() {
        return java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
    }

    /** A form field, trimmed; "" when absent. */
    public static String get(Map<String, String> form, String key) {
        return form.getOrDefault(key, "").trim();
    }

    /** The account of the form's custId when custMobile is its own, else null. */
    public Map<String, Object> account(Map<String, String> form) {
        Map<String, Object> a = accountById(get(form, "custId"));
        return a != null && a.get("custMobile").equals(get(form, "custMobile")) ? a : null;
    }

    public Map<String, Object> accountById(String custId) {
        for (Map<String, Object> a : accounts.values()) if (a.get("custId").equals(custId)) return a;
        return null;
    }

    /** Sends (prints) a new 6-digit code for that mobile and purpose. */
    public synchronized String sendSms(String mobile, String codeType) {
        String code = digits(6);
        sms.put(mobile + "/" + codeType, new Sms(code, System.currentTimeMillis(), false));
        lastSms.put(mobile, code);
        System.out.println("SMS to " + mobile + ": " + code);
        return code;
    }

    /** Null when the code is the fresh, unused one for that mobile and purpose; else a fail body. */
    public synchronized Map<String, Object> checkSms(String mobile, String codeType, String code) {
        Sms s = sms.get(mobile + "/" + codeType);
        if (s == null || !s.code().equals(code)) return fail("100004", "验证码错误");
        if (s.used()) return fail("100006", "验证码已使用，请重新获取");
        if (System.currentTimeMillis() - s.at() > SMS_LIFE) return fail("100005", "验证码已过期，请重新获取");
        return null;
    }

    public synchronized void useSms(String mobile, String codeType) {
        Sms s = sms.get(mobile + "/" + codeType);
        sms.put(mobile + "/" + codeType, new Sms(s.code(), s.at(), true));
    }

    public static Map<String, Object> ok(String msg) {
        return fail("000000", msg);
    }

    public static Map<String, Object> fail(String code, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("RSPCOD", code);
        m.put("RSPMSG", msg);
        return m;
    }

    /** A success body that also holds "result":{"resultCode","message"}. */
    public static Map<String, Object> result(String resultCode, String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("resultCode", resultCode);
        r.put("message", message);
        Map<String, Object> m = ok(message);
        m.put("result", r);
        return m;
    }

    public static String json(Object o) {
        if (o == null) return "null";
        if (o instanceof Number || o instanceof Boolean) return o.toString();
        StringBuilder s = new StringBuilder();
        if (o instanceof Map<?, ?> m) {
            for (Map.Entry<?, ?> e : m.entrySet())
                s.append(s.length() == 0 ? "" : ",").append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
            return "{" + s + "}";
        }
        if (o instanceof Collection<?> c) {
            for (Object e : c) s.append(s.length() == 0 ? "" : ",").append(json(e));
            return "[" + s + "]";
        }
        for (char ch : o.toString().toCharArray()) {
            if (ch == '"' || ch == '\\') s.append('\\').append(ch);
            else if (ch < 0x20) s.append(String.format("\\u%04x", (int) ch));
            else s.append(ch);
        }
        return "\"" + s + "\"";
    }

    private void call(HttpExchange ex) throws IOException {
        Call c = calls.get(ex.getRequestURI().getPath().substring("/mpcctp/".length()));
        if (c == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        Map<String, String> form = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : (body + "&" + (query == null ? "" : query)).split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            form.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        Map<String, Object> rep;
        try {
            synchronized (this) {
                rep = c.handle(form);
            }
        } catch (Exception e) {
            e.printStackTrace();
            rep = fail("999999", "系统错误");
        }
        send(ex, 200, "application/json;charset=UTF-8", json(Map.of("REP_BODY", rep)).getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange ex) throws IOException {
        Path dir = stubs.resolve("files").toAbsolutePath().normalize();
        Path f = dir.resolve(ex.getRequestURI().getPath().substring(1)).normalize();
        if (!f.startsWith(dir) || !Files.isRegularFile(f)) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String type = Files.probeContentType(f);
        send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /** Reads data.txt: "section<TAB>field<TAB>field...", '#' lines and blank lines skipped. */
    private void load() throws IOException {
        for (String line : Files.readAllLines(stubs.resolve("backend/data.txt"), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\t", -1);
            data.computeIfAbsent(f[0], k -> new ArrayList<>()).add(java.util.Arrays.copyOfRange(f, 1, f.length));
        }
    }

    /** The stubs/ folder: under the working directory, or above where this class was loaded from. */
    private static Path findStubs() {
        Path cwd = Paths.get("stubs");
        if (Files.exists(cwd.resolve("backend/data.txt"))) return cwd;
        try {
            for (Path p = Paths.get(Backend.class.getProtectionDomain().getCodeSource().getLocation().toURI()); p != null; p = p.getParent())
                if (Files.exists(p.resolve("stubs/backend/data.txt"))) return p.resolve("stubs");
        } catch (Exception ignored) {
        }
        return cwd;
    }
}
