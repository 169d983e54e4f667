// Replacement for the okgo HTTP library, written for this project over okhttp 3.14.9.
package com.lzy.okgo.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Keeps cookies in memory and in SharedPreferences (one entry per host), so they survive a new
 * instance. Expired cookies are dropped when loaded or read.
 */
public class SPCookieStore implements CookieStore {
    private static final String PREFS_NAME = "okgo_cookie";

    private final SharedPreferences prefs;
    /** host -> (name@domain path -> cookie) */
    private final Map<String, Map<String, Cookie>> cookies = new LinkedHashMap<>();

    public SPCookieStore(Context context) {
        prefs = context.getApplicationContext() != null
                ? context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            if (!(e.getValue() instanceof String)) continue;
            Map<String, Cookie> map = new LinkedHashMap<>();
            for (Cookie c : decode((String) e.getValue())) map.put(key(c), c);
            cookies.put(e.getKey(), map);
            dropExpired(e.getKey());
        }
    }

    private static String key(Cookie c) {
        return c.name() + "@" + c.domain() + c.path();
    }

    private static boolean isExpired(Cookie c) {
        return c.expiresAt() < System.currentTimeMillis();
    }

    private void dropExpired(String host) {
        Map<String, Cookie> map = cookies.get(host);
        if (map == null) return;
        boolean changed = map.values().removeIf(SPCookieStore::isExpired);
        if (changed) persist(host);
    }

    private void persist(String host) {
        Map<String, Cookie> map = cookies.get(host);
        if (map == null || map.isEmpty()) {
            cookies.remove(host);
            prefs.edit().remove(host).apply();
        } else {
            prefs.edit().putString(host, encode(map.values())).apply();
        }
    }

    @Override
    public synchronized void saveCookie(HttpUrl url, List<Cookie> list) {
        String host = url.host();
        Map<String, Cookie> map = cookies.get(host);
        if (map == null) {
            map = new LinkedHashMap<>();
            cookies.put(host, map);
        }
        for (Cookie c : list) {
            if (isExpired(c)) map.remove(key(c));
            else map.put(key(c), c);
        }
        persist(host);
    }

    @Override
    public synchronized void saveCookie(HttpUrl url, Cookie cookie) {
        List<Cookie> list = new ArrayList<>();
        list.add(cookie);
        saveCookie(url, list);
    }

    /**
     * Gathers cookies from every stored host and keeps those that Cookie.matches the url, whereas
     * okgo's SPCookieStore returns only the cookies stored under the url's own host.
     */
    @Override
    public synchronized List<Cookie> loadCookie(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        for (String host : new ArrayList<>(cookies.keySet())) {
            dropExpired(host);
            Map<String, Cookie> map = cookies.get(host);
            if (map == null) continue;
            for (Cookie c : map.values()) {
                if (c.matches(url)) result.add(c);
            }
        }
        return result;
    }

    @Override
    public synchronized List<Cookie> getCookie(HttpUrl url) {
        dropExpired(url.host());
        Map<String, Cookie> map = cookies.get(url.host());
        return map == null ? new ArrayList<Cookie>() : new ArrayList<>(map.values());
    }

    @Override
    public synchronized List<Cookie> getAllCookie() {
        List<Cookie> result = new ArrayList<>();
        for (String host : new ArrayList<>(cookies.keySet())) {
            dropExpired(host);
            Map<String, Cookie> map = cookies.get(host);
            if (map != null) result.addAll(map.values());
        }
        return result;
    }

    @Override
    public synchronized boolean removeCookie(HttpUrl url, Cookie cookie) {
        Map<String, Cookie> map = cookies.get(url.host());
        if (map == null || map.remove(key(cookie)) == null) return false;
        persist(url.host());
        return true;
    }

    @Override
    public synchronized boolean removeCookie(HttpUrl url) {
        if (cookies.remove(url.host()) == null) return false;
        prefs.edit().remove(url.host()).apply();
        return true;
    }

    @Override
    public synchronized boolean removeAllCookie() {
        cookies.clear();
        prefs.edit().clear().apply();
        return true;
    }

    private static String encode(Iterable<Cookie> list) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (Cookie c : list) {
                out.writeBoolean(true);
                out.writeUTF(c.name());
                out.writeUTF(c.value());
                out.writeLong(c.expiresAt());
                out.writeUTF(c.domain());
                out.writeUTF(c.path());
                out.writeBoolean(c.secure());
                out.writeBoolean(c.httpOnly());
                out.writeBoolean(c.hostOnly());
                out.writeBoolean(c.persistent());
            }
            out.writeBoolean(false);
            out.flush();
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Cookie> decode(String text) {
        List<Cookie> result = new ArrayList<>();
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            while (in.readBoolean()) {
                Cookie.Builder b = new Cookie.Builder().name(in.readUTF()).value(in.readUTF());
                long expiresAt = in.readLong();
                String domain = in.readUTF();
                b.path(in.readUTF());
                if (in.readBoolean()) b.secure();
                if (in.readBoolean()) b.httpOnly();
                if (in.readBoolean()) b.hostOnlyDomain(domain);
                else b.domain(domain);
                if (in.readBoolean()) b.expiresAt(expiresAt);
                result.add(b.build());
            }
        } catch (IOException | RuntimeException e) {
            // unreadable entry: keep what was decoded
        }
        return result;
    }
}
