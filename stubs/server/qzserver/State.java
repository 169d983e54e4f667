// Stand-in for the app's backend (written for this project): the in-memory state of the replacement server.
package qzserver;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/** Everything the server knows, seeded from /qzserver/seed.json. Callers synchronize on it. */
final class State {
    static final class Res {
        String type, org, thum;

        Res(String type, String org, String thum) {
            this.type = type;
            this.org = org;
            this.thum = thum;
        }
    }

    static final class User {
        int uid, point, invite;
        String account, pass, nickname, pushToken;
        String face = "", sex = "1", role = "0", location = "";
        List<Integer> signedDaysAgo;
        List<Integer> collects = new ArrayList<Integer>();
        Set<Integer> hidden = new LinkedHashSet<Integer>();
        List<String> signed = new ArrayList<String>(); // "yyyy-MM-dd", ascending
    }

    static final class Comment {
        int id, uid, minutesAgo;
        long time;
        String txt = "";
        List<Res> resource = new ArrayList<Res>();
        List<Integer> ups = new ArrayList<Integer>();
    }

    static final class Article {
        int id, author, minutesAgo;
        int layout = 2;
        int stat = 3; // 1 await review, 2 rejected, 3 online
        long time;
        String uri, org;
        String title = "", type = "article", note = "", feedback = "";
        List<String> channels = new ArrayList<String>();
        List<Res> resource = new ArrayList<Res>();
        List<Integer> likes = new ArrayList<Integer>();
        List<Comment> comments = new ArrayList<Comment>();
    }

    static final class Banner {
        String channel, uri;
        List<Res> resource = new ArrayList<Res>();
    }

    static final class Claim {
        int uid, pid;
        long time;
        String name, mobile, area, address, words;
    }

    static final class ProfitComment {
        int uid;
        long time;
        String txt;
        List<Res> resource = new ArrayList<Res>();
    }

    static final class Welfare {
        int id, count;
        String title, cover;
        String intro = "";
        List<Claim> claims = new ArrayList<Claim>();
        List<ProfitComment> comments = new ArrayList<ProfitComment>();
    }

    static final class Message {
        int from, to, minutesAgo;
        long time;
        String txt = "";
        List<Res> resource = new ArrayList<Res>();
    }

    static final class Rule {
        int point;
        String text, action;
    }

    static final class PointRules {
        List<Rule> general = new ArrayList<Rule>();
        List<Rule> high = new ArrayList<Rule>();
    }

    static final class SignRule {
        int count, point;
    }

    static final class StoredFile {
        final String type;
        final byte[] data;

