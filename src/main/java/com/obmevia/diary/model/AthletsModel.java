/*
 * Sends tagged POST requests that upload one image file or save an article's text, and passes the
 * raw string response to the callback.
 */
package com.obmevia.diary.model;

import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;

import java.io.File;

public class AthletsModel {

    public static void upImg(Object tag, File file, StringCallback callback) {
        PostRequest request = OkGo.post(QZAPI.UP_IMG).tag(tag);
        request.params("file", file);
        request.execute(callback);
    }

    public static void createArticle(Object tag, String txt, String id, StringCallback
            callback) {
        PostRequest request = OkGo.post(QZAPI.CREATE_ARTICLE).tag(tag);
        request.params("txt", txt);
        // The sentinel "-1" leaves the id out, so "42" is posted but "-1" is not. TextUtils.equals
        // treats null as different from "-1", so a null id reaches params.
        if (!TextUtils.equals(id, "-1")) {
            request.params("id", id);
        }
        request.execute(callback);
    }
}
