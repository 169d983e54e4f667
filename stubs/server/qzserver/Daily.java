// Stand-in for the older app's backend (written for this project): the /daily/*.php paths (and /ti.php) of the older screens, on the accounts and sessions of the replacement server, seeded from /qzserver/daily.json.
package qzserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import qzserver.QzServer.Reply;

import static qzserver.Forms.obj;
import static qzserver.QzServer.err;
import static qzserver.QzServer.ok;
import static qzserver.QzServer.page;

/**
 * The older screens' server. Paths are matched whatever the host (the screens reach it through
 * http.proxyHost). The placeholders the screens leave in urls (TASKID, STEP, USER_ID, ...) read as
 * absent numbers. Sessions are the server's: the cookie {@code QZSESSION} set by a login.
 *
 * <h3>Reply formats (JSON; every reply has "stat": "ok" or "error" and "msg", a text to show)</h3>
 * <pre>
 * user   = {"uid":"1", "username":account, "nickname":"…", "phone":"…",
 *           "userhead":avatar file name under the site root or a full url ("" = none),
 *           "source":"app" (account login) | "third" (QQ/Weibo/WeChat login)}
 * task   = {"taskid":1 (int), "price":"50" (yuan), "subject", "street", "latitude", "longtitude"
 *           (degrees, or micro-degrees without a decimal point; "" = unknown), "saved":"True"|"False"
 *           (the signed-in user follows it), "para2":cover file ("" = none), "para3":"4" = show the
 *           pictures as thumbnails, else a list, "logo":logo file, "portrait", "pv":views (td.php
 *           counts them), "description", "pubname", "pubid"}   (all strings but taskid)
 * pic    = {"pid":int, "taskid":int, "image":file, "width":int, "height":int, "sold":1 = won the
 *           reward else 0, "cover":1 = the task's cover else 0, "uid", "username",
 *           "userhead":full url, "message", "time":"yyyy-MM-dd HH:mm"}
 * comment= {"cid","uid","username","userhead":full url,"time","image":file,"message","local":"0",
 *           "width","hegiht" (sic, pixels of the image),"stat":"1"}   (all strings)
 * Files ("para2", "logo", "image", "userhead") are served under any path that ends in their name.
 *
 * GET /daily/sys.php            {"version":"v1.0.0" (newest app), "versioncode":int,
 *                                "notify":1 = nearby-task notifications on, "maxtask":int (home list size)}
 * GET /daily/tl.php?f=1&t&b&s   tasks newest first (t&gt;0: that task only):
 *                                {"begin":next b, "count":total, "list":[task]}
 *     /daily/tl.php?f=4&b&s     the tasks the signed-in user follows, last followed first (signed in)
 * GET /daily/td.php?t&b&s       the pictures of task t, counts a view when b=0:
 *                                {"taskid", "begin":next b, "count":total, "list":[pic]}
 * GET /ti.php?t                 {"taskid", "saved":"True"|"False"} for the signed-in user (else "False")
 * GET /daily/ts.php?t           follows task t (signed in): {"taskid", "saved":"True"}
 * GET /daily/commenttd.php?t&b&s&sort   comments of task t, sort=1 oldest first, else newest first:
 *                                {"begin":next b (int), "dcount":"total", "list":[comment]}
 * Users (the login paths set the cookie; each answers {"user":user} when it succeeds, but uo, uf, ug, upw):
 *   ul.php?e=account&p=password      log in             ur.php?e&p&n=nickname&ph=phone  register and log in
 *   ut.php?oid&n&x=sex&h=avatar url without "http://" or "none"   QQ/Weibo/WeChat log in (an account per oid)
 *   ui.php  the signed-in user      uo.php  log out     uf.php?c=feedback&t=contact  store feedback
 *   ug.php?e  give the account a new password (QzServer.lastCode(account) tells it)
 *   uh.php  POST multipart, file part "head": new avatar    un.php?n  nickname    um.php?ph  phone
 *   upw.php?op=old&np=new  change the password
 * Paths that need a user answer {"stat":"error","msg":"请先登录"} without one.
 * </pre>
 */
