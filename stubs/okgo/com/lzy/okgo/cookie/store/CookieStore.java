// Replacement for the okgo HTTP library, written for this project over okhttp 3.14.9.
package com.lzy.okgo.cookie.store;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/** Storage for cookies, keyed by the host of the url that set them. */
public interface CookieStore {
    /** Stores cookies received from url; an already expired cookie removes the stored one. */
    void saveCookie(HttpUrl url, List<Cookie> cookies);

    void saveCookie(HttpUrl url, Cookie cookie);

    /** Unexpired cookies that okhttp should send with a request to url. */
    List<Cookie> loadCookie(HttpUrl url);

    /** All unexpired cookies stored under the host of url. */
    List<Cookie> getCookie(HttpUrl url);

    List<Cookie> getAllCookie();

    boolean removeCookie(HttpUrl url, Cookie cookie);

    boolean removeCookie(HttpUrl url);

    boolean removeAllCookie();
}
