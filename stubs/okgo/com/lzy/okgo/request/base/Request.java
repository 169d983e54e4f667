// Replacement for the okgo HTTP library, written for this project over okhttp 3.14.9.
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.exception.HttpException;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Shared request state and execution. A repeated text key replaces the earlier value; a repeated
 * file key adds another part. Null keys and values are ignored.
 */
public abstract class Request<T, R extends Request> {
    protected final String url;
    protected Object tag;
    protected int retryCount;
    protected final Map<String, List<String>> urlParams = new LinkedHashMap<>();
    protected final Map<String, List<File>> fileParams = new LinkedHashMap<>();

    public Request(String url) {
        this.url = url;
        this.retryCount = OkGo.getInstance().getRetryCount();
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, String value) {
        if (key != null && value != null) {
            List<String> values = new ArrayList<>();
            values.add(value);
            urlParams.put(key, values);
        }
        return (R) this;
    }

    public R params(String key, int value) {
        return params(key, String.valueOf(value));
    }

    @SuppressWarnings("unchecked")
    public R params(String key, File file) {
        if (key != null && file != null) {
            List<File> files = fileParams.get(key);
            if (files == null) {
                files = new ArrayList<>();
                fileParams.put(key, files);
            }
            files.add(file);
        }
        return (R) this;
    }

    public String getUrl() {
        return url;
    }

    public Object getTag() {
        return tag;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /** Builds the okhttp request (with the tag set on it). */
    public abstract okhttp3.Request generateRequest();

    /**
     * Runs the request asynchronously. onStart runs on the main thread before the call is
     * enqueued; the outcome and onFinish are delivered on the main thread afterwards.
     */
    public void execute(final Callback<T> callback) {
        OkGo.runOnUiThread(() -> {
            callback.onStart(this);
            Call call;
            try {
                call = OkGo.getInstance().getOkHttpClient().newCall(generateRequest());
            } catch (Throwable e) {
                deliver(callback, Response.<T>error(null, null, e));
                return;
            }
            enqueue(call, callback, 0);
        });
    }

    private void enqueue(Call call, final Callback<T> callback, final int attempt) {
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                // Any IOException on a call that was not canceled is retried here, up to
                // retryCount extra attempts, whereas okgo retries only a SocketTimeoutException.
                if (!c.isCanceled() && attempt < retryCount) {
                    enqueue(c.clone(), callback, attempt + 1);
                } else {
                    deliver(callback, Response.<T>error(c, null, e));
                }
            }

            @Override
            public void onResponse(Call c, okhttp3.Response response) {
                int code = response.code();
                if (code == 404 || code >= 500) {
                    response.close();
                    deliver(callback, Response.<T>error(c, response, new HttpException(code, response.message())));
                    return;
                }
                try {
                    T body = callback.convertResponse(response);
                    deliver(callback, Response.success(body, c, response));
                } catch (Throwable t) {
                    deliver(callback, Response.<T>error(c, response, t));
                } finally {
                    response.close();
                }
            }
        });
    }

    private static <T> void deliver(final Callback<T> callback, final Response<T> response) {
        OkGo.runOnUiThread(() -> {
            try {
                if (response.isSuccessful()) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
            } finally {
                callback.onFinish();
            }
        });
    }
}