final class Daily {
    static final class Pic {
        int pid, uid, minutesAgo, sold, cover;
        int width = 160, height = 120;
        String image, message = "";
        long time;
    }

    static final class Comment {
        int cid, uid, minutesAgo;
        int width = 160, hegiht = 120;
        String image, message = "";
        long time;
    }

    static final class Task {
        int taskid, pubid, minutesAgo, pv;
        String price = "", subject = "", street = "", latitude = "", longtitude = "", para2 = "", para3 = "",
                logo = "", portrait = "", description = "";
        List<Pic> pics = new ArrayList<Pic>();
        List<Comment> comments = new ArrayList<Comment>();
        long time;
    }

    static final class Sys {
        String version = "v1.0.0";
        int versioncode = 1, notify = 1, maxtask = 10;
    }

    /** The shape of daily.json. */
    static final class Seed {
        Sys sys = new Sys();
        List<Task> tasks = new ArrayList<Task>();
    }

    private final QzServer server;
    private final State st;
    private final Seed seed;
    private final Map<Integer, Task> tasks = new LinkedHashMap<Integer, Task>(); // newest first
    private final Map<Integer, Set<Integer>> follows = new HashMap<Integer, Set<Integer>>();
    private final Map<Integer, String> phones = new HashMap<Integer, String>();
    private final Map<Integer, String> sources = new HashMap<Integer, String>();
    private final List<Map<String, Object>> feedback = new ArrayList<Map<String, Object>>();