        StoredFile(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    /** The shape of seed.json. */
    static final class Seed {
        int editorUid;
        boolean autoReview = true;
        List<String> channels = new ArrayList<String>();
        List<String> hotSearch = new ArrayList<String>();
        List<String> bannedWords = new ArrayList<String>();
        List<User> users = new ArrayList<User>();
        List<Article> articles = new ArrayList<Article>();
        List<Banner> banners = new ArrayList<Banner>();
        List<Welfare> welfare = new ArrayList<Welfare>();
        List<Message> messages = new ArrayList<Message>();
        PointRules pointRules = new PointRules();
        List<SignRule> signRules = new ArrayList<SignRule>();
    }

    final Seed seed;
    final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    final Map<Integer, Article> articles = new LinkedHashMap<Integer, Article>();
    final Map<Integer, Welfare> welfare = new LinkedHashMap<Integer, Welfare>();
    final List<Message> messages;
    final Map<String, Integer> sessions = new HashMap<String, Integer>();
    final Map<String, Integer> tokens = new HashMap<String, Integer>();
    final Map<String, String> codes = new HashMap<String, String>(); // mobile -> last code sent
    final Map<String, StoredFile> files = new HashMap<String, StoredFile>();
    boolean autoReview;
    int nextUid = 1;
    int nextArticle = 1;
    int nextComment = 1;

    private final SecureRandom random = new SecureRandom();
    private static final Pattern TAG = Pattern.compile("<(title|session|img)>(.*?)</\\1>", Pattern.DOTALL);

    State() {
        InputStream in = State.class.getResourceAsStream("/qzserver/seed.json");
        if (in == null) {
            throw new IllegalStateException("resource /qzserver/seed.json not on the classpath");
        }
        try {
            seed = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
            in.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        autoReview = seed.autoReview;
        long now = System.currentTimeMillis();
        for (User u : seed.users) {
            users.put(u.uid, u);
            nextUid = Math.max(nextUid, u.uid + 1);
            if (u.signedDaysAgo != null) {
                for (int d : u.signedDaysAgo) {
                    u.signed.add(day(now - d * 86400000L));
                }
                java.util.Collections.sort(u.signed);
            }
            touchImage(u.face);
        }
        for (Article a : seed.articles) {
            a.time = now - a.minutesAgo * 60000L;
            if (a.org == null) {
                StringBuilder b = new StringBuilder("<title>" + a.title + "</title><session>" + a.note + "</session>");
                for (Res r : a.resource) {
                    if ("pic".equals(r.type)) {
                        b.append("<img>").append(r.org).append("</img>");
                    }
                }
                a.org = b.toString();
            }
            for (Comment c : a.comments) {
                c.id = nextComment++;
                c.time = now - c.minutesAgo * 60000L;
                for (Res r : c.resource) {
                    touchImage(r.thum);
                }
            }
            for (Res r : a.resource) {
                touchImage(r.org);
                touchImage(r.thum);
            }
            articles.put(a.id, a);
            nextArticle = Math.max(nextArticle, a.id + 1);
        }
        for (Banner b : seed.banners) {
            for (Res r : b.resource) {
                touchImage(r.org);
            }
        }
        for (Welfare w : seed.welfare) {
            welfare.put(w.id, w);
            touchImage(w.cover);
        }
        messages = seed.messages;
        for (Message m : messages) {
            m.time = now - m.minutesAgo * 60000L;
            for (Res r : m.resource) {
                touchImage(r.org);
                touchImage(r.thum);
            }
        }
    }

    // ---- helpers used by the handlers ----

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x & 0xff));
        }
        return s.toString();
    }

    String randomDigits(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) {
            s.append(random.nextInt(10));
        }
        return s.toString();
    }

    static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(millis));
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date(millis));
    }

    User userByAccount(String account) {
        for (User u : users.values()) {
            if (u.account != null && u.account.equals(account)) return u;
        }
        return null;
    }

    /** Adds the points of the rule tied to an action ("sign", "comment", "article", ...). */
    int award(User u, String action) {
        List<Rule> all = new ArrayList<Rule>(seed.pointRules.general);
        all.addAll(seed.pointRules.high);
        for (Rule r : all) {
            if (action.equals(r.action)) {
                u.point += r.point;
                return r.point;
            }
        }
        return 0;
    }

    /** Stores an upload under a fresh name that keeps the extension; returns the name. */
    String store(Forms.Part p) {
        String ext = "bin";
        String fn = p.filename == null ? "" : p.filename.toLowerCase(Locale.ROOT);
        int dot = fn.lastIndexOf('.');
        if (dot >= 0 && fn.substring(dot + 1).matches("[a-z0-9]{1,5}")) {
            ext = fn.substring(dot + 1);
        }
        String name = randomHex(8) + "." + ext;
        files.put(name, new StoredFile(contentType(name, p.contentType), p.data));
        return name;
    }

    /** "pic", "audio" or "video" by file extension. */
    static String kind(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.matches(".*\\.(mp3|amr|aac|m4a|wav|ogg)$")) return "audio";
        if (n.matches(".*\\.(mp4|3gp|mov|avi|mkv|webm)$")) return "video";
        return "pic";
    }

    static String contentType(String name, String given) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".mp4")) return "video/mp4";
        return given != null && !given.isEmpty() ? given : "application/octet-stream";
    }

    /** Uploads a list of file parts as resources; a picture right after a video becomes its thumbnail. */
    List<Res> storeAll(List<Forms.Part> parts) {
        List<Res> out = new ArrayList<Res>();
        Res lastVideo = null;
        for (Forms.Part p : parts) {
            String name = store(p);
            String k = kind(name);
            if (k.equals("pic") && lastVideo != null && lastVideo.thum.equals(lastVideo.org)) {
                lastVideo.thum = name;
                lastVideo = null;
                continue;
            }
            Res r = new Res(k, name, name);
            lastVideo = k.equals("video") ? r : null;
            out.add(r);
        }
        return out;
    }

    /** Fills title, note, resources and layout of an article from the editor's tagged body. */
    static void applyBody(Article a, String txt) {
        a.org = txt;
        a.title = "";
        a.note = "";
        a.resource = new ArrayList<Res>();
        StringBuilder text = new StringBuilder();
        Matcher m = TAG.matcher(txt);
        while (m.find()) {
            String v = m.group(2).trim();
            if (m.group(1).equals("title")) {
                a.title = v;
            } else if (m.group(1).equals("img")) {
                a.resource.add(new Res("pic", v, v));
            } else if (!v.isEmpty()) {
                text.append(text.length() > 0 ? " " : "").append(v);
            }
        }
        a.note = text.length() > 60 ? text.substring(0, 60) + "…" : text.toString();
        a.layout = a.resource.size() == 1 ? 1 : 2;
        a.type = "article";
    }

    /** Ordered (tag, value) pieces of a tagged body, for the article page. */
    static List<String[]> pieces(String org) {
        List<String[]> out = new ArrayList<String[]>();
        Matcher m = TAG.matcher(org == null ? "" : org);
        while (m.find()) {
            out.add(new String[]{m.group(1), m.group(2)});
        }
        return out;
    }

    /** Automatic review: returns null when the article passes, else the reason. */
    String reviewProblem(Article a) {
        if (a.title.isEmpty()) return "缺少标题";
        if (a.title.length() > 32) return "标题超过32字";
        if (a.note.isEmpty() && a.resource.isEmpty()) return "正文内容为空";
        for (String w : seed.bannedWords) {
            if (a.org.contains(w)) return "内容含有违规词:" + w;
        }
        return null;
    }

    // ---- placeholder pictures for the names the seed refers to ----

    private void touchImage(String name) {
        if (name == null || name.isEmpty() || files.containsKey(name)
                || !name.toLowerCase(Locale.ROOT).matches(".*\\.(png|jpg|jpeg)$")) {
            return;
        }
        files.put(name, new StoredFile("image/png", png(name, 160, 120)));
    }

    /** A small striped PNG whose colour follows the name, written without java.awt. */
    static byte[] png(String seedName, int w, int h) {
        int hash = seedName.hashCode();
        int r = 80 + (hash & 0x7f);
        int g = 80 + ((hash >> 8) & 0x7f);
        int b = 80 + ((hash >> 16) & 0x7f);
        try {
            ByteArrayOutputStream idat = new ByteArrayOutputStream();
            DeflaterOutputStream pixels = new DeflaterOutputStream(idat);
            for (int y = 0; y < h; y++) {
                pixels.write(0);
                for (int x = 0; x < w; x++) {
                    boolean stripe = ((x + y) / 12) % 2 == 0;
                    pixels.write(stripe ? r : r / 2);
                    pixels.write(stripe ? g : g / 2);
                    pixels.write(stripe ? b : b / 2);
                }
            }
            pixels.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            writeInt(ihdr, w);
            writeInt(ihdr, h);
            ihdr.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", idat.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
