/*
 * A stand-in for the platform server (sign-in and billing): in-memory, for tests and the example.
 * Billing answers unpaid: PAY records the order and never reports it paid.
 */
package com.velvara.sdklibrary.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.velvara.sdklibrary.GlobalConstance;

import java.io.Closeable;
import java.io.IOException;
import java.math.BigInteger;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.*;
import java.util.stream.Collectors;

public class PlatformServer {
    /** phone -> last code sent (the stand-in for the SMS). */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** endpoint path -> each posted form, decoded, in order. */
    public final Map<String, List<Map<String, String>>> received = new ConcurrentHashMap<>();
    /** count of accepted socket connections. */
    public final AtomicInteger socketConnections = new AtomicInteger();

    private static final String[][] GIFTS = {{"1", "新手礼包"}, {"2", "VIP礼包"}, {"3", "节日礼包"}};
    private static final String[][] ARTICLES = {
            {"1", "停服维护公告", "本周三 02:00-06:00 停服维护。"},
            {"2", "新版本上线", "新地图与新角色已开放。"},
            {"2", "节日活动", "节日期间登录可领节日礼包。"}};

    private static class Account {
        String uid, username, password, phone, token, idName = "", idNo = "";
    }

    private final String gameKey;
    private final Map<String, Account> accounts = new LinkedHashMap<>(); // uid -> account
    private final Map<String, Set<String>> taken = new HashMap<>(); // uid -> received gift ids
    private final Map<String, List<JSONObject>> orders = new HashMap<>(); // uid -> orders
    private final List<Socket> sockets = new CopyOnWriteArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUid = 10001;
    private HttpServer http;
    private ServerSocket socket;
    private ExecutorService pool;

    public PlatformServer(String gameKey) {
        this.gameKey = gameKey;
    }

