// Replacement for the okgo HTTP library, written for this project over okhttp 3.14.9.
package com.lzy.okgo.callback;

import java.nio.charset.StandardCharsets;

import okhttp3.ResponseBody;

/** Hands back the response body decoded as UTF-8 text (a leading byte order mark is dropped). */
public abstract class StringCallback extends AbsCallback<String> {
    @Override
    public String convertResponse(okhttp3.Response response) throws Throwable {
        return bodyText(response);
    }

    /** Reads the whole body as UTF-8 and closes the response; an absent body gives null. */
    public static String bodyText(okhttp3.Response response) throws java.io.IOException {
        try {
            ResponseBody body = response.body();
            if (body == null) return null;
            // Always decodes as UTF-8 and ignores any charset named in Content-Type, unlike okgo's
            // converter, whose body.string() honours it.
            String text = new String(body.bytes(), StandardCharsets.UTF_8);
            return text.startsWith("\uFEFF") ? text.substring(1) : text;
        } finally {
            response.close();
        }
    }
}
