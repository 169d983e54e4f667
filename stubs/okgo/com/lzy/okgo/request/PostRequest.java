// Replacement for the okgo HTTP library, written for this project over okhttp 3.14.9.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.net.URLConnection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * POST request: form-urlencoded when there are no file params, otherwise multipart/form-data with
 * each file as a part under its key.
 */
public class PostRequest<T> extends Request<T, PostRequest<T>> {
    public PostRequest(String url) {
        super(url);
    }

    @Override
    public okhttp3.Request generateRequest() {
        if (url == null) throw new IllegalArgumentException("url == null");
        return new okhttp3.Request.Builder().url(url).post(generateBody()).tag(tag).build();
    }

    protected RequestBody generateBody() {
        if (fileParams.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, List<String>> e : urlParams.entrySet()) {
                for (String value : e.getValue()) form.add(e.getKey(), value);
            }
            return form.build();
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, List<String>> e : urlParams.entrySet()) {
            for (String value : e.getValue()) multipart.addFormDataPart(e.getKey(), value);
        }
        for (Map.Entry<String, List<File>> e : fileParams.entrySet()) {
            for (File file : e.getValue()) {
                multipart.addFormDataPart(e.getKey(), file.getName(),
                        RequestBody.create(guessMediaType(file.getName()), file));
            }
        }
        return multipart.build();
    }

    /** Content type from the file name, e.g. image/jpeg; application/octet-stream when unknown. */
    public static MediaType guessMediaType(String name) {
        String lower = name == null ? "" : name.toLowerCase(Locale.US);
        String ext = lower.substring(lower.lastIndexOf('.') + 1);
        String type;
        switch (ext) {
            case "jpg": case "jpeg": type = "image/jpeg"; break;
            case "png": type = "image/png"; break;
            case "gif": type = "image/gif"; break;
            case "webp": type = "image/webp"; break;
            case "mp4": type = "video/mp4"; break;
            default:
                type = null;
                try {
                    type = URLConnection.guessContentTypeFromName(lower.replace("#", ""));
                } catch (RuntimeException ignored) {
                }
        }
        MediaType mediaType = type == null ? null : MediaType.parse(type);
        return mediaType != null ? mediaType : MediaType.parse("application/octet-stream");
    }
}
