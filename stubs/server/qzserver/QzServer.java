// Stand-in for the app's backend (written for this project): a small working replacement server for the QZAPI paths.
package qzserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static qzserver.Forms.obj;

/**
 * Answers every path by path (whatever the Host header, so it also works as the target of
 * http.proxyHost), keeps its state in memory and starts from /qzserver/seed.json.
 * Routes live in a map from path to {@link Handler}; a path ending in "/" is a prefix route.
 */
public final class QzServer {
    /** One route. Handlers run one at a time (synchronized on the state). */
    public interface Handler {
        Reply handle(Req req) throws Exception;
    }

    interface UserHandler {
        Reply handle(Req req, State.User me) throws Exception;
    }

    /** A parsed request: query and body params together, plus uploaded file parts. */
    public static final class Req {
        public final String method;
        public final String path;
        public final String host;
        final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
        final List<Forms.Part> files = new ArrayList<Forms.Part>();
        final String session;
        String setCookie;

        Req(String method, String path, String host, String session) {
            this.method = method;
            this.path = path;
            this.host = host;
            this.session = session;
        }

        /** Last value of a param, trimmed; "" when absent. */
        public String param(String name) {
            List<String> l = params.get(name);
            return l == null || l.isEmpty() ? "" : l.get(l.size() - 1).trim();
        }

        public List<String> params(String name) {
            List<String> l = params.get(name);
            return l == null ? new ArrayList<String>() : l;
        }

        public boolean has(String name) {
            return params.containsKey(name);
        }

