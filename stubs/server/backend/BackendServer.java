// Stand-in backend for the app's servers (vcare, promotion, phr, lesson, fs, ims): one HTTP server on
// 127.0.0.1 answering the paths of all six hosts from in-memory state seeded from seed.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class BackendServer {
    private static final long CODE_TTL = 10 * 60 * 1000L;
    private static final String[] PUBLIC = {"/columbus/api/account/consultant/", "/columbus/api/consultant/consultant/queryinfo/",
            "/columbus/api/appversion/", "/columbus/protoinfo/", "/columbus/web-consultant/", "/files/", "/download/"};

    private final HttpServer http;
    private final State state = new State();
    private final SecureRandom random = new SecureRandom();
    private final String url;
    /** Files uploaded through /filetransfer, served under /files/ like the seeded ones. */
    private final Map<String, byte[]> uploads = new HashMap<>();
    private byte[] rawBody;

    private BackendServer(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        url = "http://127.0.0.1:" + http.getAddress().getPort();
        JsonObject seed = JsonParser.parseString(readSeed()).getAsJsonObject();
        state.load(resolve(seed).getAsJsonObject());
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
        http.start();
        System.out.println("[backend] listening on " + url);
    }

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (Exception e) {
            throw new IllegalStateException("backend could not start", e);
        }
    }

    public String url() {
        return url;
    }

    public synchronized String lastCode(String phoneOrLoginName) {
        return state.lastCodes.get(phoneOrLoginName);
    }

    public State state() {
        return state;
    }

    /** The orderstate of an order (-1 when unknown). */
    public synchronized int orderState(String ordernum) {
        JsonObject o = state.order(ordernum);
        return o == null ? -1 : i(o, "orderstate");
    }

    // ---------------------------------------------------------------- seed

    private static String readSeed() throws Exception {
        InputStream in = BackendServer.class.getResourceAsStream("/seed.json");
        if (in != null) {
            try (InputStream s = in) {
                return new String(s.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        String[] tries = {"stubs/server/seed.json", "seed.json"};
        for (String p : tries) {
            if (Files.exists(Paths.get(p))) return new String(Files.readAllBytes(Paths.get(p)), StandardCharsets.UTF_8);
        }
        throw new IllegalStateException("seed.json not found");
    }

    /** "@/files/x" -> absolute URL (the file is served); "@today+N [HH:mm:ss]" -> a date relative to today. */
    private JsonElement resolve(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) o.add(m.getKey(), resolve(m.getValue()));
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(resolve(x));
            return a;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            if (s.startsWith("@/")) {
                if (s.startsWith("@/files/")) state.files.add(s.substring(8));
                return new JsonPrimitive(url + s.substring(1));
            }
            if (s.startsWith("@today")) {
                String[] p = s.substring(6).trim().split(" ", 2);
                Calendar c = Calendar.getInstance();
                if (!p[0].isEmpty()) c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(p[0].replace("+", "")));
                String d = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
                return new JsonPrimitive(p.length > 1 ? d + " " + p[1] : d);
            }
        }
        return e;
    }

    // ---------------------------------------------------------------- transport

    private static final class Out {
        final String type;
        final byte[] bytes;
        final int status;

        Out(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }
    }

    private void exchange(HttpExchange ex) {
        Out out;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> q = new HashMap<>();
            String raw = ex.getRequestURI().getQuery();
            if (raw != null) {
                for (String kv : raw.split("&")) {
                    int k = kv.indexOf('=');
                    if (k > 0) q.put(kv.substring(0, k), kv.substring(k + 1));
                }
            }
            synchronized (this) {
                rawBody = body;
                out = handle(ex.getRequestURI().getPath(), q, ex.getRequestHeaders().getFirst("token"),
                        new String(body, StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = json(fail("服务器错误"));
        }
        try {
            ex.getResponseHeaders().set("Content-Type", out.type);
            ex.sendResponseHeaders(out.status, out.bytes.length == 0 ? -1 : out.bytes.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out.bytes);
            }
        } catch (Exception e) {
            ex.close();
        }
    }

    private static Out json(JsonElement e) {
        return new Out(200, "application/json;charset=UTF-8", e.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Out text(int status, String type, String s) {
        return new Out(status, type, s.getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject ok(JsonElement data, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("result", "success");
        o.addProperty("msg", msg);
        if (data != null) o.add("data", data);
        return o;
    }

    private static JsonObject ok(JsonElement data) {
        return ok(data, "成功");
    }

    private static JsonObject fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("result", "fail");
        o.addProperty("msg", msg);
        return o;
    }

    /** The rest of the path after prefix, split on "/", or null when the path is not under prefix. */
    private static String[] seg(String path, String prefix) {
        if (path.equals(prefix)) return new String[0];
        if (!path.startsWith(prefix + "/")) return null;
        return path.substring(prefix.length() + 1).split("/", -1);
    }

    private static int num(String[] s, int k) {
        try {
            return s.length > k ? Integer.parseInt(s[k].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String str(String[] s, int k) {
        return s.length > k ? s[k] : "";
    }

    static int i(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    /** Page pagenum (from 1) of pagesize rows. */
    private static JsonArray page(List<JsonObject> rows, int pagenum, int pagesize) {
        JsonArray a = new JsonArray();
        int from = Math.max(pagenum, 1) - 1;
        if (pagesize <= 0) pagesize = 10;
        for (int k = from * pagesize; k < rows.size() && k < (from + 1) * pagesize; k++) a.add(rows.get(k));
        return a;
    }

    private static JsonObject copy(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            if (from.has(k)) o.add(k, from.get(k));
        }
        return o;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static Date parse(String s) {
        try {
            return s == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s);
        } catch (ParseException e) {
            return null;
        }
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject body(String body) {
        try {
            JsonElement e = JsonParser.parseString(body);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    // ---------------------------------------------------------------- dispatcher

    private Out handle(String path, Map<String, String> q, String token, String body) throws Exception {
        String[] a;
        if ((a = seg(path, "/files")) != null) return file(a.length == 1 ? a[0] : "");
        if (path.equals("/download/columbusserver.apk")) return new Out(200, "application/vnd.android.package-archive", apk());
        if ((a = seg(path, "/columbus/protoinfo")) != null) return page(path);
        if (path.equals("/columbus/web-consultant/authandserviceapply/authentication.do")) return certification(q);

        JsonObject me = null;
        boolean open = false;
        for (String p : PUBLIC) open |= path.startsWith(p);
        if (!open) {
            for (JsonObject c : state.consultants) {
                if (token != null && !token.isEmpty() && token.equals(s(c, "token"))) me = c;
            }
            if (me == null) return text(200, "text/plain;charset=UTF-8", "failed");
        }
        if (path.startsWith("/filetransfer")) return json(upload(rawBody));
        JsonObject r = route(path, q, me, body);
        return r == null ? text(404, "text/plain;charset=UTF-8", "not found") : json(r);
    }

    private JsonObject route(String path, Map<String, String> q, JsonObject me, String body) {
        String[] a;
        // account
        if ((a = seg(path, "/columbus/api/account/consultant/loginquerystate")) != null) return login(a);
        if ((a = seg(path, "/columbus/api/consultant/consultant/queryinfo")) != null) return queryinfo(num(a, 0));
        if ((a = seg(path, "/columbus/api/account/consultant/getRegistcode")) != null) return sendCode(a, true);
        if ((a = seg(path, "/columbus/api/account/consultant/getCheckcode")) != null) return sendCode(a, false);
        if ((a = seg(path, "/columbus/api/account/consultant/regist")) != null) return regist(a);
        if ((a = seg(path, "/columbus/api/account/consultant/updatepwd")) != null) return updatepwd(a);
        if ((a = seg(path, "/columbus/api/consultant/consultant/loginupdatepwd")) != null) return loginupdatepwd(me, a);
        if ((a = seg(path, "/columbus/api/walletconsultant/setpaypwd")) != null) return setpaypwd(me, a);
        if ((a = seg(path, "/columbus/api/consultant/consultant/loginout")) != null) {
            me.add("token", JsonNull.INSTANCE);
            me.addProperty("pushid", "");
            return ok(null, "退出成功");
        }
        if ((a = seg(path, "/columbus/api/appversion/queryversion")) != null) {
            JsonObject v = State.find(state.versions, "type", num(a, 0));
            return v == null ? fail("没有版本信息") : ok(copy(v, "appurl", "version", "type", "state"));
        }
        if ((a = seg(path, "/columbus/api/push/consultant")) != null) return redPoints(me);
        // task tab
        if ((a = seg(path, "/columbus/api/order/consultant/list")) != null) return orderList(me, num(a, 1), num(a, 2), num(a, 3));
        if ((a = seg(path, "/columbus/api/order/consultant/dealstart")) != null) return deal(me, a, true);
        if ((a = seg(path, "/columbus/api/order/consultant/dealend")) != null) return deal(me, a, false);
        if ((a = seg(path, "/columbus/api/order/consultant/rechargeforcustomer")) != null) return recharge(me, a);
        if ((a = seg(path, "/columbus/api/order/consultant/workjoblist")) != null) return jobs(str(a, 0));
        if ((a = seg(path, "/columbus/api/consultanttime/consultant/timeList")) != null) return timeList(me);
        if ((a = seg(path, "/columbus/api/consultanttime/consultant/applytime")) != null) return applyTime(me, a);
        if ((a = seg(path, "/columbus/api/consultanttime/consultant/reset")) != null) return resetTime(me, body(body));
        if ((a = seg(path, "/columbus/api/order/consultant/pushorder/list")) != null) return grabList(me, num(a, 1), num(a, 2));
        if ((a = seg(path, "/columbus/api/order/consultant/pushorder/grap")) != null) return grab(me, str(a, 0), body(body));
        if ((a = seg(path, "/columbus/api/report/consultant/addreport")) != null) return addReport(me, body(body));
        if ((a = seg(path, "/columbus/api/report/consultant")) != null) return reportList(me, num(a, 1), num(a, 2));
        if ((a = seg(path, "/columbus/api/theme/consultant/online")) != null) return themes(me, 1, num(a, 1), num(a, 2));
        // messages
        if ((a = seg(path, "/columbus/api/theme/consultant/detail/add")) != null) return addDetail(me, body(body));
        if ((a = seg(path, "/columbus/api/theme/consultant/detail")) != null) return details(me, a);
        if ((a = seg(path, "/columbus/api/theme/consultant")) != null) return themes(me, 0, num(a, 1), num(a, 2));
        if ((a = seg(path, "/columbus/api/message/consultant/list")) != null) return alerts(me, num(a, 1), num(a, 2));
        if ((a = seg(path, "/api/archive/archive/get")) != null) return archive(num(a, 0));
        if ((a = seg(path, "/api/signdata/list/signdetail")) != null) return signDetail(num(a, 0));
        // manage
        if ((a = seg(path, "/columbus/api/order/consultant/mycustomer/list")) != null) return myCustomers(me, a);
        if ((a = seg(path, "/columbus/api/assess/consultant/list")) != null) return assessList(me, num(a, 1), num(a, 2));
        if ((a = seg(path, "/columbus/api/service/consultant/mylist")) != null) return myServices(me);
        // finance, classes, pay
        if ((a = seg(path, "/columbus/api/money/info")) != null) return moneyInfo(me);
        if ((a = seg(path, "/columbus/api/money/salaryhistory")) != null) return salaryHistory(me, num(a, 1), num(a, 2));
        if ((a = seg(path, "/api/classroom/consultant/own")) != null) return classrooms(me, num(a, 1), num(a, 2));
        if ((a = seg(path, "/api/classroom/customer/smallclass")) != null) return smallclasses(num(a, 0));
        if ((a = seg(path, "/api/classroom/consultant/startsmallclass")) != null) return liveClass(me, num(a, 0), true);
        if ((a = seg(path, "/api/classroom/consultant/endsmallclass")) != null) return liveClass(me, num(a, 0), false);
        if ((a = seg(path, "/api/ilvb/getsig")) != null) return sig(str(a, 0), str(a, 1));
        if ((a = seg(path, "/api/consultant/syncgroupmsg/v2")) != null) return syncGroup(num(a, 1), q);
        if ((a = seg(path, "/api/consultant/message/group/send")) != null) return sendGroup(me, body(body));
        if ((a = seg(path, "/api/charge/order")) != null) return chargeOrder(str(a, 0));
        if ((a = seg(path, "/columbus/api/walletconsultant/buycard")) != null) return buyCard(me, a);
        // health
        if ((a = seg(path, "/api/survey/c-papers")) != null) return surveyCategories(num(a, 0));
        if ((a = seg(path, "/api/survey/paper/consultant/submit")) != null) return submitPaper(me, body(body));
        if ((a = seg(path, "/api/survey/paper")) != null) return paper(num(a, 0));
        if ((a = seg(path, "/api/signdata/submit")) != null) return submitSigns(me, body(body));
        return null;
    }

    // ---------------------------------------------------------------- account

    private JsonObject login(String[] a) {
        JsonObject c = state.consultantByLogin(str(a, 0));
        if (c == null) return fail("该账号不存在");
        if (!str(a, 1).equals(s(c, "pwd"))) return fail("密码错误");
        c.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        c.addProperty("pushid", str(a, 2));
        JsonObject d = new JsonObject();
        d.addProperty("loginName", s(c, "loginname"));
        d.addProperty("id", i(c, "id"));
        d.addProperty("token", s(c, "token"));
        d.addProperty("authenticationstate", i(c, "authenticationstate"));
        return ok(d, "登录成功");
    }

    private JsonObject queryinfo(int id) {
        JsonObject c = state.consultant(id);
        if (c == null) return fail("该账号不存在");
        return ok(copy(c, "id", "organizeid", "invitecode", "username", "memo", "phone", "age", "level", "servicearea",
                "longitude", "photo", "gender", "cityname", "scid", "specialty", "professional", "peopleid",
                "qrcodeimg", "authenticationstate", "score", "loginname", "latitude"));
    }

    private JsonObject sendCode(String[] a, boolean regist) {
        String name = str(a, 0);
        if (name.isEmpty()) return fail("请输入手机号");
        if (!str(a, 1).equals(md5("vellanex" + name + "columbus"))) return fail("设备校验失败");
        JsonObject c = state.consultantByLogin(name);
        if (regist && c != null) return fail("该手机号已注册");
        if (!regist && c == null) return fail("该账号不存在");
        String code = String.format("%06d", random.nextInt(1000000));
        state.codes.put((regist ? "reg:" : "chk:") + name, new String[]{code, String.valueOf(System.currentTimeMillis())});
        state.lastCodes.put(name, code);
        System.out.println("[backend] 短信验证码 " + name + ": " + code);
        return ok(null, "验证码已发送");
    }

    /** Checks and consumes a code; null when it is right, else the message. */
    private String useCode(String key, String code) {
        String[] c = state.codes.get(key);
        if (c == null || System.currentTimeMillis() - Long.parseLong(c[1]) > CODE_TTL) return "验证码已过期，请重新获取";
        if (!c[0].equals(code)) return "验证码错误";
        state.codes.remove(key);
        return null;
    }

    private JsonObject regist(String[] a) {
        String name = str(a, 0), pwd = str(a, 1);
        if (name.isEmpty() || pwd.isEmpty()) return fail("请填写手机号和密码");
        if (state.consultantByLogin(name) != null) return fail("该手机号已注册");
        String err = useCode("reg:" + name, str(a, 2));
        if (err != null) return fail(err);
        JsonObject c = new JsonObject();
        c.addProperty("id", state.nextId++);
        c.addProperty("loginname", name);
        c.addProperty("phone", name);
        c.addProperty("pwd", pwd);
        c.addProperty("username", "");
        c.addProperty("authenticationstate", 0);
        c.addProperty("invitecode", str(a, 3));
        c.addProperty("balance", 0);
        c.addProperty("score", 0);
        c.add("services", new JsonArray());
        state.consultants.add(c);
        JsonObject r = ok(null, "注册成功");
        r.addProperty("data", String.valueOf(i(c, "id")));
        return r;
    }

    private JsonObject updatepwd(String[] a) {
        JsonObject c = state.consultantByLogin(str(a, 0));
        if (c == null) return fail("该账号不存在");
        if (str(a, 1).isEmpty()) return fail("请输入新密码");
        String err = useCode("chk:" + str(a, 0), str(a, 2));
        if (err != null) return fail(err);
        c.addProperty("pwd", str(a, 1));
        return ok(null, "密码修改成功");
    }

    private JsonObject loginupdatepwd(JsonObject me, String[] a) {
        if (num(a, 0) != i(me, "id")) return fail("账号不符");
        if (!str(a, 1).equals(s(me, "pwd"))) return fail("原密码错误");
        if (str(a, 2).isEmpty()) return fail("请输入新密码");
        me.addProperty("pwd", str(a, 2));
        return ok(null, "密码修改成功");
    }

    private JsonObject setpaypwd(JsonObject me, String[] a) {
        if (num(a, 0) != i(me, "id")) return fail("账号不符");
        String err = useCode("chk:" + s(me, "loginname"), str(a, 1));
        if (err != null) return fail(err);
        if (str(a, 2).isEmpty()) return fail("请输入支付密码");
        me.addProperty("paypwd", str(a, 2));
        return ok(null, "支付密码设置成功");
    }

    private JsonObject redPoints(JsonObject me) {
        int id = i(me, "id");
        JsonObject d = new JsonObject();
        d.addProperty("customermsg", unread(me, 0) > 0 ? 1 : 0);
        d.addProperty("onlinemsg", unread(me, 1) > 0 ? 1 : 0);
        d.addProperty("newfirstmsg", pool(me).isEmpty() ? 0 : 1);
        d.addProperty("id", id);
        int warn = 0;
        for (JsonObject al : state.alerts) {
            if (i(al, "consultantid") == id && i(al, "isread") == 0) warn = 1;
        }
        d.addProperty("warnmsg", warn);
        d.addProperty("consultantid", id);
        return ok(d);
    }

    // ---------------------------------------------------------------- orders

    private List<JsonObject> jobList(JsonObject o) {
        List<JsonObject> l = new ArrayList<>();
        if (o.has("jobs")) for (JsonElement e : o.getAsJsonArray("jobs")) l.add(e.getAsJsonObject());
        l.sort(Comparator.comparingInt(j -> i(j, "jobsort")));
        return l;
    }

    /** The session of a package order that is due (the first not finished), else null. */
    private JsonObject currentJob(JsonObject o) {
        for (JsonObject j : jobList(o)) {
            if (i(j, "jobstate") != 2) return j;
        }
        return null;
    }

    private JsonObject orderRow(JsonObject o, boolean grab) {
        JsonObject r = copy(o, "id", "customerid", "orderstate", "memo", "address", "ordernum", "ssid", "ispackage",
                "otherservicetimeperiod", "advancetime", "ordermoney", "orderperperson");
        JsonObject cu = state.customer(i(o, "customerid"));
        if (cu != null) {
            r.add("customername", cu.get("name"));
            r.add("customerphoto", cu.get("photo"));
            r.add("phone", cu.get("phone"));
        }
        JsonObject j = i(o, "ispackage") == 1 ? currentJob(o) : null;
        if (j != null) {
            r.add("currentadvancetime", j.get("jobadvancetime"));
            r.add("currentservicepic", j.get("servicepic"));
            r.add("currentservicename", j.get("servicename"));
            r.addProperty("currentserviceduring", i(j, "serviceduring"));
            r.addProperty("currentserviceprice", i(j, "serviceprice"));
        }
        if (grab) {
            r.add("servicename", o.get("ssname"));
            r.addProperty("during", i(o, "ssduring"));
            for (String k : new String[]{"servicecount", "createtime", "completedays", "pushtype"}) r.add(k, o.get(k));
        } else {
            for (String k : new String[]{"paytype", "serviceendtime", "contentfile", "score", "servicestarttime", "ssname",
                    "ssduring", "topayoffline"}) {
                r.add(k, o.get(k));
            }
            r.addProperty("servicestartcode", code(o, true));
            r.addProperty("serviceendcode", code(o, false));
        }
        return r;
    }

    /** The start / end code the customer holds: the order's, or the due session's for a package. */
    private String code(JsonObject o, boolean start) {
        JsonObject j = i(o, "ispackage") == 1 ? currentJob(o) : null;
        if (j != null) return s(j, start ? "jobstartcode" : "jobendcode");
        return s(o, start ? "servicestartcode" : "serviceendcode");
    }

    private JsonObject orderList(JsonObject me, int querystate, int pagenum, int pagesize) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : state.orders) {
            if (i(o, "consultantid") != i(me, "id")) continue;
            int st = i(o, "orderstate");
            if (querystate == 0 ? st == 1 || st == 2 : querystate == 1 ? st == 1 : querystate == 2 ? st == 3 : st == 4) l.add(o);
        }
        if (querystate == 2) {
            l.sort(Comparator.comparing((JsonObject o) -> nz(s(o, "serviceendtime"))).reversed());
        } else {
            l.sort(Comparator.comparingInt((JsonObject o) -> i(o, "orderstate") == 2 ? 0 : 1)
                    .thenComparing(o -> nz(due(o))));
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : l) rows.add(orderRow(o, false));
        JsonArray p = page(rows, pagenum, pagesize);
        return ok(p.size() == 0 ? null : p); // the task screens take a reply without data as "no orders"
    }

    private String due(JsonObject o) {
        JsonObject j = i(o, "ispackage") == 1 ? currentJob(o) : null;
        return j != null && s(j, "jobadvancetime") != null ? s(j, "jobadvancetime") : s(o, "advancetime");
    }

    private JsonObject deal(JsonObject me, String[] a, boolean start) {
        JsonObject o = state.order(str(a, 2));
        if (o == null || i(o, "id") != num(a, 0) || i(o, "consultantid") != i(me, "id")) return fail("订单不存在");
        int st = i(o, "orderstate");
        if (start && st != 1) return fail(st == 2 ? "服务已开始" : "该订单不能开始服务");
        if (!start && st != 2) return fail("服务尚未开始");
        if (!str(a, 1).equals(code(o, start))) return fail(start ? "开始码错误" : "结束码错误");
        JsonObject j = i(o, "ispackage") == 1 ? currentJob(o) : null;
        if (start) {
            o.addProperty("orderstate", 2);
            o.addProperty("servicestarttime", now());
            if (j != null) {
                j.addProperty("jobstate", 1);
                j.addProperty("jobstarttime", now());
            }
            return ok(null, "服务已开始");
        }
        int earn;
        if (j != null) {
            j.addProperty("jobstate", 2);
            j.addProperty("jobendtime", now());
            earn = i(j, "serviceprice");
        } else {
            earn = i(o, "ordermoney") * Math.max(1, i(o, "orderperperson"));
        }
        boolean more = j != null && currentJob(o) != null;
        o.addProperty("orderstate", more ? 1 : 3);
        if (!more) o.addProperty("serviceendtime", now());
        JsonObject sal = new JsonObject();
        sal.addProperty("id", state.nextId++);
        sal.addProperty("consultantid", i(me, "id"));
        sal.addProperty("createtime", now());
        sal.addProperty("price", earn);
        sal.addProperty("memo", "服务收入：" + nz(j != null ? s(j, "servicename") : s(o, "ssname")));
        sal.addProperty("type", 1);
        state.salaries.add(sal);
        me.addProperty("balance", i(me, "balance") + earn);
        return ok(null, more ? "本次服务已完成" : "服务已完成");
    }

    private JsonObject recharge(JsonObject me, String[] a) {
        JsonObject o = state.order(str(a, 0));
        if (o == null || i(o, "consultantid") != i(me, "id") || num(a, 1) != i(me, "id")) return fail("订单不存在");
        int amount = num(a, 2);
        if (amount <= 0 || amount != i(o, "topayoffline")) return fail("支付金额与订单不符");
        if (i(me, "balance") < amount) return fail("您的账户余额不足");
        me.addProperty("balance", i(me, "balance") - amount);
        o.addProperty("topayoffline", 0);
        JsonObject r = ok(null, "代客支付成功");
        r.addProperty("data", String.valueOf(i(me, "balance")));
        return r;
    }

    private JsonObject jobs(String ordernum) {
        JsonObject o = state.order(ordernum);
        if (o == null) return fail("订单不存在");
        JsonArray a = new JsonArray();
        for (JsonObject j : jobList(o)) {
            JsonObject r = j.deepCopy();
            r.addProperty("ordernum", ordernum);
            a.add(r);
        }
        return ok(a);
    }

    private List<JsonObject> pool(JsonObject me) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : state.orders) {
            if (i(o, "orderstate") != 0 || i(o, "consultantid") != 0) continue;
            JsonArray to = o.has("pushto") ? o.getAsJsonArray("pushto") : new JsonArray();
            if (to.size() == 0 || to.contains(new JsonPrimitive(i(me, "id")))) l.add(o);
        }
        l.sort(Comparator.comparing((JsonObject o) -> nz(s(o, "createtime"))).reversed());
        return l;
    }

    private JsonObject grabList(JsonObject me, int pagenum, int pagesize) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : pool(me)) rows.add(orderRow(o, true));
        return ok(page(rows, pagenum, pagesize));
    }

    private JsonObject grab(JsonObject me, String ordernum, JsonObject where) {
        JsonObject o = state.order(ordernum);
        if (o == null) return fail("订单不存在");
        if (!pool(me).contains(o)) return fail("手慢了，该订单已被抢走");
        o.addProperty("consultantid", i(me, "id"));
        o.addProperty("orderstate", 1);
        o.add("grab", where);
        JsonObject r = ok(null, "抢单成功，请按预约时间上门服务");
        r.addProperty("data", 1);
        return r;
    }

    // ---------------------------------------------------------------- service time

    private JsonObject timeList(JsonObject me) {
        JsonArray a = new JsonArray();
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : state.plans) if (i(p, "consultantid") == i(me, "id")) l.add(p);
        l.sort(Comparator.comparing(p -> s(p, "sdate")));
        for (JsonObject p : l) a.add(p);
        return ok(a);
    }

    private JsonObject plan(int consultantid, String sdate) {
        for (JsonObject p : state.plans) {
            if (i(p, "consultantid") == consultantid && sdate.equals(s(p, "sdate"))) return p;
        }
        return null;
    }

    /** Slot index (0 = 10:00 … 23 = 21:30) of a time, or -1. */
    private static int slot(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        int min = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE) - 600;
        return min < 0 || min % 30 != 0 || min / 30 > 23 ? -1 : min / 30;
    }

    private JsonObject applyTime(JsonObject me, String[] a) {
        if (num(a, 2) != i(me, "id")) return fail("账号不符");
        JsonObject job = null, order = null;
        for (JsonObject o : state.orders) {
            for (JsonObject j : jobList(o)) {
                if (str(a, 0).equals(s(j, "serialnumber"))) {
                    job = j;
                    order = o;
                }
            }
        }
        if (job == null || i(order, "consultantid") != i(me, "id")) return fail("服务不存在");
        if (i(job, "jobstate") == 2) return fail("该次服务已完成");
        long t;
        try {
            t = Long.parseLong(str(a, 1));
        } catch (NumberFormatException e) {
            return fail("时间格式错误");
        }
        Date d = new Date(t);
        int first = slot(d);
        int n = Math.max(1, (i(job, "serviceduring") + 29) / 30);
        if (first < 0 || first + n > 24) return fail("请选择10:00至21:30之间的时间");
        if (t < System.currentTimeMillis()) return fail("不能选择已过去的时间");
        String sdate = new SimpleDateFormat("yyyy-MM-dd").format(d);
        JsonObject p = plan(i(me, "id"), sdate);
        if (p == null) {
            p = new JsonObject();
            p.addProperty("id", state.nextId++);
            p.addProperty("consultantid", i(me, "id"));
            p.addProperty("sdate", sdate);
            JsonArray times = new JsonArray();
            for (int k = 0; k < 24; k++) times.add(1);
            p.add("times", times);
            p.addProperty("address", "");
            p.addProperty("latitude", 0.0);
            p.addProperty("longitude", 0.0);
            state.plans.add(p);
        }
        JsonArray times = p.getAsJsonArray("times");
        for (int k = first; k < first + n; k++) {
            if (times.get(k).getAsInt() >= 2) return fail("该时间已被预约，请选择其他时间");
        }
        Date old = parse(s(job, "jobadvancetime"));
        if (old != null) {
            JsonObject op = plan(i(me, "id"), new SimpleDateFormat("yyyy-MM-dd").format(old));
            int os = slot(old);
            if (op != null && os >= 0) {
                for (int k = os; k < os + n && k < 24; k++) {
                    if (op.getAsJsonArray("times").get(k).getAsInt() == 2) op.getAsJsonArray("times").set(k, new JsonPrimitive(1));
                }
            }
        }
        for (int k = first; k < first + n; k++) times.set(k, new JsonPrimitive(2));
        job.addProperty("jobadvancetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d));
        job.addProperty("applytime", now());
        return ok(null, "服务时间修改成功");
    }

    private JsonObject resetTime(JsonObject me, JsonObject b) {
        if (i(b, "consultantid") != i(me, "id")) return fail("账号不符");
        String sdate = nz(s(b, "sdate"));
        if (!sdate.matches("\\d{4}-\\d{2}-\\d{2}")) return fail("日期格式错误");
        if (sdate.compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0) return fail("不能设置已过去的日期");
        JsonObject p = i(b, "id") != 0 ? State.find(state.plans, "id", i(b, "id")) : plan(i(me, "id"), sdate);
        if (i(b, "id") != 0 && (p == null || i(p, "consultantid") != i(me, "id"))) return fail("服务时间记录不存在");
        if (p == null) {
            p = new JsonObject();
            p.addProperty("id", state.nextId++);
            p.addProperty("consultantid", i(me, "id"));
            state.plans.add(p);
        }
        JsonArray in = b.has("times") ? b.getAsJsonArray("times") : new JsonArray();
        JsonArray old = p.has("times") ? p.getAsJsonArray("times") : null;
        JsonArray times = new JsonArray();
        for (int k = 0; k < 24; k++) {
            int v = k < in.size() ? in.get(k).getAsInt() : 0;
            int was = old != null && k < old.size() ? old.get(k).getAsInt() : 0;
            times.add(was >= 2 ? was : v >= 1 ? 1 : 0);
        }
        p.addProperty("sdate", sdate);
        p.add("times", times);
        p.addProperty("address", nz(s(b, "address")));
        p.addProperty("latitude", b.has("latitude") ? b.get("latitude").getAsDouble() : 0.0);
        p.addProperty("longitude", b.has("longitude") ? b.get("longitude").getAsDouble() : 0.0);
        return ok(null, "设置服务时间成功");
    }

    // ---------------------------------------------------------------- reports, conversations

    private JsonObject reportList(JsonObject me, int pagenum, int pagesize) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject t : state.reports) {
            if (i(t, "consultantid") != i(me, "id") || i(t, "done") == 1) continue;
            JsonObject r = copy(t, "id", "goodid", "consultantid", "goodname", "customerid", "endtime");
            JsonObject cu = state.customer(i(t, "customerid"));
            if (cu != null) {
                r.add("customername", cu.get("name"));
                r.add("customerpic", cu.get("photo"));
            }
            rows.add(r);
        }
        rows.sort(Comparator.comparing(r -> nz(s(r, "endtime"))));
        return ok(page(rows, pagenum, pagesize));
    }

    private JsonObject addReport(JsonObject me, JsonObject b) {
        if (i(b, "consultantid") != i(me, "id")) return fail("账号不符");
        for (JsonObject t : state.reports) {
            if (i(t, "consultantid") == i(me, "id") && i(t, "customerid") == i(b, "customerid")
                    && i(t, "goodid") == i(b, "goodid") && i(t, "done") == 0) {
                t.addProperty("done", 1);
                b.addProperty("id", state.nextId++);
                b.addProperty("addtime", now());
                state.addedreports.add(b);
                return ok(null, "报告添加成功");
            }
        }
        return fail("没有待完成的报告");
    }

    private List<JsonObject> threadOf(List<Integer> themeIds) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject d : state.details) if (themeIds.contains(i(d, "themeid"))) l.add(d);
        l.sort(Comparator.comparing((JsonObject d) -> nz(s(d, "addtime"))).thenComparingInt(d -> i(d, "id")));
        return l;
    }

    private int unread(JsonObject me, int type) {
        int n = 0;
        for (JsonObject t : state.themes) {
            if (i(t, "consultantid") != i(me, "id") || i(t, "type") != type) continue;
            for (JsonObject d : threadOf(List.of(i(t, "id")))) if (i(d, "who") == 1 && i(d, "isread") == 0) n++;
        }
        return n;
    }

    private static String preview(JsonObject d) {
        int t = i(d, "detailtype");
        if (t == 1) return "[图片]";
        if (t == 2) return "[语音]";
        if (t == 6) {
            try {
                return "[档案]" + nz(s(JsonParser.parseString(s(d, "content")).getAsJsonObject(), "descript"));
            } catch (RuntimeException e) {
                return "[档案]";
            }
        }
        return s(d, "content");
    }

    /** Conversation rows of type 0 (customer messages, M-02) or 1 (online consults, H1-23), newest first. */
    private JsonObject themes(JsonObject me, int type, int pagenum, int pagesize) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject t : state.themes) {
            if (i(t, "consultantid") != i(me, "id") || i(t, "type") != type) continue;
            List<JsonObject> msgs = threadOf(List.of(i(t, "id")));
            JsonObject r = new JsonObject();
            r.addProperty("id", i(t, "id"));
            r.addProperty("customertid", i(t, "customerid"));
            JsonObject cu = state.customer(i(t, "customerid"));
            if (cu != null) {
                r.add("customername", cu.get("name"));
                r.add("customerpic", cu.get("photo"));
            }
            int unread = 0;
            JsonObject last = null;
            for (JsonObject d : msgs) {
                if (i(d, "who") == 1 && i(d, "isread") == 0) unread = 1;
                if (type == 0 || i(d, "who") == 1) last = d;
            }
            if (last != null) {
                r.addProperty("content", preview(last));
                r.add("asktime", last.get("addtime"));
            }
            r.addProperty("isread", unread);
            r.add("score", t.get("score"));
            rows.add(r);
        }
        rows.sort(Comparator.comparing((JsonObject r) -> nz(s(r, "asktime"))).reversed());
        return ok(page(rows, pagenum, pagesize));
    }

    private JsonObject details(JsonObject me, String[] a) {
        List<Integer> ids = new ArrayList<>();
        int pagenum = 1, pagesize = Integer.MAX_VALUE;
        if (a.length == 4) {
            if (num(a, 0) != i(me, "id")) return fail("账号不符");
            for (JsonObject t : state.themes) {
                if (i(t, "consultantid") == i(me, "id") && i(t, "customerid") == num(a, 1)) ids.add(i(t, "id"));
            }
            pagenum = num(a, 2);
            pagesize = num(a, 3);
        } else {
            JsonObject t = State.find(state.themes, "id", num(a, 0));
            if (t == null || i(t, "consultantid") != i(me, "id")) return fail("会话不存在");
            ids.add(i(t, "id"));
            if (a.length == 3) {
                pagenum = num(a, 1);
                pagesize = num(a, 2);
            }
        }
        List<JsonObject> msgs = threadOf(ids);
        if (pagesize <= 0) pagesize = 10;
        long end = msgs.size() - (long) (Math.max(pagenum, 1) - 1) * pagesize;
        JsonArray out = new JsonArray();
        for (long k = Math.max(0, end - pagesize); k < end; k++) {
            out.add(copy(msgs.get((int) k), "id", "duration", "who", "detailtype", "themeid", "addtime", "content", "url"));
        }
        for (JsonObject d : msgs) if (i(d, "who") == 1) d.addProperty("isread", 1);
        return ok(out);
    }

    private JsonObject addDetail(JsonObject me, JsonObject b) {
        if (i(b, "consultantid") != i(me, "id")) return fail("账号不符");
        if (nz(s(b, "content")).isEmpty()) return fail("内容不能为空");
        JsonObject t = State.find(state.themes, "id", i(b, "themeid"));
        if (i(b, "themeid") == 0) {
            for (JsonObject x : state.themes) {
                if (i(x, "consultantid") == i(me, "id") && i(x, "customerid") == i(b, "customerid") && i(x, "type") == 0) t = x;
            }
            if (t == null && state.customer(i(b, "customerid")) != null) {
                t = new JsonObject();
                t.addProperty("id", state.nextId++);
                t.addProperty("consultantid", i(me, "id"));
                t.addProperty("customerid", i(b, "customerid"));
                t.addProperty("type", 0);
                t.addProperty("score", 0);
                state.themes.add(t);
            }
        }
        if (t == null || i(t, "consultantid") != i(me, "id")) return fail("会话不存在");
        JsonObject d = new JsonObject();
        d.addProperty("id", state.nextId++);
        d.addProperty("themeid", i(t, "id"));
        d.addProperty("who", 2);
        d.addProperty("detailtype", i(b, "detailtype"));
        d.addProperty("duration", i(b, "duration"));
        d.addProperty("content", s(b, "content"));
        d.addProperty("url", s(b, "content"));
        d.addProperty("addtime", now());
        d.addProperty("isread", 1);
        state.details.add(d);
        return ok(null, "发送成功");
    }

    private JsonObject alerts(JsonObject me, int pagenum, int pagesize) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject al : state.alerts) if (i(al, "consultantid") == i(me, "id")) l.add(al);
        l.sort(Comparator.comparing((JsonObject al) -> nz(s(al, "addtime"))).reversed());
        JsonArray out = new JsonArray();
        for (JsonElement e : page(l, pagenum, pagesize)) {
            JsonObject al = e.getAsJsonObject();
            out.add(copy(al, "id", "addtime", "content", "isread", "consultantid"));
            al.addProperty("isread", 1);
        }
        return ok(out);
    }

    // ---------------------------------------------------------------- archive and measurements

    private JsonObject archive(int id) {
        JsonObject rec = State.find(state.archives, "id", id);
        if (rec == null) return fail("档案不存在");
        JsonObject r = rec.deepCopy();
        if (r.has("content") && !r.get("content").isJsonPrimitive()) r.addProperty("content", r.get("content").toString());
        return ok(r);
    }

    private JsonObject signDetail(int recordid) {
        JsonArray out = new JsonArray();
        for (JsonObject g : state.signgroups) {
            if (i(g, "archiveid") != recordid) continue;
            JsonObject r = copy(g, "devicename", "typecode", "addtime");
            r.addProperty("typename", state.signtypes.has(s(g, "typecode")) ? state.signtypes.get(s(g, "typecode")).getAsString() : s(g, "typecode"));
            JsonArray signs = new JsonArray();
            int n = 0;
            for (JsonElement e : g.getAsJsonArray("healthSignDatas")) {
                JsonObject x = e.getAsJsonObject();
                String code = s(x, "signcode");
                JsonArray nu = state.signs.has(code) ? state.signs.getAsJsonArray(code) : null;
                JsonObject y = new JsonObject();
                y.addProperty("id", recordid * 100 + n++);
                y.addProperty("addtimestamp", g.get("addtime").getAsLong());
                y.addProperty("archiveid", recordid);
                y.add("value", x.get("value"));
                y.addProperty("unit", nu == null ? "" : nu.get(1).getAsString());
                y.addProperty("signcode", code);
                y.add("signTypeCode", g.get("typecode"));
                y.addProperty("signname", nu == null ? code : nu.get(0).getAsString());
                boolean lead = code != null && code.matches("p_(I|II|III|avR|avL|avF|V[1-6])");
                y.add("arrayvalue", x.has("arrayvalue") ? x.get("arrayvalue") : lead ? x.get("value") : JsonNull.INSTANCE);
                y.add("devicename", g.get("devicename"));
                y.add("customerid", g.get("customerid"));
                signs.add(y);
            }
            r.add("healthSignDatas", signs);
            out.add(r);
        }
        return ok(out);
    }

    private JsonObject submitSigns(JsonObject me, JsonObject b) {
        JsonObject cu = state.customer(i(b, "customerid"));
        if (cu == null) return fail("客户不存在");
        JsonArray groups = b.has("datadetails") ? b.getAsJsonArray("datadetails") : new JsonArray();
        if (groups.size() == 0) return fail("内容不能为空");
        JsonObject rec = newRecord(me, i(cu, "id"), "体检数据 " + now().substring(0, 16), new JsonPrimitive(""), 3, 3);
        for (JsonElement e : groups) {
            JsonObject d = e.getAsJsonObject();
            JsonObject g = new JsonObject();
            g.addProperty("archiveid", i(rec, "id"));
            g.addProperty("customerid", i(cu, "id"));
            g.add("devicename", d.get("devicename"));
            g.add("typecode", d.get("signTypeCode"));
            g.addProperty("addtime", d.has("addtime") ? d.get("addtime").getAsLong() : System.currentTimeMillis() / 1000);
            g.add("healthSignDatas", d.has("healthSignDatas") ? d.get("healthSignDatas") : new JsonArray());
            state.signgroups.add(g);
        }
        JsonObject r = ok(null, "数据上传成功");
        r.addProperty("data", String.valueOf(i(rec, "id")));
        return r;
    }

    private JsonObject newRecord(JsonObject me, int customerid, String title, JsonElement content, int type, int datatype) {
        JsonObject rec = new JsonObject();
        rec.addProperty("id", state.nextId++);
        rec.addProperty("title", title);
        rec.add("content", content);
        rec.addProperty("type", type);
        rec.addProperty("creator_id", i(me, "id"));
        rec.addProperty("belonger_id", customerid);
        rec.addProperty("createtime", System.currentTimeMillis());
        rec.addProperty("lastmodiytime", System.currentTimeMillis());
        rec.addProperty("datatype", datatype);
        rec.addProperty("edits", 0);
        rec.addProperty("reviews", 0);
        rec.addProperty("tags", "");
        rec.addProperty("status", 1);
        state.archives.add(rec);
        return rec;
    }

    // ---------------------------------------------------------------- manage

    private JsonObject myCustomers(JsonObject me, String[] a) {
        int querystate = num(a, 1), pagenum = num(a, 2), pagesize = num(a, 3);
        Map<Integer, JsonObject> latest = new HashMap<>();
        for (JsonObject o : state.orders) {
            int st = i(o, "orderstate");
            if (i(o, "consultantid") != i(me, "id") || st < 1 || st > 3) continue;
            String t = s(o, "serviceendtime") != null ? s(o, "serviceendtime") : s(o, "servicestarttime") != null ? s(o, "servicestarttime") : s(o, "advancetime");
            JsonObject row = latest.get(i(o, "customerid"));
            if (row == null || nz(t).compareTo(nz(s(row, "servicetime"))) > 0) {
                JsonObject r = new JsonObject();
                r.addProperty("customerid", i(o, "customerid"));
                JsonObject cu = state.customer(i(o, "customerid"));
                if (cu != null) {
                    r.add("customername", cu.get("name"));
                    r.add("customerphoto", cu.get("photo"));
                }
                r.add("servicename", o.get("ssname"));
                r.addProperty("servicetime", t);
                latest.put(i(o, "customerid"), r);
            }
        }
        long since = querystate == 1 ? 15 : querystate == 2 ? 30 : -1;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : latest.values()) {
            Date d = parse(s(r, "servicetime"));
            if (since < 0 || d != null && d.getTime() >= System.currentTimeMillis() - since * 86400000L) rows.add(r);
        }
        rows.sort(Comparator.comparing((JsonObject r) -> nz(s(r, "servicetime"))).reversed());
        return ok(page(rows, pagenum, pagesize));
    }

    private JsonObject assessList(JsonObject me, int pagenum, int pagesize) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject v : state.reviews) {
            if (i(v, "consultantid") != i(me, "id")) continue;
            JsonObject r = copy(v, "id", "assesstime", "score", "assessinfo");
            JsonObject cu = state.customer(i(v, "customerid"));
            if (cu != null) {
                r.add("customername", cu.get("name"));
                r.add("customerpic", cu.get("photo"));
            }
            JsonObject o = state.order(nz(s(v, "ordernum")));
            if (o != null) {
                r.addProperty("ordermoney", i(o, "ordermoney"));
                r.addProperty("orderperperson", i(o, "orderperperson"));
                r.addProperty("ssduring", i(o, "ssduring"));
                r.add("servicename", o.get("ssname"));
            }
            rows.add(r);
        }
        rows.sort(Comparator.comparing((JsonObject r) -> nz(s(r, "assesstime"))).reversed());
        return ok(page(rows, pagenum, pagesize));
    }

    private JsonObject myServices(JsonObject me) {
        JsonArray mine = me.has("services") ? me.getAsJsonArray("services") : new JsonArray();
        JsonArray out = new JsonArray();
        for (JsonObject cat : state.servicecats) {
            JsonArray list = new JsonArray();
            for (JsonObject sv : state.services) {
                if (i(sv, "catid") == i(cat, "id") && mine.contains(new JsonPrimitive(i(sv, "id")))) {
                    list.add(copy(sv, "id", "price", "name", "pic", "descs", "during", "usecoupon", "showstate"));
                }
            }
            if (list.size() == 0) continue;
            JsonObject c = copy(cat, "id", "name");
            c.add("servicelist", list);
            out.add(c);
        }
        return ok(out);
    }

    // ---------------------------------------------------------------- finance, classes, pay

    private int earned(int consultantid, String since) {
        int n = 0;
        for (JsonObject s : state.salaries) {
            if (i(s, "consultantid") == consultantid && nz(s(s, "createtime")).compareTo(since) >= 0) n += i(s, "price");
        }
        return n;
    }

    private JsonObject moneyInfo(JsonObject me) {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String month = today.substring(0, 8) + "01";
        int id = i(me, "id"), all = earned(id, ""), mon = earned(id, month), allsort = 1, monthsort = 1;
        for (JsonObject c : state.consultants) {
            if (i(c, "id") == id) continue;
            if (earned(i(c, "id"), "") > all) allsort++;
            if (earned(i(c, "id"), month) > mon) monthsort++;
        }
        JsonObject d = new JsonObject();
        d.addProperty("todayearn", earned(id, today));
        d.addProperty("monthearn", mon);
        d.addProperty("allearn", all);
        d.addProperty("balance", i(me, "balance"));
        d.addProperty("allsort", allsort);
        d.addProperty("monthsort", monthsort);
        return ok(d);
    }

    private JsonObject salaryHistory(JsonObject me, int pagenum, int pagesize) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject s : state.salaries) if (i(s, "consultantid") == i(me, "id")) l.add(s);
        l.sort(Comparator.comparing((JsonObject s) -> nz(s(s, "createtime"))).reversed());
        return ok(page(l, pagenum, pagesize));
    }

    private JsonObject classrooms(JsonObject me, int pagenum, int pagesize) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : state.classrooms) {
            for (JsonElement e : c.getAsJsonArray("smallclasses")) {
                if (i(e.getAsJsonObject(), "consultant_id") == i(me, "id") && !l.contains(c)) l.add(c);
            }
        }
        l.sort(Comparator.comparingLong((JsonObject c) -> c.get("createtime").getAsLong()).reversed());
        return ok(page(l, pagenum, pagesize));
    }

    private JsonObject smallclasses(int classroomId) {
        JsonObject c = State.find(state.classrooms, "id", classroomId);
        return c == null ? fail("课堂不存在") : ok(c.getAsJsonArray("smallclasses"));
    }

    private JsonObject liveClass(JsonObject me, int smallclassId, boolean start) {
        for (JsonObject c : state.classrooms) {
            for (JsonElement e : c.getAsJsonArray("smallclasses")) {
                JsonObject sc = e.getAsJsonObject();
                if (i(sc, "id") != smallclassId) continue;
                if (i(sc, "consultant_id") != i(me, "id")) return fail("这不是您的课程");
                int st = i(sc, "status");
                if (start && st == 2 || !start && st != 1) return fail(start ? "课程已结束" : "课程未开始");
                sc.addProperty("status", start ? 1 : 2);
                sc.addProperty(start ? "starttime" : "stoptime", System.currentTimeMillis());
                return ok(null, start ? "开课成功" : "课程已结束");
            }
        }
        return fail("课程不存在");
    }

    private JsonObject sig(String identifier, String type) {
        if (state.consultantByLogin(identifier) == null) return fail("账号不存在");
        long expire = System.currentTimeMillis() / 1000 + 86400;
        String raw = identifier + ":" + type + ":" + expire + ":" + md5(identifier + expire + "columbus-ilvb");
        JsonObject r = ok(null);
        r.addProperty("data", Base64.getEncoder().encodeToString(raw.getBytes(StandardCharsets.UTF_8)));
        return r;
    }

    private JsonObject syncGroup(int groupId, Map<String, String> q) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject m : state.groupmsgs) if (i(m, "groupId") == groupId) l.add(m);
        l.sort(Comparator.comparingInt(m -> i(m, "messageId")));
        int msgid = q.containsKey("msgid") ? Integer.parseInt(q.get("msgid")) : -1;
        int size = q.containsKey("msgsize") ? Integer.parseInt(q.get("msgsize")) : 20;
        List<JsonObject> out = new ArrayList<>();
        if (msgid >= 0 && "2".equals(q.get("direction"))) {
            for (JsonObject m : l) if (i(m, "messageId") < msgid) out.add(m);
            out = out.subList(Math.max(0, out.size() - size), out.size());
        } else if (msgid > 0) {
            for (JsonObject m : l) if (i(m, "messageId") > msgid) out.add(m);
        } else {
            out = l.subList(Math.max(0, l.size() - size), l.size());
        }
        JsonArray a = new JsonArray();
        for (JsonObject m : out) a.add(m);
        return ok(a);
    }

    private JsonObject sendGroup(JsonObject me, JsonObject b) {
        boolean group = false;
        for (JsonObject c : state.classrooms) group |= i(c, "im_theme_id") == i(b, "groupId");
        if (!group) return fail("群组不存在");
        JsonObject content = b.has("messageContent") && b.get("messageContent").isJsonObject() ? b.getAsJsonObject("messageContent") : new JsonObject();
        int type = i(b, "messageType");
        if (type == 0 ? nz(s(content, "text")).trim().isEmpty() : nz(s(content, "url")).isEmpty()) return fail("内容不能为空");
        int next = 1;
        for (JsonObject m : state.groupmsgs) next = Math.max(next, i(m, "messageId") + 1);
        JsonObject m = new JsonObject();
        m.addProperty("groupId", i(b, "groupId"));
        m.addProperty("messageId", next);
        m.addProperty("fromType", i(b, "fromType"));
        m.addProperty("fromId", i(me, "id"));
        m.add("fromName", me.get("username"));
        m.addProperty("messageType", type);
        m.addProperty("messageTime", System.currentTimeMillis());
        m.add("fromPortraitUrl", me.get("photo"));
        JsonObject c = new JsonObject();
        for (String k : new String[]{"text", "url", "thumbnail", "duration"}) {
            if (content.has(k)) c.addProperty(k, content.get(k).getAsString());
        }
        m.add("messageContent", c);
        state.groupmsgs.add(m);
        JsonObject r = ok(null, "发送成功");
        r.addProperty("data", next);
        return r;
    }

    private JsonObject charge(String codeOrNo) {
        for (JsonObject c : state.charges) {
            if (codeOrNo.equals(s(c, "code")) || codeOrNo.equals(s(c, "order_no"))) return c;
        }
        return null;
    }

    private JsonObject chargeOrder(String code) {
        JsonObject c = charge(code);
        if (c == null) return fail("订单不存在");
        if (i(c, "paid") == 1) return fail("该订单已支付");
        JsonObject d = copy(c, "order_no", "customer_id", "fee");
        JsonObject cu = state.customer(i(c, "customer_id"));
        if (cu != null) {
            d.add("customer_portrait", cu.get("photo"));
            d.add("customer_account", cu.get("account"));
            d.add("customer_nickname", cu.get("name"));
        }
        return ok(d);
    }

    private JsonObject buyCard(JsonObject me, String[] a) {
        if (num(a, 0) != i(me, "id")) return fail("账号不符");
        if (s(me, "paypwd") == null) return fail("请先设置支付密码");
        if (!str(a, 4).equals(s(me, "paypwd"))) return fail("支付密码错误");
        JsonObject c = charge(str(a, 3));
        if (c == null || !str(a, 3).equals(s(c, "order_no"))) return fail("订单不存在");
        if (i(c, "paid") == 1) return fail("该订单已支付");
        if (i(c, "customer_id") != num(a, 1) || i(c, "fee") != num(a, 2)) return fail("订单信息不符");
        if (i(me, "balance") < i(c, "fee")) return fail("您的账户余额不足");
        me.addProperty("balance", i(me, "balance") - i(c, "fee"));
        c.addProperty("paid", 1);
        c.addProperty("paidby", i(me, "id"));
        JsonObject r = ok(null, "支付成功");
        r.addProperty("data", String.valueOf(i(me, "balance")));
        return r;
    }

    // ---------------------------------------------------------------- questionnaires

    private JsonObject surveyCategories(int group) {
        JsonArray out = new JsonArray();
        for (JsonObject cat : state.categories) {
            if (i(cat, "group") != group) continue;
            JsonObject c = copy(cat, "id", "title", "status");
            JsonArray papers = new JsonArray();
            for (JsonObject p : state.papers) {
                if (i(p, "category_id") == i(cat, "id")) {
                    papers.add(copy(p, "id", "title", "description", "hits", "favorites", "submits", "category_id", "status"));
                }
            }
            c.add("papers", papers);
            out.add(c);
        }
        return out.size() == 0 ? fail("暂无量表") : ok(out);
    }

    private JsonObject paper(int id) {
        JsonObject p = State.find(state.papers, "id", id);
        if (p == null) return fail("量表不存在");
        p.addProperty("hits", i(p, "hits") + 1);
        return ok(p);
    }

    private JsonObject submitPaper(JsonObject me, JsonObject b) {
        JsonObject p = State.find(state.papers, "id", i(b, "paper_id"));
        if (p == null) return fail("量表不存在");
        if (state.customer(i(b, "belonger_id")) == null) return fail("客户不存在");
        JsonArray answers = b.has("answers") ? b.getAsJsonArray("answers") : new JsonArray();
        int score = 0;
        boolean scored = false;
        for (JsonElement e : answers) {
            JsonObject ans = e.getAsJsonObject();
            JsonObject qn = null;
            for (JsonElement x : p.getAsJsonArray("questions")) if (i(x.getAsJsonObject(), "id") == i(ans, "id")) qn = x.getAsJsonObject();
            if (qn == null) return fail("题目不存在");
            if (!ans.has("options")) continue;
            for (JsonElement oe : ans.getAsJsonArray("options")) {
                JsonObject opt = null;
                for (JsonElement x : qn.getAsJsonArray("options")) if (i(x.getAsJsonObject(), "id") == i(oe.getAsJsonObject(), "id")) opt = x.getAsJsonObject();
                if (opt == null) return fail("选项不存在");
                score += i(opt, "score");
                scored |= opt.has("score");
            }
        }
        JsonObject cat = State.find(state.categories, "id", i(p, "category_id"));
        JsonObject content = new JsonObject();
        content.add("paper", p.deepCopy());
        content.add("category", cat == null ? new JsonObject() : copy(cat, "id", "title", "status"));
        content.add("answers", answers);
        content.add("attachments", b.has("attachments") ? b.get("attachments") : new JsonArray());
        JsonObject concl = new JsonObject();
        concl.addProperty("comment", "总分" + score + "分");
        content.add("evaluation_conclusion", concl);
        content.addProperty("remarks", nz(s(b, "remarks")));
        newRecord(me, i(b, "belonger_id"), s(p, "title"), new JsonPrimitive(content.toString()), scored ? 5 : 1, 1);
        p.addProperty("submits", i(p, "submits") + 1);
        return ok(null, "提交成功");
    }

    // ---------------------------------------------------------------- pages and files

    private Out page(String path) {
        JsonObject pg = state.pages.has(path) ? state.pages.getAsJsonObject(path) : null;
        if (pg == null) return text(404, "text/plain;charset=UTF-8", "not found");
        return text(200, "text/html;charset=UTF-8", html(s(pg, "title"), s(pg, "body")));
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h2>" + title + "</h2>" + body + "</body></html>";
    }

    /** The certification page (P5): token = Base64 of "id;tis"; apply=1 submits the application. */
    private Out certification(Map<String, String> q) {
        String token = java.net.URLDecoder.decode(nz(q.get("token")).replace("+", "%2B"), StandardCharsets.UTF_8);
        int id;
        try {
            id = Integer.parseInt(new String(Base64.getDecoder().decode(token), StandardCharsets.UTF_8).split(";")[0]);
        } catch (RuntimeException e) {
            id = 0;
        }
        JsonObject c = state.consultant(id);
        if (c == null) return text(200, "text/html;charset=UTF-8", html("资质认证", "<p>链接无效，请从应用重新进入。</p>"));
        if ("1".equals(q.get("apply"))) {
            c.addProperty("authenticationstate", 1);
            return text(200, "text/html;charset=UTF-8", html("资质认证", "<p>认证申请已通过，请返回应用重新登录。</p>"));
        }
        String[] states = {"未审核", "已认证", "未通过", "重新提交审核中"};
        int st = i(c, "authenticationstate");
        String body = "<p>账号：" + s(c, "loginname") + "</p><p>认证状态：" + (st >= 0 && st < 4 ? states[st] : "未知") + "</p>"
                + (st == 1 ? "" : "<p><a href=\"?token=" + java.net.URLEncoder.encode(token, StandardCharsets.UTF_8) + "&tis=" + nz(q.get("tis")) + "&apply=1\">提交认证申请</a></p>");
        return text(200, "text/html;charset=UTF-8", html("资质认证", body));
    }

    private Out file(String name) throws Exception {
        if (!state.files.contains(name)) return text(404, "text/plain;charset=UTF-8", "not found");
        if (uploads.containsKey(name)) return new Out(200, "application/octet-stream", uploads.get(name));
        if (name.matches(".*\\.(png|jpg)")) {
            BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            Color c = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
            g.setColor(c);
            g.fillRect(0, 0, 120, 120);
            g.setColor(c.darker());
            g.fillOval(30, 20, 60, 60);
            g.fillRect(20, 85, 80, 35);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            String fmt = name.endsWith(".png") ? "png" : "jpg";
            ImageIO.write(img, fmt, out);
            return new Out(200, "image/" + (fmt.equals("png") ? "png" : "jpeg"), out.toByteArray());
        }
        return new Out(200, "audio/wav", wav(2));
    }

    /** Keeps the file part of a multipart upload and answers with the URL it is served under. */
    private JsonObject upload(byte[] raw) {
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        int name = text.indexOf("filename=\"");
        if (name < 0 || text.indexOf("\r\n") < 0) return fail("没有上传文件");
        String fileName = text.substring(name + 10, text.indexOf('"', name + 10));
        int start = text.indexOf("\r\n\r\n", name) + 4;
        int end = text.indexOf("\r\n" + text.substring(0, text.indexOf("\r\n")), start);
        String stored = "upload" + (state.nextId++) + fileName.substring(Math.max(0, fileName.lastIndexOf('.')));
        uploads.put(stored, java.util.Arrays.copyOfRange(raw, start, end));
        state.files.add(stored);
        JsonObject d = new JsonObject();
        d.addProperty("original", url + "/files/" + stored);
        d.addProperty("thumbnail", url + "/files/" + stored);
        return ok(d, "上传成功");
    }

    /** A short tone as 8 kHz 16-bit mono WAV. */
    private static byte[] wav(int seconds) {
        int n = 8000 * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(n * 2);
        for (int k = 0; k < n; k++) b.putShort((short) (Math.sin(2 * Math.PI * 440 * k / 8000) * 8000));
        return b.array();
    }

    /** The update package: a small zip shaped as an APK (not signed, so the app will not install it). */
    private byte[] apk() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            JsonObject v = State.find(state.versions, "type", 2);
            z.write(("<manifest package=\"com.zennevo.columbusserver\" android:versionCode=\"" + (v == null ? 1 : i(v, "version"))
                    + "\"/>").getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        return out.toByteArray();
    }
}
