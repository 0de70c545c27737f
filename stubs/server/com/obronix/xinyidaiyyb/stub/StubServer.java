// Stand-in for the app's server behind Constant/URLDefind.java (HOST https://api.service.example): keeps customers,
// sessions, codes, visits, feedback and uploads in memory, reads its catalogue from stubserver/data.json and answers
// every URLDefind path the screens call. It speaks TLS with a certificate for HOST that keytool makes on first start;
// the JVM running the app reaches it through https.proxyHost/https.proxyPort (a CONNECT tunnel) and trusts it
// through javax.net.ssl.trustStore.
package com.obronix.xinyidaiyyb.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obronix.xinyidaiyyb.Constant.URLDefind;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    private static final int HOME_PAGE_SIZE = 4;
    private static final String KEY_PASSWORD = "stubserver";
    private static final long IMG_CODE_TTL = 5 * 60_000L, SMS_CODE_TTL = 10 * 60_000L;
    private static final String[] STR_FIELDS = {"name", "headImg", "mobile", "selfCard", "income", "ticket"};
    private static final String[] NUM_FIELDS = {"id", "sex", "cityId", "marriage", "edcation", "profession", "incomeType",
            "companyType", "workTime", "sixProvident", "sixSocial", "haveCreditCard", "housePropety", "carPropety",
            "haveLoan", "creditCase"};
    private static final String[] TUIJIAN = {"id", "img", "name", "applyCount", "monthRate", "url", "open", "tag",
            "special", "amount"};
    private static final String[] DETAIL = {"img", "name", "supplierId", "supplierName", "amount", "applyCount",
            "monthRate", "deadline", "createTime", "lastUpdateTime", "description", "applyMethod", "conditionDesc",
            "auditDesc", "url"};
    private static final String[] ACTION = {"id", "img", "url", "title", "statusText", "startTime", "endTime", "createTime"};

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final JsonObject data;
    private HttpsServer server;
    private File keys;
    private ServerSocket tunnel;
    private ExecutorService pool;
    private int vercode;
    private String vername;
    private long nextCustomerId = 1;
    private final Map<String, Customer> customers = new LinkedHashMap<>();
    private final Map<String, Customer> sessions = new HashMap<>();
    private final LinkedHashMap<String, Long> imageCodes = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Long> smsExpiry = new HashMap<>();
    private final List<String> feedback = new ArrayList<>();
    private final Map<String, Part> files = new HashMap<>();

    private static class Customer {
        final JsonObject dto = new JsonObject();
        String password = "";
        final List<String[]> visits = new ArrayList<>(); // {day, flag, dataId, fromCategoryId, fromTagId, fromPageName}
        final List<String> uploads = new ArrayList<>();
    }

    private static class Part {
        String filename, contentType;
        byte[] body;
    }

    private class Req {
        final HttpExchange ex;
        final String path, base;
        final Map<String, String> params = new HashMap<>();
        final Map<String, Part> parts = new HashMap<>();
        final Customer customer;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            URI uri = ex.getRequestURI();
            path = uri.getPath();
            base = "https://" + ex.getRequestHeaders().getFirst("Host");
            parseForm(uri.getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            }
            customer = sessions.get(cookie("SESSIONID"));
        }

        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        private void parseForm(String s) {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) params.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
            }
        }

        // Splits the body at each "--boundary" line; a part's headers end at the first blank line.
        private void parseMultipart(byte[] body, String boundary) {
            byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(body, sep, 0);
            while (at >= 0) {
                int start = at + sep.length + 2, next = indexOf(body, sep, start);
                if (next < 0) break;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                Part part = new Part();
                part.body = Arrays.copyOfRange(body, headEnd + 4, next - 2);
                part.filename = headerAttr(head, "filename");
                for (String line : head.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-type:")) part.contentType = line.substring(13).trim();
                }
                String name = headerAttr(head, "name");
                if (part.filename != null) parts.put(name, part);
                else params.put(name, new String(part.body, StandardCharsets.UTF_8));
                at = next;
            }
        }

        String cookie(String name) {
            String all = ex.getRequestHeaders().getFirst("Cookie");
            if (all == null) return null;
            for (String c : all.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) return kv[1];
            }
            return null;
        }

        // Server-relative paths of the data ("/img/..", "/h5/..") become URLs on the host the app asked for.
        String abs(String s) {
            return s != null && s.startsWith("/") ? base + s : s;
        }
    }

    private StubServer() {
        System.setProperty("java.awt.headless", "true");
        InputStream in = StubServer.class.getResourceAsStream("/stubserver/data.json");
        if (in == null) throw new IllegalStateException("stubserver/data.json is not on the classpath");
        data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        vercode = data.getAsJsonObject("version").get("vercode").getAsInt();
        vername = data.getAsJsonObject("version").get("vername").getAsString();
    }

    public static StubServer start() {
        StubServer s = new StubServer();
        try {
            s.keys = keyFile();
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(s.keys)) {
                store.load(in, KEY_PASSWORD.toCharArray());
            }
            keyManagers.init(store, KEY_PASSWORD.toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), null, null);
            // Robolectric puts Conscrypt first for each test: the JDK's TLS, if it is the one here, sets up now
            tls.createSSLEngine();
            s.server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            s.server.setHttpsConfigurator(new HttpsConfigurator(tls));
            s.tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        s.pool = Executors.newFixedThreadPool(4);
        s.server.setExecutor(s.pool);
        s.server.createContext("/", s::handle);
        s.server.start();
        daemon(s::acceptTunnels);
        return s;
    }

    public void useAsProxy() {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
        System.setProperty("javax.net.ssl.trustStore", keys.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", KEY_PASSWORD);
    }

    /** The key and self-signed certificate for HOST's name, made once per temp folder with the JDK's keytool. */
    private static File keyFile() {
        String host = URI.create(URLDefind.HOST).getHost();
        File file = new File(System.getProperty("java.io.tmpdir"), "stubserver-" + host + ".p12");
        if (!file.exists()) {
            try {
                int exit = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                        "-alias", "stubserver", "-keyalg", "RSA", "-dname", "CN=" + host, "-ext", "SAN=dns:" + host,
                        "-validity", "3650", "-storetype", "PKCS12", "-keystore", file.getPath(),
                        "-storepass", KEY_PASSWORD).inheritIO().start().waitFor();
                if (exit != 0) throw new IllegalStateException("keytool exit " + exit);
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return file;
    }

    // The app's proxy side: each CONNECT opens a tunnel to the https server, whatever host it names.
    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            try {
                Socket app = tunnel.accept();
                daemon(() -> openTunnel(app));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void openTunnel(Socket app) {
        try (Socket tls = new Socket(InetAddress.getLoopbackAddress(), port()); Socket client = app) {
            InputStream request = client.getInputStream();
            // the CONNECT request ends at its first empty line
            for (int last4 = 0; last4 != 0x0d0a0d0a; ) {
                int b = request.read();
                if (b < 0) return;
                last4 = last4 << 8 | b;
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            daemon(() -> pipe(request, tls));
            pipe(tls.getInputStream(), client);
        } catch (IOException e) {
            // one side closed the connection
        }
    }

    private static void pipe(InputStream from, Socket to) {
        try {
            from.transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            // the other direction closed the sockets
        }
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work, "stubserver-tunnel");
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
        if (String.valueOf(tunnel.getLocalPort()).equals(System.getProperty("https.proxyPort"))) {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        try {
            tunnel.close();
        } catch (IOException e) {
            // already closed
        }
    }

    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    public synchronized String imageCode() {
        String newest = null;
        for (Map.Entry<String, Long> e : imageCodes.entrySet()) {
            if (e.getValue() > System.currentTimeMillis()) newest = e.getKey();
        }
        return newest;
    }

    public synchronized void setVersion(int vercode, String vername) {
        this.vercode = vercode;
        this.vername = vername;
    }

    public synchronized String customerField(String mobile, String field) {
        Customer c = customers.get(mobile);
        return c == null || !c.dto.has(field) ? null : c.dto.get(field).getAsString();
    }

    public synchronized void addCustomer(String mobile, String password) {
        newCustomer(mobile, password);
    }

    public synchronized List<String> feedback() {
        return new ArrayList<>(feedback);
    }

    public synchronized int uploads(String mobile) {
        Customer c = customers.get(mobile);
        return c == null ? 0 : c.uploads.size();
    }

    /** The customer's recorded visits as "flag:dataId", oldest first. */
    public synchronized List<String> visits(String mobile) {
        List<String> out = new ArrayList<>();
        Customer c = customers.get(mobile);
        if (c != null) for (String[] v : c.visits) out.add(v[1] + ":" + v[2]);
        return out;
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            synchronized (this) {
                Req r = new Req(ex);
                if (r.path.startsWith("/api/")) {
                    if (r.path.equals("/api/random/code")) {
                        send(ex, 200, "image/png", imageCodePng());
                        return;
                    }
                    JsonObject answer = api(r);
                    if (answer != null) {
                        send(ex, 200, "application/json;charset=UTF-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                } else if (serveFile(r)) {
                    return;
                }
                send(ex, 404, "text/plain;charset=UTF-8", ("not found: " + r.path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private JsonObject api(Req r) {
        String p = r.path;
        if (p.startsWith("/api/loan/djd_details/")) return detail(r, p.substring("/api/loan/djd_details/".length()));
        switch (p) {
            case "/api/dictionary/djd_cityList": return ok(data.get("cities"));
            case "/api/version/jver_last": return version();
            case "/api/banner/djd_list": return ok(copyAll(r, data.getAsJsonArray("banners"), "dataId", "flag", "img", "url"));
            case "/api/general/index/djd_loan": return homeLoan(r);
            case "/api/general/index/djd_creditCard": return homeCards(r);
            case "/api/general/djd_indexRandom": return homeChange(r);
            case "/api/general/djd_loanRecommend": return ok(categoriesWithProducts(r));
            case "/api/general/djd_creditCardRecommend": return cardRecommend(r);
            case "/api/activity/djd_list": return pageOf(r, data.getAsJsonArray("activities"), null);
            case "/api/messageRecord/djd_list": return r.customer == null ? needLogin() : pageOf(r, data.getAsJsonArray("messages"), mobileOf(r.customer));
            case "/api/dictionary/djd_tag": return ok(copyAll(r, data.getAsJsonArray("tags"), "id", "name", "img"));
            case "/api/loan/djd_list": return loansBy(r);
            case "/api/loan/category/djd_list": return ok(copyAll(r, data.getAsJsonArray("categories"), "id", "name", "img"));
            case "/api/pv/djd_save": return addVisit(r);
            case "/api/loan/browse/djd_history": return history(r);
            case "/api/customer/djd_sendCaptcha": return sendCode(r);
            case "/api/customer/djd_reg": return register(r);
            case "/api/customer/djd_login": return login(r);
            case "/api/customer/djd_resetPassword": return reset(r);
            case "/api/customer/djd_edit": return edit(r);
            case "/api/customer/upload/djd_headImg": return uploadHead(r);
            case "/api/customer/upload/djd_certificateImg": return uploadCert(r);
            case "/api/general/feedback/djd_save": return saveFeedback(r);
            default: return null;
        }
    }

    // ---- catalogue ----

    private JsonObject version() {
        JsonObject o = new JsonObject();
        o.addProperty("statusCode", 200);
        o.addProperty("message", "成功");
        o.addProperty("vercode", vercode);
        o.addProperty("vername", vername);
        o.addProperty("verdesc", data.getAsJsonObject("version").get("verdesc").getAsString());
        o.addProperty("apppath", apkPath());
        return o;
    }

    private String apkPath() {
        return "/apk/djd_" + vername + ".apk";
    }

    private JsonObject homeLoan(Req r) {
        JsonObject cat = data.getAsJsonArray("categories").get(0).getAsJsonObject();
        List<JsonObject> products = productsOf(cat.get("id").getAsInt());
        JsonObject o = new JsonObject();
        o.add("id", cat.get("id"));
        o.add("name", cat.get("name"));
        o.add("dataList", tuiJians(r, products.subList(0, Math.min(HOME_PAGE_SIZE, products.size())), cat.get("id").getAsString(), null));
        JsonArray a = new JsonArray();
        a.add(o);
        return ok(a);
    }

    private JsonObject homeCards(Req r) {
        JsonObject o = new JsonObject();
        o.add("dataList", cards(r));
        JsonArray a = new JsonArray();
        a.add(o);
        return ok(a);
    }

    // Page pageNo of the category, counted round: past the last page it starts again at the first.
    private JsonObject homeChange(Req r) {
        Integer pageNo = intParam(r, "pageNo", 1), categoryId = intParam(r, "categoryId", 0);
        if (pageNo == null || categoryId == null || pageNo < 1) return fail(400, "参数错误");
        if (category(categoryId) == null) return fail(404, "分类不存在");
        List<JsonObject> products = productsOf(categoryId);
        int pages = (products.size() + HOME_PAGE_SIZE - 1) / HOME_PAGE_SIZE;
        if (pages == 0) return ok(new JsonArray());
        int from = ((pageNo - 1) % pages) * HOME_PAGE_SIZE;
        return ok(tuiJians(r, products.subList(from, Math.min(from + HOME_PAGE_SIZE, products.size())), "" + categoryId, null));
    }

    private JsonArray categoriesWithProducts(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("categories")) {
            JsonObject cat = e.getAsJsonObject(), o = new JsonObject();
            o.add("id", cat.get("id"));
            o.add("name", cat.get("name"));
            o.add("flag", cat.get("flag"));
            o.add("dataList", tuiJians(r, productsOf(cat.get("id").getAsInt()), cat.get("id").getAsString(), null));
            out.add(o);
        }
        return out;
    }

    private JsonObject cardRecommend(Req r) {
        JsonObject o = new JsonObject();
        o.add("dataList", cards(r));
        o.add("loanCategoryList", categoriesWithProducts(r));
        return ok(o);
    }

    // By tagId (all of the tag's products), or by categoryId, paged when pageNo is given.
    private JsonObject loansBy(Req r) {
        Integer tagId = intParam(r, "tagId", 0), categoryId = intParam(r, "categoryId", 0);
        if (tagId == null || categoryId == null) return fail(400, "参数错误");
        if (tagId != 0) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : data.getAsJsonArray("products")) {
                for (JsonElement t : e.getAsJsonObject().getAsJsonArray("tagIds")) {
                    if (t.getAsInt() == tagId) list.add(e.getAsJsonObject());
                }
            }
            return ok(tuiJians(r, list, null, "" + tagId));
        }
        if (categoryId == 0) return fail(400, "请选择标签或分类");
        if (category(categoryId) == null) return fail(404, "分类不存在");
        List<JsonObject> list = productsOf(categoryId);
        if (!r.p("pageNo").isEmpty()) {
            Integer pageNo = intParam(r, "pageNo", 1), pageSize = intParam(r, "pageSize", 10);
            if (pageNo == null || pageSize == null || pageNo < 1 || pageSize < 1) return fail(400, "参数错误");
            int from = Math.min((pageNo - 1) * pageSize, list.size());
            list = list.subList(from, Math.min(from + pageSize, list.size()));
        }
        return ok(tuiJians(r, list, "" + categoryId, null));
    }

    private JsonObject detail(Req r, String id) {
        JsonObject p = id.matches("\\d{1,9}") ? find("products", Integer.parseInt(id)) : null;
        return p == null ? fail(404, "产品不存在") : ok(copy(r, p, DETAIL));
    }

    // Activities for everyone, or the messages sent to one mobile; data order is newest first.
    private JsonObject pageOf(Req r, JsonArray all, String mobile) {
        Integer pageNo = intParam(r, "pageNo", 1), pageSize = intParam(r, "pageSize", 10);
        if (pageNo == null || pageSize == null || pageNo < 1 || pageSize < 1) return fail(400, "参数错误");
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : all) {
            if (mobile == null || mobile.equals(e.getAsJsonObject().get("mobile").getAsString())) list.add(e.getAsJsonObject());
        }
        JsonArray out = new JsonArray();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(pageNo * pageSize, list.size()); i++) {
            out.add(copy(r, list.get(i), ACTION));
        }
        return ok(out);
    }

    private JsonObject addVisit(Req r) {
        if (r.customer == null) return needLogin();
        Integer dataId = intParam(r, "dataId", 0);
        String flag = r.p("flag").isEmpty() ? "1" : r.p("flag");
        if (dataId == null || !(flag.equals("1") || flag.equals("2"))) return fail(400, "参数错误");
        if (find(flag.equals("1") ? "products" : "cards", dataId) == null) return fail(404, "产品不存在");
        r.customer.visits.add(new String[]{LocalDate.now().toString(), flag, "" + dataId,
                r.params.get("fromCategoryId"), r.params.get("fromTagId"), r.params.get("fromPageName")});
        return ok(null);
    }

    // Days newest first; within a day the latest visit of each product, newest first.
    private JsonObject history(Req r) {
        if (r.customer == null) return needLogin();
        LinkedHashMap<String, JsonArray> days = new LinkedHashMap<>();
        Map<String, Boolean> seen = new HashMap<>();
        List<String[]> visits = new ArrayList<>(r.customer.visits);
        Collections.reverse(visits);
        visits.sort((a, b) -> b[0].compareTo(a[0]));
        for (String[] v : visits) {
            if (seen.put(v[0] + "/" + v[1] + "/" + v[2], true) != null) continue;
            JsonObject item = find(v[1].equals("1") ? "products" : "cards", Integer.parseInt(v[2]));
            if (item == null) continue;
            days.computeIfAbsent(v[0], k -> new JsonArray()).add(tuiJian(r, item, v[3], v[4], Integer.parseInt(v[1])));
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonArray> d : days.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("time", d.getKey());
            o.add("dataList", d.getValue());
            out.add(o);
        }
        return ok(out);
    }

    // ---- customers ----

    private JsonObject sendCode(Req r) {
        String mobile = r.p("mobile"), type = r.p("type"), imgcode = r.p("imgcode");
        if (!mobile.matches("1\\d{10}")) return fail(400, "请输入正确的手机号");
        if (!(type.equals("1") || type.equals("2") || type.equals("3"))) return fail(400, "参数错误");
        if (!useImageCode(imgcode)) return fail(400, "图形验证码错误或已过期");
        if (type.equals("1") && customers.containsKey(mobile)) return fail(400, "该手机号已注册");
        if (!type.equals("1") && !customers.containsKey(mobile)) return fail(400, "该手机号未注册");
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(mobile, code);
        smsExpiry.put(mobile, System.currentTimeMillis() + SMS_CODE_TTL);
        System.out.println("SMS " + mobile + ": " + code);
        return ok(null);
    }

    private JsonObject register(Req r) {
        String mobile = r.p("mobile"), password = r.p("password");
        if (!mobile.matches("1\\d{10}")) return fail(400, "请输入正确的手机号");
        if (customers.containsKey(mobile)) return fail(400, "该手机号已注册");
        if (password.length() < 6 || password.length() > 18) return fail(400, "请输入长度6-18位的密码");
        if (!useSmsCode(mobile, r.p("code"))) return fail(400, "短信验证码错误或已过期");
        return loggedIn(r, newCustomer(mobile, password));
    }

    private JsonObject login(Req r) {
        Customer c = customers.get(r.p("mobile"));
        if (c == null) return fail(400, "该手机号未注册");
        if (r.params.containsKey("code")) {
            if (!useSmsCode(r.p("mobile"), r.p("code"))) return fail(400, "短信验证码错误或已过期");
        } else if (r.p("password").isEmpty()) {
            return fail(400, "请输入密码");
        } else if (!c.password.equals(r.p("password"))) {
            return fail(400, "手机号或密码错误");
        }
        return loggedIn(r, c);
    }

    private JsonObject reset(Req r) {
        Customer c = customers.get(r.p("mobile"));
        String password = r.p("password");
        if (c == null) return fail(400, "该手机号未注册");
        if (password.length() < 6 || password.length() > 18) return fail(400, "请输入长度6-18位的密码");
        if (!useSmsCode(r.p("mobile"), r.p("code"))) return fail(400, "短信验证码错误或已过期");
        c.password = password;
        return loggedIn(r, c);
    }

    // Sets every CustomerDTO field that is posted (id and ticket are the server's); a new mobile must be free.
    private JsonObject edit(Req r) {
        Customer c = r.customer;
        if (c == null) return needLogin();
        String oldMobile = mobileOf(c), mobile = r.p("mobile");
        if (r.params.containsKey("mobile") && !mobile.equals(oldMobile)) {
            if (!mobile.matches("1\\d{10}")) return fail(400, "请输入正确的手机号");
            if (customers.containsKey(mobile)) return fail(400, "该手机号已被使用");
        }
        JsonObject changed = c.dto.deepCopy();
        for (String f : STR_FIELDS) {
            if (r.params.containsKey(f) && !f.equals("ticket") && !f.equals("headImg")) changed.addProperty(f, r.p(f));
        }
        for (String f : NUM_FIELDS) {
            if (!r.params.containsKey(f) || f.equals("id")) continue;
            if (!r.p(f).matches("-?\\d{1,18}")) return fail(400, "参数格式错误: " + f);
            changed.addProperty(f, Long.parseLong(r.p(f)));
        }
        for (String f : changed.keySet()) c.dto.add(f, changed.get(f));
        if (!mobileOf(c).equals(oldMobile)) {
            customers.remove(oldMobile);
            customers.put(mobileOf(c), c);
        }
        return ok(c.dto);
    }

    private JsonObject uploadHead(Req r) {
        if (r.customer == null) return needLogin();
        Part head = r.parts.get("headImg");
        if (head == null || head.body.length == 0) return fail(400, "请选择头像图片");
        r.customer.dto.addProperty("headImg", r.base + store(r.customer, "head", head));
        return ok(r.customer.dto);
    }

    private JsonObject uploadCert(Req r) {
        if (r.customer == null) return needLogin();
        Part front = r.parts.get("cerImg1"), back = r.parts.get("cerImg2");
        if (front == null || back == null || front.body.length == 0 || back.body.length == 0) {
            return fail(400, "请同时上传正、反两张照片");
        }
        store(r.customer, "cer1", front);
        store(r.customer, "cer2", back);
        return ok(r.customer.dto);
    }

    private JsonObject saveFeedback(Req r) {
        String text = r.p("textContent");
        if (text.isEmpty()) return fail(400, "请输入反馈意见");
        feedback.add(text);
        return ok(null);
    }

    private Customer newCustomer(String mobile, String password) {
        Customer c = new Customer();
        for (String f : STR_FIELDS) c.dto.addProperty(f, "");
        for (String f : NUM_FIELDS) c.dto.addProperty(f, 0);
        c.dto.addProperty("id", nextCustomerId++);
        c.dto.addProperty("mobile", mobile);
        c.password = password;
        customers.put(mobile, c);
        return c;
    }

    // A new session for the customer: the cookie, and the same value as the customer's ticket.
    private JsonObject loggedIn(Req r, Customer c) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, c);
        c.dto.addProperty("ticket", sid);
        r.ex.getResponseHeaders().add("Set-Cookie", "SESSIONID=" + sid + "; Path=/");
        return ok(c.dto);
    }

    private String store(Customer c, String kind, Part part) {
        String name = part.filename == null ? "" : part.filename.toLowerCase();
        String ext = name.matches(".*\\.(png|jpg|jpeg|gif|webp)") ? name.substring(name.lastIndexOf('.')) : ".jpg";
        String path = "/upload/" + c.dto.get("id").getAsString() + "/" + kind + "_" + (files.size() + 1) + ext;
        files.put(path, part);
        c.uploads.add(path);
        return path;
    }

    private boolean useImageCode(String code) {
        Long expires = imageCodes.remove(code);
        return expires != null && expires > System.currentTimeMillis();
    }

    private boolean useSmsCode(String mobile, String code) {
        Long expires = smsExpiry.get(mobile);
        if (code.isEmpty() || !code.equals(smsCodes.get(mobile)) || expires < System.currentTimeMillis()) return false;
        smsCodes.remove(mobile);
        smsExpiry.remove(mobile);
        return true;
    }

    // A new 4-digit code, drawn on a small PNG with some noise lines.
    private byte[] imageCodePng() {
        long now = System.currentTimeMillis();
        for (Iterator<Long> it = imageCodes.values().iterator(); it.hasNext(); ) {
            if (it.next() < now) it.remove();
        }
        String code;
        do {
            code = String.format("%04d", random.nextInt(10_000));
        } while (imageCodes.containsKey(code));
        imageCodes.put(code, now + IMG_CODE_TTL);
        System.out.println("IMGCODE " + code);
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(240, 240, 235));
        g.fillRect(0, 0, 100, 40);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
            g.drawLine(random.nextInt(100), random.nextInt(40), random.nextInt(100), random.nextInt(40));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
        for (int i = 0; i < 4; i++) {
            g.setColor(new Color(random.nextInt(120), random.nextInt(120), random.nextInt(120)));
            g.drawString(code.substring(i, i + 1), 10 + i * 22, 28 + random.nextInt(8));
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---- files: data images, uploads, the APK, product pages ----

    private boolean serveFile(Req r) throws IOException {
        String p = r.path;
        if (p.startsWith("/img/") && !p.contains("..")) {
            InputStream in = StubServer.class.getResourceAsStream("/stubserver" + p);
            if (in == null) return false;
            send(r.ex, 200, contentType(p), in.readAllBytes());
            return true;
        }
        if (files.containsKey(p)) {
            Part f = files.get(p);
            send(r.ex, 200, f.contentType != null ? f.contentType : contentType(p), f.body);
            return true;
        }
        if (p.equals(apkPath())) {
            byte[] apk = new byte[48 * 1024];
            new Random(vercode).nextBytes(apk);
            send(r.ex, 200, "application/vnd.android.package-archive", apk);
            return true;
        }
        if (p.startsWith("/h5/")) {
            String[] kinds = {"/h5/loan/", "products", "/h5/card/", "cards", "/h5/activity/", "activities", "/h5/msg/", "messages"};
            for (int i = 0; i < kinds.length; i += 2) {
                String id = p.startsWith(kinds[i]) ? p.substring(kinds[i].length()) : "";
                JsonObject item = id.matches("\\d{1,9}") ? find(kinds[i + 1], Integer.parseInt(id)) : null;
                if (item == null) continue;
                String title = item.has("name") ? item.get("name").getAsString() : item.get("title").getAsString();
                String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                        + "</h3></body></html>";
                send(r.ex, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
                return true;
            }
        }
        return false;
    }

    // ---- helpers ----

    private JsonObject category(int id) {
        return find("categories", id);
    }

    private JsonObject find(String kind, int id) {
        for (JsonElement e : data.getAsJsonArray(kind)) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private List<JsonObject> productsOf(int categoryId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("products")) {
            if (e.getAsJsonObject().get("categoryId").getAsInt() == categoryId) list.add(e.getAsJsonObject());
        }
        return list;
    }

    private JsonArray cards(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("cards")) out.add(tuiJian(r, e.getAsJsonObject(), null, null, 2));
        return out;
    }

    private JsonArray tuiJians(Req r, List<JsonObject> products, String categoryId, String tagId) {
        JsonArray out = new JsonArray();
        for (JsonObject p : products) out.add(tuiJian(r, p, categoryId, tagId, 1));
        return out;
    }

    // A TuiJian: the item's list fields, the list it was shown in (currentCategoryId/currentTagId) and its flag.
    private JsonObject tuiJian(Req r, JsonObject item, String categoryId, String tagId, int flag) {
        JsonObject o = copy(r, item, TUIJIAN);
        if (categoryId != null && !categoryId.isEmpty()) o.addProperty("currentCategoryId", categoryId);
        if (tagId != null && !tagId.isEmpty()) o.addProperty("currentTagId", tagId);
        o.addProperty("flag", flag);
        return o;
    }

    private JsonObject copy(Req r, JsonObject src, String... fields) {
        JsonObject o = new JsonObject();
        for (String f : fields) {
            if (!src.has(f)) continue;
            if (f.equals("img") || f.equals("url")) o.addProperty(f, r.abs(src.get(f).getAsString()));
            else o.add(f, src.get(f));
        }
        return o;
    }

    private JsonArray copyAll(Req r, JsonArray src, String... fields) {
        JsonArray out = new JsonArray();
        for (JsonElement e : src) out.add(copy(r, e.getAsJsonObject(), fields));
        return out;
    }

    private static String mobileOf(Customer c) {
        return c.dto.get("mobile").getAsString();
    }

    // The param as an int, def when absent; null when it is not a number.
    private static Integer intParam(Req r, String name, int def) {
        String v = r.p(name);
        if (v.isEmpty()) return def;
        return v.matches("-?\\d{1,9}") ? Integer.valueOf(v) : null;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("statusCode", 200);
        o.addProperty("message", "成功");
        if (data != null) o.add("data", data);
        return o;
    }

    private static JsonObject fail(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("statusCode", status);
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject needLogin() {
        return fail(401, "请先登录");
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    private static String contentType(String path) {
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".jpg") || path.endsWith(".jpeg")) return "image/jpeg";
        if (path.endsWith(".gif")) return "image/gif";
        return "application/octet-stream";
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String headerAttr(String head, String attr) {
        Matcher m = Pattern.compile("[; ]" + attr + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