        public int intParam(String name, int def) {
            try {
                return Integer.parseInt(param(name));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        List<Forms.Part> files(String... names) {
            List<Forms.Part> out = new ArrayList<Forms.Part>();
            for (Forms.Part p : files) {
                for (String n : names) {
                    if (p.name.equals(n)) {
                        out.add(p);
                    }
                }
            }
            return out;
        }
    }

    /** What goes back: status, content type, body. */
    public static final class Reply {
        public final int status;
        public final String type;
        public final byte[] body;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply text(String s) {
            return new Reply(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply html(String s) {
            return new Reply(200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply json(Object o) {
            return new Reply(200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String COOKIE = "QZSESSION";
    static final int PAGE = 10;
    static final String[] STATDES = {"", "审核中", "审核未通过", "已发布"};

    private final State st = new State();
    private final Map<String, Handler> routes = new ConcurrentHashMap<String, Handler>();
    private final Map<String, Handler> prefixRoutes = new ConcurrentHashMap<String, Handler>();
    private HttpServer http;
    private ExecutorService pool;

    private QzServer() {
        installNewsRoutes();
        Daily.install(this);
    }

    // ------------------------------------------------------------------ lifecycle

    /** Starts on 127.0.0.1:port (0 = a free port) with daemon threads. */
    public static QzServer start(int port) {
        final QzServer s = new QzServer();
        try {
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "qzserver");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::serve);
        // The JDK's dispatcher thread takes its daemon flag from the thread that starts it.
        Thread starter = new Thread(s.http::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last code "sent by SMS" to a mobile (yzm.php), or the new password from /qz/up.php. */
    public String lastCode(String mobile) {
        synchronized (st) {
            return st.codes.get(mobile);
        }
    }

    /** The push token last posted by the user with this account (androidtoken.php). */
    public String pushToken(String account) {
        synchronized (st) {
            State.User u = st.userByAccount(account);
            return u == null ? null : u.pushToken;
        }
    }

    /** Adds or replaces a route; a path ending in "/" matches every path below it. */
    public void route(String path, Handler h) {
        (path.endsWith("/") ? prefixRoutes : routes).put(path, h);
    }

    /** When off, published articles stay in review (stat 1). */
    public void setAutoReview(boolean on) {
        synchronized (st) {
            st.autoReview = on;
        }
    }

    State state() {
        return st;
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        QzServer s = start(port);
        System.out.println(s.baseUrl());
        new CountDownLatch(1).await();
    }

    // ------------------------------------------------------------------ dispatch

    private void serve(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (path == null || path.isEmpty()) {
                path = "/";
            }
            String session = null;
            for (String h : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<String>())) {
                for (String c : h.split(";")) {
                    String t = c.trim();
                    if (t.startsWith(COOKIE + "=")) {
                        session = t.substring(COOKIE.length() + 1);
                    }
                }
            }
            Req r = new Req(ex.getRequestMethod(), path, ex.getRequestHeaders().getFirst("Host"), session);
            Forms.parseUrlEncoded(ex.getRequestURI().getRawQuery(), r.params);
            Forms.parseBody(ex.getRequestHeaders().getFirst("Content-Type"),
                    Forms.readAll(ex.getRequestBody()), r.params, r.files);
            Handler h = routes.get(path);
            if (h == null) {
                String best = null;
                for (String p : prefixRoutes.keySet()) {
                    if (path.startsWith(p) && (best == null || p.length() > best.length())) {
                        best = p;
                    }
                }
                h = best != null ? prefixRoutes.get(best) : null;
            }
            Reply rep;
            synchronized (st) {
                rep = h != null ? h.handle(r) : fallback(r);
            }
            if (r.setCookie != null) {
                ex.getResponseHeaders().add("Set-Cookie", r.setCookie);
            }
            send(ex, rep);
        } catch (Exception e) {
            try {
                send(ex, new Reply(500, "application/json; charset=utf-8",
                        GSON.toJson(obj("stat", "error", "msg", String.valueOf(e))).getBytes(StandardCharsets.UTF_8)));
            } catch (IOException ignored) {
                // client gone
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, Reply rep) throws IOException {
        ex.getResponseHeaders().set("Content-Type", rep.type);
        ex.sendResponseHeaders(rep.status, rep.body.length == 0 ? -1 : rep.body.length);
        if (rep.body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(rep.body);
            out.close();
        }
    }

    /** Unknown path: a stored file whose name is the last segment (any image host prefix), else 404. */
    private Reply fallback(Req r) {
        String last = r.path.substring(r.path.lastIndexOf('/') + 1);
        State.StoredFile f = st.files.get(last);
        if (f != null && r.method.equals("GET")) return new Reply(200, f.type, f.data);
        return new Reply(404, "application/json; charset=utf-8",
                GSON.toJson(obj("stat", "error", "msg", "no such path: " + r.path)).getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ helpers

    State.User user(Req r) {
        Integer uid = r.session == null ? null : st.sessions.get(r.session);
        return uid == null ? null : st.users.get(uid);
    }

    /** Wraps a handler that needs a logged-in user; without one replies {"stat":"error","msg":"请先登录", extra...}. */
    Handler auth(final UserHandler h, final Object... extra) {
        return r -> {
            State.User me = user(r);
            if (me == null) {
                Map<String, Object> m = obj("stat", "error", "msg", "请先登录");
                m.putAll(obj(extra));
                return Reply.json(m);
            }
            return h.handle(r, me);
        };
    }

    static Reply ok(String msg) {
        return Reply.json(obj("stat", "ok", "msg", msg));
    }

    static Reply err(String msg) {
        return Reply.json(obj("stat", "error", "msg", msg));
    }

    static <T> List<T> page(List<T> all, int begin, int size) {
        int from = Math.max(0, Math.min(begin, all.size()));
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private Reply loginReply(Req r, State.User u, String msg, String token) {
        String sid = st.randomHex(16);
        st.sessions.put(sid, u.uid);
        r.setCookie = COOKIE + "=" + sid + "; Path=/";
        if (token == null) {
            token = st.randomHex(16);
            st.tokens.put(token, u.uid);
        }
        return Reply.json(obj("stat", "ok", "msg", msg, "userinfor", obj("uid", u.uid, "nickname", u.nickname,
                "face", u.face, "sex", u.sex, "role", u.role, "location", u.location, "token", token)));
    }

    private static List<Map<String, Object>> resources(List<State.Res> list, boolean withType) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (State.Res x : list) {
            Map<String, Object> m = obj("org", x.org, "thum", x.thum);
            if (withType) {
                m.put("type", x.type);
            }
            out.add(m);
        }
        return out;
    }

    private static Map<String, Object> setBean(State.Article a) {
        return obj("id", a.id, "uri", a.uri, "type", a.type, "layout", a.layout, "note", a.note,
                "title", a.title, "resource", resources(a.resource, true));
    }

    private static List<Map<String, Object>> setBeans(List<State.Article> list) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (State.Article a : list) {
            out.add(setBean(a));
        }
        return out;
    }

    /** Online articles, newest first, of a channel ("推荐" = all), less those the user hid. */
    private List<State.Article> feed(String channel, State.User me) {
        List<State.Article> out = new ArrayList<State.Article>();
        for (State.Article a : st.articles.values()) {
            if (a.stat == 3 && (channel.equals("推荐") || a.channels.contains(channel))
                    && (me == null || !me.hidden.contains(a.id))) {
                out.add(a);
            }
        }
        Collections.sort(out, (x, y) -> x.time != y.time ? Long.compare(y.time, x.time) : y.id - x.id);
        return out;
    }

    private State.Article online(Req r) {
        State.Article a = st.articles.get(r.intParam("rid", -1));
        return a != null && a.stat == 3 ? a : null;
    }

    private String nick(int uid) {
        State.User u = st.users.get(uid);
        return u == null ? "" : u.nickname;
    }

    private String face(int uid) {
        State.User u = st.users.get(uid);
        return u == null ? "" : u.face;
    }

    private void decide(State.Article a, String problem) {
        if (problem == null) {
            boolean wasOnline = a.stat == 3;
            a.stat = 3;
            a.feedback = "";
            State.User author = st.users.get(a.author);
            if (!wasOnline && author != null) {
                st.award(author, "article");
            }
        } else {
            a.stat = 2;
            a.feedback = problem;
        }
    }

    // ------------------------------------------------------------------ /news/* and /qz/*

    private void installNewsRoutes() {
        route("/news/login.php", r -> {
            if (r.param("account").isEmpty() || r.param("pass").isEmpty()) return err("请输入账号和密码");
            State.User u = st.userByAccount(r.param("account"));
            if (u == null) return err("账号不存在");
            return u.pass.equals(r.param("pass")) ? loginReply(r, u, "登录成功", null) : err("密码错误");
        });
        route("/news/loginwx.php", r -> {
            State.User u = st.userByAccount(r.param("account"));
            if (u == null || r.param("account").isEmpty()) return err("账号不存在，请先注册");
            return u.pass.equals(r.param("pass")) ? loginReply(r, u, "登录成功", null) : err("授权信息不符");
        });
        route("/news/registerwx.php", r -> register(r, false));
        route("/news/register.php", r -> register(r, true));
        route("/news/autologin.php", r -> {
            Integer uid = st.tokens.get(r.param("token"));
            State.User u = uid == null ? null : st.users.get(uid);
            return u == null ? err("登录已失效，请重新登录") : loginReply(r, u, "登录成功", r.param("token"));
        });
        route("/news/modifyuser.php", auth(this::modifyUser));
        route("/news/getset.php", r -> {
            State.User me = user(r);
            return Reply.json(obj("stat", "ok", "msg", "", "channel", st.seed.channels, "search", st.seed.hotSearch,
                    "invite", me == null ? 0 : me.invite));
        });
        route("/news/sendmsg.php", auth((r, me) -> {
            List<Forms.Part> parts = r.files("file[]", "file");
            if (r.param("txt").isEmpty() && parts.isEmpty()) return err("请填写内容");
            State.Message m = new State.Message();
            m.from = me.uid;
            m.to = st.seed.editorUid;
            m.txt = r.param("txt");
            m.resource = st.storeAll(parts);
            m.time = System.currentTimeMillis(); // the client's "timestamp" is not trusted for ordering
            st.messages.add(m);
            return ok("发送成功");
        }));
        route("/news/messagepage.php", auth((r, me) -> {
            List<State.Message> mine = new ArrayList<State.Message>();
            for (State.Message m : st.messages) {
                if (m.to == me.uid || m.from == me.uid) {
                    mine.add(m);
                }
            }
            Collections.sort(mine, (x, y) -> Long.compare(y.time, x.time));
            List<Map<String, Object>> set = new ArrayList<Map<String, Object>>();
            for (State.Message m : page(mine, r.intParam("begin", 0), PAGE)) {
                set.add(obj("txt", m.txt, "fromface", face(m.from), "fromnick", nick(m.from),
                        "time", State.time(m.time), "resource", resources(m.resource, true)));
            }
            return Reply.json(obj("stat", "ok", "msg", "", "set", set));
        }));
        route("/news/myarticle.php", auth((r, me) -> {
            List<State.Article> mine = new ArrayList<State.Article>();
            for (State.Article a : st.articles.values()) {
                if (a.author == me.uid) {
                    mine.add(0, a);
                }
            }
            List<Map<String, Object>> set = new ArrayList<Map<String, Object>>();
            for (State.Article a : page(mine, r.intParam("begin", 0), PAGE)) {
                set.add(obj("id", String.valueOf(a.id), "title", a.title, "stat", a.stat, "statdes",
                        STATDES[a.stat], "org", a.org, "feedback", a.feedback, "uri", a.uri));
            }
            return Reply.json(obj("stat", "ok", "msg", "", "set", set));
        }));
        route("/news/myarticledel.php", auth((r, me) -> {
            State.Article a = st.articles.get(r.intParam("id", -1));
            if (a == null || a.author != me.uid) return err("文章不存在");
            st.articles.remove(a.id);
            return ok("删除成功");
        }));
        route("/news/upimg.php", auth((r, me) -> {
            List<Forms.Part> parts = r.files("file");
            if (parts.isEmpty()) {
                parts = r.files;
            }
            if (parts.isEmpty()) return Reply.json(obj("stat", "error", "msg", "没有收到图片", "pic", ""));
            return Reply.json(obj("stat", "ok", "msg", "上传成功", "pic", st.store(parts.get(0))));
        }, "pic", ""));
        route("/news/article.php", auth(this::publish));
        route("/news/collectpage.php", auth((r, me) -> {
            List<State.Article> list = new ArrayList<State.Article>();
            for (int i = me.collects.size() - 1; i >= 0; i--) {
                State.Article a = st.articles.get(me.collects.get(i));
                if (a != null && a.stat == 3) {
                    list.add(a);
                }
            }
            return Reply.json(obj("stat", "ok", "msg", "", "set", setBeans(page(list, r.intParam("begin", 0), PAGE))));
        }));
        route("/news/profitpage.php", r -> {
            List<Map<String, Object>> set = new ArrayList<Map<String, Object>>();
            for (State.Welfare w : page(new ArrayList<State.Welfare>(st.welfare.values()), r.intParam("begin", 0), PAGE)) {
                set.add(obj("id", w.id, "title", w.title, "count", w.count, "cover", w.cover,
                        "sold", w.count <= 0 ? 1 : 0, "uri", "profit://" + w.id));
            }
            return Reply.json(obj("stat", "ok", "msg", "", "set", set));
        });
        route("/news/getprofitinfor.php", this::profitInfo);
        route("/news/yzm.php", r -> {
            String mobile = r.param("mobile");
            if (!mobile.matches("1\\d{10}")) return err("请输入正确的手机号");
            st.codes.put(mobile, st.randomDigits(6));
            return ok("验证码已发送，请注意查收");
        });
        route("/news/applyprofit.php", auth(this::applyProfit));
        route("/news/createprofitcomment.php", auth((r, me) -> {
            State.Welfare w = st.welfare.get(r.intParam("rid", -1));
            if (w == null) return err("福利不存在");
            State.ProfitComment c = new State.ProfitComment();
            c.uid = me.uid;
            c.txt = r.param("txt");
            c.resource = st.storeAll(r.files("file[]", "file"));
            for (String ref : r.params("file[]")) { // names of earlier uploads sent as text
                if (st.files.containsKey(ref)) {
                    c.resource.add(new State.Res(State.kind(ref), ref, ref));
                }
            }
            if (c.txt.isEmpty() && c.resource.isEmpty()) return err("请填写内容");
            c.time = System.currentTimeMillis();
            w.comments.add(c);
            return ok("评论成功");
        }));
        route("/news/signpage.php", auth((r, me) -> {
            List<Map<String, Object>> rule = new ArrayList<Map<String, Object>>();
            for (State.SignRule s : st.seed.signRules) {
                rule.add(obj("count", s.count, "point", s.point));
            }
            // this month's sign-ins only: the app marks each date's day number in this month's grid
            String month = State.day(System.currentTimeMillis()).substring(0, 8);
            List<String> set = new ArrayList<String>();
            for (String d : me.signed) {
                if (d.startsWith(month)) {
                    set.add(d);
                }
            }
            return Reply.json(obj("stat", "ok", "msg", "", "rule", rule, "set", set, "point", me.point));
        }));
        route("/news/sign.php", auth((r, me) -> sign(me)));
        route("/news/channelpage.php", this::channelPage);
        route("/news/getinfor.php", this::articleInfo);
        route("/news/collect.php", auth((r, me) -> {
            State.Article a = online(r);
            if (a == null) return err("文章不存在");
            if (me.collects.contains(a.id)) return err("已经收藏过了");
            me.collects.add(a.id);
            return ok("收藏成功");
        }));
        route("/news/uncollect.php", auth((r, me) -> {
            if (!me.collects.remove(Integer.valueOf(r.intParam("rid", -1)))) return err("尚未收藏");
            return ok("已取消收藏");
        }));
        route("/news/like.php", auth((r, me) -> {
            State.Article a = online(r);
            if (a == null) return err("文章不存在");
            if (a.likes.contains(me.uid)) return err("已经点过赞了");
            a.likes.add(me.uid);
            st.award(me, "like");
            return ok("点赞成功");
        }));
        route("/news/uninterest.php", auth((r, me) -> {
            State.Article a = st.articles.get(r.intParam("rid", -1));
            if (a == null) return err("文章不存在");
            me.hidden.add(a.id);
            return ok("将减少此类内容推荐");
        }));
        route("/news/createcomment.php", auth((r, me) -> {
            State.Article a = online(r);
            if (a == null) return err("文章不存在");
            List<Forms.Part> parts = r.files("file[]", "file");
            if (r.param("txt").isEmpty() && parts.isEmpty()) return err("请填写内容");
            State.Comment c = new State.Comment();
            c.id = st.nextComment++;
            c.uid = me.uid;
            c.txt = r.param("txt");
            c.resource = st.storeAll(parts);
            c.time = System.currentTimeMillis();
            a.comments.add(c);
            st.award(me, "comment");
            return ok("评论成功");
        }));
        route("/news/upcomment.php", auth((r, me) -> {
            int cid = r.intParam("cid", -1);
            int aid = r.intParam("aid", -1);
            for (State.Article a : st.articles.values()) {
                for (State.Comment c : a.comments) {
                    if (c.id == cid && (aid == -1 || aid == a.id)) {
                        if (c.ups.contains(me.uid)) return err("已经赞过了");
                        c.ups.add(me.uid);
                        return Reply.json(obj("stat", "ok", "msg", "点赞成功",
                                "ap", String.valueOf(c.ups.size()), "cid", String.valueOf(c.id)));
                    }
                }
            }
            return err("评论不存在");
        }));
        route("/news/search.php", r -> {
            String kw = r.param("keywords");
            if (kw.isEmpty()) return Reply.json(obj("stat", "error", "msg", "请输入搜索内容", "set", new ArrayList<Object>()));
            List<State.Article> hits = new ArrayList<State.Article>();
            for (State.Article a : feed("推荐", null)) {
                String hay = (a.title + " " + a.note).toLowerCase(Locale.ROOT);
                boolean all = true;
                for (String w : kw.toLowerCase(Locale.ROOT).split("\\s+")) {
                    all &= hay.contains(w);
                }
                if (all) {
                    hits.add(a);
                }
            }
            return Reply.json(obj("stat", "ok", "msg", hits.isEmpty() ? "没有找到相关内容" : "", "set", setBeans(hits)));
        });
        route("/news/androidtoken.php", auth((r, me) -> {
            if (r.param("token").isEmpty()) return err("token为空");
            me.pushToken = r.param("token");
            return ok("ok");
        }));
        route("/news/pointpage.php", auth((r, me) -> {
            return Reply.json(obj("stat", "ok", "msg", "", "point", me.point, "rule",
                    obj("general", rules(st.seed.pointRules.general), "high", rules(st.seed.pointRules.high))));
        }));
        route("/qz/up.php", r -> {
            if (!r.param("t").equals("1")) return Reply.text("2");
            State.User u = st.userByAccount(r.param("e"));
            if (u == null) return Reply.text("1");
            u.pass = st.randomDigits(6); // the new password goes out "by SMS"
            st.codes.put(u.account, u.pass);
            return Reply.text("0");
        });
        route("/files/", this::fallback);
        route("/page/", this::articlePage);
        route("/profit/", this::profitPage);
    }

    private static List<Map<String, Object>> rules(List<State.Rule> list) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (State.Rule x : list) {
            out.add(obj("point", x.point, "text", x.text));
        }
        return out;
    }

    private Reply register(Req r, boolean phone) {
        String account = r.param("account");
        String pass = r.param("pass");
        String nick = r.param("nick");
        if (account.isEmpty() || pass.isEmpty() || nick.isEmpty()) return err("请填写完整信息");
        if (phone && !account.matches("1\\d{10}")) return err("请输入正确的手机号");
        if (phone && pass.length() < 6) return err("密码至少6位");
        if (st.userByAccount(account) != null) return err(phone ? "该手机号已注册" : "账号已存在");
        State.User u = new State.User();
        u.uid = st.nextUid++;
        u.account = account;
        u.pass = pass;
        u.nickname = nick;
        if (r.param("sex").equals("1") || r.param("sex").equals("2")) {
            u.sex = r.param("sex");
        }
        List<Forms.Part> avatar = r.files("file[]", "file");
        if (!avatar.isEmpty()) {
            u.face = st.store(avatar.get(0));
        }
        st.users.put(u.uid, u);
        return loginReply(r, u, "注册成功", null);
    }

    private Reply modifyUser(Req r, State.User me) {
        List<Forms.Part> file = r.files("file", "file[]");
        if (!r.has("oldp") && !r.has("newp") && !r.has("nick") && !r.has("sex") && file.isEmpty()) {
            return err("没有要修改的内容");
        }
        if (r.has("oldp") || r.has("newp")) {
            if (!me.pass.equals(r.param("oldp"))) return err("原密码错误");
            if (r.param("newp").length() < 6) return err("新密码至少6位");
        }
        if (r.has("nick") && r.param("nick").isEmpty()) return err("昵称不能为空");
        if (r.has("sex") && !r.param("sex").matches("[12]")) return err("性别错误");
        if (r.has("newp")) {
            me.pass = r.param("newp");
        }
        if (r.has("nick")) {
            me.nickname = r.param("nick");
        }
        if (r.has("sex")) {
            me.sex = r.param("sex");
        }
        if (!file.isEmpty()) {
            me.face = st.store(file.get(0));
        }
        return Reply.json(obj("stat", "ok", "msg", "修改成功", "face", me.face, "nickname", me.nickname));
    }

    private Reply publish(Req r, State.User me) {
        String txt = r.param("txt");
        if (txt.isEmpty()) return err("请填写完整内容");
        State.Article a;
        if (!r.param("id").isEmpty()) {
            a = st.articles.get(r.intParam("id", -1));
            if (a == null || a.author != me.uid) return err("文章不存在");
        } else {
            a = new State.Article();
            a.id = st.nextArticle++;
            a.author = me.uid;
            a.uri = "page://" + a.id;
            a.channels.add("推荐");
        }
        State.applyBody(a, txt);
        if (a.title.isEmpty()) return err("请填写标题");
        a.time = System.currentTimeMillis();
        st.articles.put(a.id, a);
        String msg;
        if (st.autoReview) {
            String problem = st.reviewProblem(a);
            decide(a, problem);
            msg = problem == null ? "发布成功" : "审核未通过:" + problem;
        } else {
            a.stat = 1;
            a.feedback = "";
            msg = "提交成功，请等待审核";
        }
        return Reply.json(obj("stat", "ok", "msg", msg, "url", baseUrl() + "/page/" + a.id + ".html",
                "id", String.valueOf(a.id)));
    }

    private Reply profitInfo(Req r) {
        State.Welfare w = st.welfare.get(r.intParam("id", -1));
        if (w == null) return err("福利不存在");
        State.User me = user(r);
        boolean claimed = false;
        State.Claim last = null;
        for (State.Welfare x : st.welfare.values()) {
            for (State.Claim c : x.claims) {
                if (me != null && c.uid == me.uid) {
                    claimed |= c.pid == w.id;
                    if (last == null || c.time >= last.time) {
                        last = c;
                    }
                }
            }
        }
        List<Map<String, Object>> comment = new ArrayList<Map<String, Object>>();
        for (State.ProfitComment c : page(w.comments, r.intParam("begin", 0), 20)) {
            comment.add(obj("content", c.txt, "nick", nick(c.uid), "face", face(c.uid)));
        }
        Map<String, Object> m = obj("stat", "ok", "msg", "", "url", baseUrl() + "/profit/" + w.id + ".html",
                "enable", w.count > 0 && !claimed ? 1 : 0, "comment", comment);
        if (last != null) {
            m.put("address", obj("address", last.address, "area", last.area, "mobile", last.mobile, "name", last.name));
        }
        return Reply.json(m);
    }

    private Reply applyProfit(Req r, State.User me) {
        State.Welfare w = st.welfare.get(r.intParam("pid", -1));
        if (w == null) return err("福利不存在");
        String mobile = r.param("mobile");
        if (r.param("name").isEmpty() || mobile.isEmpty() || r.param("area").isEmpty() || r.param("address").isEmpty()) {
            return err("请填写完整信息");
        }
        for (State.Claim c : w.claims) {
            if (c.uid == me.uid) return err("您已经领取过了");
        }
        if (w.count <= 0) return err("已经被领完了");
        String code = st.codes.get(mobile);
        if (code == null || !code.equals(r.param("yzm"))) return err("验证码错误");
        State.Claim c = new State.Claim();
        c.uid = me.uid;
        c.pid = w.id;
        c.name = r.param("name");
        c.mobile = mobile;
        c.area = r.param("area");
        c.address = r.param("address");
        c.words = r.param("words");
        c.time = System.currentTimeMillis();
        w.claims.add(c);
        w.count--;
        st.codes.remove(mobile);
        return ok("领取成功");
    }

    private Reply sign(State.User me) {
        long now = System.currentTimeMillis();
        String today = State.day(now);
        if (me.signed.contains(today)) return err("今天已经签到过了");
        me.signed.add(today);
        int streak = 0;
        while (me.signed.contains(State.day(now - streak * 86400000L))) {
            streak++;
        }
        int got = st.award(me, "sign");
        for (State.SignRule s : st.seed.signRules) {
            if (s.count == streak) {
                me.point += s.point;
                got += s.point;
            }
        }
        return ok("签到成功，已连续签到" + streak + "天，获得" + got + "积分");
    }

    private Reply channelPage(Req r) {
        String channel = r.param("channel").isEmpty() ? "推荐" : r.param("channel");
        String beginText = r.param("begin");
        State.User me = user(r);
        Map<String, Object> m = obj("stat", "ok", "msg", "");
        if (beginText.isEmpty() || beginText.equals("0")) {
            List<Map<String, Object>> banners = new ArrayList<Map<String, Object>>();
            for (State.Banner b : st.seed.banners) {
                if (channel.equals(b.channel)) {
                    banners.add(obj("uri", b.uri, "resource", resources(b.resource, true)));
                }
            }
            m.put("channel", st.seed.channels);
            m.put("search", st.seed.hotSearch);
            m.put("invite", me == null ? 0 : me.invite);
            m.put("banner", banners);
        }
        m.put("set", setBeans(page(feed(channel, me), r.intParam("begin", 0), PAGE)));
        return Reply.json(m);
    }

    private Reply articleInfo(Req r) {
        State.Article a = st.articles.get(r.intParam("id", -1));
        State.User me = user(r);
        if (a == null || (a.stat != 3 && (me == null || me.uid != a.author))) return err("文章不存在或正在审核");
        String shareimg = "";
        for (State.Res x : a.resource) {
            if ("pic".equals(x.type) && shareimg.isEmpty()) {
                shareimg = x.org;
            }
        }
        List<Map<String, Object>> comment = new ArrayList<Map<String, Object>>();
        for (State.Comment c : page(a.comments, r.intParam("begin", 0), 20)) {
            comment.add(obj("id", c.id, "nick", nick(c.uid), "face", face(c.uid), "txt", c.txt,
                    "resource", resources(c.resource, true)));
        }
        return Reply.json(obj("stat", "ok", "msg", "", "url", baseUrl() + "/page/" + a.id + ".html",
                "like", me != null && a.likes.contains(me.uid) ? 1 : 0,
                "collect", me != null && me.collects.contains(a.id) ? 1 : 0,
                "title", a.title, "shareimg", shareimg, "comment", comment));
    }

    // ------------------------------------------------------------------ pages the web views load

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static int pageId(String path) {
        String last = path.substring(path.lastIndexOf('/') + 1).replace(".html", "");
        try {
            return Integer.parseInt(last);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String media(State.Res x) {
        String src = "/files/" + esc(x.org);
        if ("audio".equals(x.type)) return "<audio controls src=\"" + src + "\"></audio>";
        if ("video".equals(x.type)) {
            return "<video controls poster=\"/files/" + esc(x.thum) + "\" src=\"" + src + "\"></video>";
        }
        return "<img src=\"" + src + "\">";
    }

    private static String head(String title) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title><style>body{font-family:sans-serif;margin:12px}img,video{max-width:100%}"
                + ".c{border-top:1px solid #eee;padding:8px 0}.f{width:28px;height:28px;border-radius:14px}</style></head><body>";
    }

    private Reply articlePage(Req r) {
        State.Article a = st.articles.get(pageId(r.path));
        if (a == null) {
            return new Reply(404, "text/html; charset=utf-8", "<h1>404</h1>".getBytes(StandardCharsets.UTF_8));
        }
        StringBuilder b = new StringBuilder(head(a.title));
        b.append("<script>function showcomment(){location.reload();}")
                .append("function showzd(cid,ap){var e=document.getElementById('ap'+cid);if(e)e.textContent=ap;}")
                .append("function up(aid,cid){if(window.App)App.upComment(''+aid,''+cid);}</script>");
        for (String[] p : State.pieces(a.org)) {
            if (p[0].equals("title")) {
                b.append("<h1>").append(esc(p[1])).append("</h1><p class=\"m\">").append(esc(nick(a.author)))
                        .append(" · ").append(State.time(a.time)).append(" · 赞 ").append(a.likes.size()).append("</p>");
            } else if (p[0].equals("img")) {
                b.append("<p>").append(media(new State.Res("pic", p[1], p[1]))).append("</p>");
            } else {
                b.append("<p>").append(esc(p[1])).append("</p>");
            }
        }
        b.append("<h3>评论 (").append(a.comments.size()).append(")</h3>");
        for (State.Comment c : a.comments) {
            b.append("<div class=\"c\"><img class=\"f\" src=\"/files/").append(esc(face(c.uid))).append("\"> <b>")
                    .append(esc(nick(c.uid))).append("</b> <small>").append(State.time(c.time)).append("</small><p>")
                    .append(esc(c.txt)).append("</p>");
            for (State.Res x : c.resource) {
                b.append(media(x));
            }
            b.append("<p><a href=\"javascript:up(").append(a.id).append(',').append(c.id).append(")\">赞 <span id=\"ap")
                    .append(c.id).append("\">").append(c.ups.size()).append("</span></a></p></div>");
        }
        return Reply.html(b.append("</body></html>").toString());
    }

    private Reply profitPage(Req r) {
        State.Welfare w = st.welfare.get(pageId(r.path));
        if (w == null) {
            return new Reply(404, "text/html; charset=utf-8", "<h1>404</h1>".getBytes(StandardCharsets.UTF_8));
        }
        State.User me = user(r);
        boolean claimed = false;
        for (State.Claim c : w.claims) {
            claimed |= me != null && c.uid == me.uid;
        }
        StringBuilder b = new StringBuilder(head(w.title));
        b.append("<img src=\"/files/").append(esc(w.cover)).append("\"><h1>").append(esc(w.title)).append("</h1><p>")
                .append(esc(w.intro)).append("</p><p>剩余 ").append(w.count).append(" 份 · 已领取 ")
                .append(w.claims.size()).append(" 份").append(claimed ? " · 您已领取" : "").append("</p><h3>晒单</h3>");
        for (State.ProfitComment c : w.comments) {
            b.append("<div class=\"c\"><b>").append(esc(nick(c.uid))).append("</b><p>").append(esc(c.txt)).append("</p>");
            for (State.Res x : c.resource) {
                b.append(media(x));
            }
            b.append("</div>");
        }
        return Reply.html(b.append("</body></html>").toString());
    }
}