    public PlatformServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0); // first, as it may fail
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "platform-server");
            t.setDaemon(true);
            return t;
        });
        pool.execute(this::acceptLoop);
        http.setExecutor(pool);
        routes();
        try {
            pool.submit(http::start).get(); // from a daemon thread, so the JDK's dispatcher is a daemon too
        } catch (InterruptedException | ExecutionException e) {
            throw new IOException(e);
        }
        return this;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        if (http != null) http.stop(0);
        sockets.forEach(PlatformServer::closeQuietly);
        closeQuietly(socket);
        if (pool != null) pool.shutdownNow();
    }

    private void routes() {
        on(GlobalConstance.REGISTER, f -> {
            String name = v(f, "username"), pwd = v(f, "password");
            if (name.isEmpty() || pwd.isEmpty()) return fail("用户名和密码不能为空");
            return byName(name) != null ? fail("用户名已存在") : login(newAccount(name, pwd, ""));
        });
        on(GlobalConstance.LOGIN, f -> {
            Account a = byName(v(f, "username"));
            return a == null || !a.password.equals(v(f, "password")) ? fail("账号或密码错误") : login(a);
        });
        onAuth(GlobalConstance.AUTO_LOGIN, (a, f) -> login(a));
        on(GlobalConstance.PHONE_LOGIN_CODE, f -> {
            String phone = v(f, "phone");
            boolean unknown = "find".equals(f.get("type")) && !phone.isEmpty() && byPhone(phone) == null;
            return unknown ? fail("该手机号未注册") : sendCode(phone);
        });
        onAuth(GlobalConstance.BIND_PHONE_CODE, (a, f) -> sendCode(v(f, "phone")));
        on(GlobalConstance.PHONE_LOGIN, f -> {
            String phone = v(f, "username");
            if (!useCode(phone, v(f, "verity"))) return fail("验证码错误");
            Account a = byPhone(phone);
            return login(a != null ? a : newAccount(phone, v(f, "password"), phone));
        });
        on(GlobalConstance.FIND_PASSWORD, f -> {
            if (!useCode(v(f, "phone"), v(f, "verity"))) return fail("验证码错误");
            Account a = byPhone(v(f, "phone"));
            if (a == null) return fail("该手机号未注册");
            a.password = v(f, "password");
            return ok("密码已重置", null);
        });
        onAuth(GlobalConstance.BIND_PHONE, (a, f) -> {
            if (!useCode(v(f, "phone"), v(f, "code"))) return fail("验证码错误");
            a.phone = v(f, "phone");
            return ok("绑定成功", null);
        });
        onAuth(GlobalConstance.CHANGE_PWD, (a, f) -> {
            if (!a.password.equals(v(f, "old_pwd"))) return fail("原密码错误");
            a.password = v(f, "new_pwd");
            return ok("修改成功", null);
        });
        onAuth(GlobalConstance.BIND_ID, (a, f) -> {
            if (v(f, "name").isEmpty() || v(f, "id_no").length() != 18) return fail("姓名或身份证号无效");
            a.idName = v(f, "name");
            a.idNo = v(f, "id_no");
            return ok("实名认证成功", null);
        });
        onAuth(GlobalConstance.GET_GIFT_LIST, (a, f) -> ok("ok", giftList(id -> true)));
        onAuth(GlobalConstance.RECEIVE_GIFT, (a, f) -> {
            String id = v(f, "type_id");
            if (giftList(id::equals).isEmpty()) return fail("礼包不存在");
            if (!taken.computeIfAbsent(a.uid, k -> new LinkedHashSet<>()).add(id)) return fail("已领取过");
            return ok("领取成功", null);
        });
        onAuth(GlobalConstance.GET_RECEIVED_GIFT_LIST, (a, f) ->
                ok("ok", giftList(taken.getOrDefault(a.uid, Set.of())::contains)));
        on(GlobalConstance.PAY, f -> {
            orders.computeIfAbsent(v(f, "uid"), k -> new ArrayList<>()).add(obj("cp_order_num",
                    v(f, "cp_order_num"), "total_fee", v(f, "total_fee"), "state", "unpaid"));
            return fail("支付未完成：计费服务不可用");
        });
        onAuth(GlobalConstance.RECHARGE_LIST, (a, f) ->
                ok("ok", new JSONArray(new ArrayList<>(orders.getOrDefault(a.uid, List.of())))));
        onAuth(GlobalConstance.ARTICLE_LIST, (a, f) -> ok("ok", Arrays.stream(ARTICLES)
                .filter(x -> x[0].equals(v(f, "type"))).map(x -> obj("title", x[1], "content", x[2]))
                .collect(Collectors.toCollection(JSONArray::new))));
        on(GlobalConstance.SERVICE_DATA, f -> ok("ok", obj("contact", "客服QQ: 800000" + v(f, "game_id"))));
        onAuth(GlobalConstance.VIP_SERVICE_DATA, (a, f) -> ok("ok", obj("contact", "VIP客服QQ: 900000")));
        on(GlobalConstance.ENTER_DATA, f -> ok("ok", null));
        on(GlobalConstance.DATA_ACTIVE, f -> ok("ok", null));
        on(GlobalConstance.REGISTER_PASSWORD, f -> {
            String name = "";
            while (name.isEmpty() || byName(name) != null) name = String.format("zl%06d", random.nextInt(1_000_000));
            return ok("ok", obj("username", name, "password", hex().substring(0, 8)));
        });
        onAuth(GlobalConstance.LOGOUT, (a, f) -> {
            a.token = null;
            return ok("已退出", null);
        });
    }

    private void on(String path, Function<Map<String, String>, JSONObject> handler) {
        http.createContext("/" + path, ex -> serve(ex, path, handler));
    }

    /** A handler for calls that need uid + a current token. */
    private void onAuth(String path, BiFunction<Account, Map<String, String>, JSONObject> handler) {
        on(path, f -> {
            Account a = accounts.get(v(f, "uid"));
            boolean valid = a != null && a.token != null && a.token.equals(f.get("token"));
            return valid ? handler.apply(a, f) : fail("登录已失效");
        });
    }

    private void serve(HttpExchange ex, String path, Function<Map<String, String>, JSONObject> handler)
            throws IOException {
        try (ex) {
            Map<String, String> form = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject answer;
            synchronized (this) {
                received.computeIfAbsent(path, k -> new CopyOnWriteArrayList<>()).add(Collections.unmodifiableMap(form));
                answer = signOk(form) ? handler.apply(form) : fail("sign error");
            }
            byte[] body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
        }
    }

    private static Map<String, String> parse(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    /** md5(gameKey + the other fields sorted by name as k=v&k=v); forms without a sign pass. */
    private boolean signOk(Map<String, String> form) {
        if (!form.containsKey("sign")) return true;
        String joined = new TreeMap<>(form).entrySet().stream().filter(e -> !"sign".equals(e.getKey()))
                .map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
        return md5(gameKey + joined).equals(form.get("sign"));
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Account newAccount(String username, String password, String phone) {
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        a.username = username;
        a.password = password;
        a.phone = phone;
        accounts.put(a.uid, a);
        return a;
    }

    private Account byName(String username) {
        return accounts.values().stream().filter(a -> a.username.equals(username)).findFirst().orElse(null);
    }

    /** The account whose bound phone, or else whose username, is this phone. */
    private Account byPhone(String phone) {
        if (phone.isEmpty()) return null;
        Account bound = accounts.values().stream().filter(a -> phone.equals(a.phone)).findFirst().orElse(null);
        return bound != null ? bound : byName(phone);
    }

    private JSONObject login(Account a) {
        a.token = hex();
        return ok("登录成功", obj("uid", a.uid, "token", a.token, "username", a.username,
                "code", hex(), "socket_ip", "127.0.0.1:" + socket.getLocalPort()));
    }

    private JSONObject sendCode(String phone) {
        if (phone.isEmpty()) return fail("手机号不能为空");
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(phone, code);
        System.out.println("[SMS] " + phone + " 验证码 " + code);
        return ok("验证码已发送", null);
    }

    /** True when the code is the one last sent to this phone; the code is then used up. */
    private boolean useCode(String phone, String code) {
        return !code.isEmpty() && smsCodes.remove(phone, code);
    }

    private static JSONArray giftList(Predicate<String> keep) {
        return Arrays.stream(GIFTS).filter(g -> keep.test(g[0]))
                .map(g -> obj("id", g[0], "name", g[1])).collect(Collectors.toCollection(JSONArray::new));
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket s = socket.accept();
                sockets.add(s);
                int n = socketConnections.incrementAndGet();
                System.out.println("[socket] connection from " + s.getRemoteSocketAddress());
                s.getOutputStream().write(("welcome " + n + "\n").getBytes(StandardCharsets.UTF_8));
                s.getOutputStream().flush();
            } catch (IOException ignored) {
                // closed by stop(), or the client went away
            }
        }
    }

    private static String v(Map<String, String> form, String key) {
        return form.getOrDefault(key, "");
    }

    private static String hex() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static JSONObject obj(String... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.put(kv[i], kv[i + 1]);
        return o;
    }

    private static JSONObject ok(String msg, Object data) {
        JSONObject o = obj("state", "1", "msg", msg);
        if (data != null) o.put("data", data);
        return o;
    }

    private static JSONObject fail(String msg) {
        return obj("state", "0", "msg", msg);
    }

    private static void closeQuietly(Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException ignored) {
            // already closed
        }
    }
}