    private Daily(QzServer server) {
        this.server = server;
        this.st = server.state();
        InputStream in = Daily.class.getResourceAsStream("/qzserver/daily.json");
        if (in == null) {
            throw new IllegalStateException("resource /qzserver/daily.json not on the classpath");
        }
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(r, Seed.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        long now = System.currentTimeMillis();
        int pid = 1;
        int cid = 1;
        seed.tasks.sort((x, y) -> x.minutesAgo - y.minutesAgo);
        for (Task t : seed.tasks) {
            t.time = now - t.minutesAgo * 60000L;
            touch(t.para2);
            touch(t.logo);
            for (Pic p : t.pics) {
                p.pid = pid++;
                p.time = now - p.minutesAgo * 60000L;
                touch(p.image);
            }
            for (Comment c : t.comments) {
                c.cid = cid++;
                c.time = now - c.minutesAgo * 60000L;
                touch(c.image);
            }
            t.comments.sort((x, y) -> Long.compare(x.time, y.time));
            tasks.put(t.taskid, t);
        }
    }

    /** Adds the older paths to the server. */
    static void install(QzServer server) {
        new Daily(server).routes();
    }

    private void routes() {
        server.route("/daily/sys.php", r -> Reply.json(obj("stat", "ok", "msg", "", "version", seed.sys.version,
                "versioncode", seed.sys.versioncode, "notify", seed.sys.notify, "maxtask", seed.sys.maxtask)));
        server.route("/daily/tl.php", r -> {
            State.User me = server.user(r);
            List<Task> list = new ArrayList<Task>();
            if (r.intParam("f", 1) == 4) {
                if (me == null) return err("请先登录");
                for (Integer id : follows(me)) {
                    list.add(0, tasks.get(id));
                }
            } else if (r.intParam("t", 0) > 0) {
                if (tasks.containsKey(r.intParam("t", 0))) list.add(tasks.get(r.intParam("t", 0)));
            } else {
                list.addAll(tasks.values());
            }
            int b = r.intParam("b", 0);
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Task t : page(list, b, r.intParam("s", 32))) {
                out.add(taskJson(t, me));
            }
            return Reply.json(obj("stat", "ok", "msg", "", "begin", b + out.size(), "count", list.size(), "list", out));
        });
        server.route("/daily/td.php", r -> {
            Task t = tasks.get(r.intParam("t", 0));
            if (t == null) return err("任务不存在");
            int b = r.intParam("b", 0);
            if (b == 0) t.pv++;
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Pic p : page(t.pics, b, r.intParam("s", 20))) {
                out.add(obj("pid", p.pid, "taskid", t.taskid, "image", p.image, "width", p.width, "height", p.height,
                        "sold", p.sold, "cover", p.cover, "uid", String.valueOf(p.uid), "username", nick(p.uid),
                        "userhead", head(r, p.uid), "message", p.message, "time", State.time(p.time)));
            }
            return Reply.json(obj("stat", "ok", "msg", "", "taskid", t.taskid, "begin", b + out.size(),
                    "count", t.pics.size(), "list", out));
        });
        server.route("/ti.php", r -> {
            Task t = tasks.get(r.intParam("t", 0));
            if (t == null) return err("任务不存在");
            State.User me = server.user(r);
            return Reply.json(obj("stat", "ok", "msg", "", "taskid", t.taskid,
                    "saved", me != null && follows(me).contains(t.taskid) ? "True" : "False"));
        });
        server.route("/daily/ts.php", server.auth((r, me) -> {
            Task t = tasks.get(r.intParam("t", 0));
            if (t == null) return err("任务不存在");
            boolean added = follows(me).add(t.taskid);
            return Reply.json(obj("stat", "ok", "msg", added ? "收藏成功" : "已收藏", "taskid", t.taskid, "saved", "True"));
        }));
        server.route("/daily/commenttd.php", r -> {
            Task t = tasks.get(r.intParam("t", 0));
            List<Comment> all = new ArrayList<Comment>(t == null ? new ArrayList<Comment>() : t.comments);
            if (!r.param("sort").equals("1")) {
                java.util.Collections.reverse(all);
            }
            int b = r.intParam("b", 0);
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Comment c : page(all, b, r.intParam("s", 20))) {
                out.add(obj("cid", String.valueOf(c.cid), "uid", String.valueOf(c.uid), "username", nick(c.uid),
                        "userhead", head(r, c.uid), "time", State.time(c.time), "image", c.image,
                        "message", c.message, "local", "0", "width", String.valueOf(c.width),
                        "hegiht", String.valueOf(c.hegiht), "stat", "1"));
            }
            return Reply.json(obj("stat", t == null ? "error" : "ok", "msg", t == null ? "任务不存在" : "",
                    "begin", b + out.size(), "dcount", String.valueOf(all.size()), "list", out));
        });
        userRoutes();
    }

    private void userRoutes() {
        server.route("/daily/ul.php", r -> {
            if (r.param("e").isEmpty() || r.param("p").isEmpty()) return err("请输入账号和密码");
            State.User u = st.userByAccount(r.param("e"));
            if (u == null) return err("账号不存在");
            return u.pass.equals(r.param("p")) ? login(r, u, "登录成功") : err("密码错误");
        });
        server.route("/daily/ur.php", r -> {
            if (r.param("e").isEmpty() || r.param("p").isEmpty()) return err("请填写账号和密码");
            if (st.userByAccount(r.param("e")) != null) return err("账号已存在");
            State.User u = newUser(r.param("e"), r.param("p"), r.param("n").isEmpty() ? r.param("e") : r.param("n"));
            if (!r.param("ph").isEmpty()) phones.put(u.uid, r.param("ph"));
            return login(r, u, "注册成功");
        });
        server.route("/daily/ut.php", r -> {
            if (r.param("oid").isEmpty()) return err("授权信息不完整");
            String account = "third:" + r.param("oid");
            State.User u = st.userByAccount(account);
            if (u == null) {
                u = newUser(account, st.randomHex(8), r.param("n").isEmpty() ? "用户" + st.randomDigits(4) : r.param("n"));
                if (r.param("x").equals("1") || r.param("x").equals("2")) u.sex = r.param("x");
                String h = r.param("h");
                u.face = h.isEmpty() || h.equals("none") ? "" : "http://" + h;
                sources.put(u.uid, "third");
            }
            return login(r, u, "登录成功");
        });
        server.route("/daily/ui.php", server.auth((r, me) -> userReply(r, me, "")));
        server.route("/daily/uo.php", r -> {
            if (r.session != null) st.sessions.remove(r.session);
            return ok("已退出登录");
        });
        server.route("/daily/uf.php", r -> {
            if (r.param("c").isEmpty()) return err("请填写反馈内容");
            State.User me = server.user(r);
            feedback.add(obj("uid", me == null ? 0 : me.uid, "content", r.param("c"), "contact", r.param("t"),
                    "time", System.currentTimeMillis()));
            return ok("感谢您的反馈");
        });
        server.route("/daily/ug.php", r -> {
            State.User u = st.userByAccount(r.param("e"));
            if (u == null || r.param("e").isEmpty()) return err("账号不存在");
            u.pass = st.randomDigits(6);
            st.codes.put(u.account, u.pass);
            return ok("新密码已发送，请查收");
        });
        server.route("/daily/uh.php", server.auth((r, me) -> {
            List<Forms.Part> parts = r.files("head");
            if (parts.isEmpty()) return err("没有收到图片");
            me.face = st.store(parts.get(0));
            return userReply(r, me, "头像已更新");
        }));
        server.route("/daily/un.php", server.auth((r, me) -> {
            if (r.param("n").isEmpty()) return err("昵称不能为空");
            me.nickname = r.param("n");
            return userReply(r, me, "昵称已修改");
        }));
        server.route("/daily/um.php", server.auth((r, me) -> {
            if (!r.param("ph").matches("1\\d{10}")) return err("请输入正确的手机号");
            phones.put(me.uid, r.param("ph"));
            return userReply(r, me, "手机号已修改");
        }));
        server.route("/daily/upw.php", server.auth((r, me) -> {
            if (!me.pass.equals(r.param("op"))) return err("原密码错误");
            if (r.param("np").length() < 6) return err("新密码至少6位");
            me.pass = r.param("np");
            return ok("密码已修改");
        }));
    }

    // ------------------------------------------------------------------ helpers

    private State.User newUser(String account, String pass, String nick) {
        State.User u = new State.User();
        u.uid = st.nextUid++;
        u.account = account;
        u.pass = pass;
        u.nickname = nick;
        st.users.put(u.uid, u);
        return u;
    }

    private Reply login(QzServer.Req r, State.User u, String msg) {
        String sid = st.randomHex(16);
        st.sessions.put(sid, u.uid);
        r.setCookie = QzServer.COOKIE + "=" + sid + "; Path=/; Max-Age=2592000; HttpOnly";
        return userReply(r, u, msg);
    }

    private Reply userReply(QzServer.Req r, State.User u, String msg) {
        String phone = phones.containsKey(u.uid) ? phones.get(u.uid)
                : u.account != null && u.account.matches("1\\d{10}") ? u.account : "";
        return Reply.json(obj("stat", "ok", "msg", msg, "user", obj("uid", String.valueOf(u.uid), "username",
                u.account, "nickname", u.nickname, "phone", phone, "userhead", u.face == null ? "" : u.face,
                "source", sources.containsKey(u.uid) ? sources.get(u.uid) : "app")));
    }

    private Map<String, Object> taskJson(Task t, State.User me) {
        return obj("taskid", t.taskid, "price", t.price, "subject", t.subject, "street", t.street,
                "latitude", t.latitude, "longtitude", t.longtitude,
                "saved", me != null && follows(me).contains(t.taskid) ? "True" : "False", "para2", t.para2,
                "para3", t.para3, "logo", t.logo, "portrait", t.portrait, "pv", String.valueOf(t.pv),
                "description", t.description, "pubname", nick(t.pubid), "pubid", String.valueOf(t.pubid));
    }

    private Set<Integer> follows(State.User me) {
        return follows.computeIfAbsent(me.uid, k -> new LinkedHashSet<Integer>());
    }

    private String nick(int uid) {
        State.User u = st.users.get(uid);
        return u == null ? "" : u.nickname;
    }

    /** The avatar's full url, on the host the request was made to. */
    private String head(QzServer.Req r, int uid) {
        State.User u = st.users.get(uid);
        if (u == null || u.face == null || u.face.isEmpty()) return "";
        return u.face.contains("://") ? u.face : "http://" + (r.host == null ? "localhost" : r.host) + "/" + u.face;
    }

    /** A placeholder picture for a seeded file name. */
    private void touch(String name) {
        if (name != null && name.endsWith(".png") && !st.files.containsKey(name)) {
            st.files.put(name, new State.StoredFile("image/png", State.png(name, 160, 120)));
        }
    }
}
