/*
 * Wraps the home-feed endpoints: a paged channel listing, article details with paged content,
 * per-article actions keyed by rid (collect, uncollect, like, uninterest), creating a comment with
 * optional text and image files, upvoting a comment, search, and registering a push token. Each
 * method builds a POST, adds form parameters and executes it with the given callback. Every
 * request except setToken is tagged so it can be cancelled by tag.
 */
package com.obmevia.diary.model;

import android.text.TextUtils;

import com.obmevia.diary.bean.CollectBean;
import com.obmevia.diary.bean.HomeDetailBean;
import com.obmevia.diary.bean.HomePageBean;
import com.obmevia.diary.model.callback.DialogCallback;
import com.obmevia.diary.model.callback.JsonCallback;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.util.List;

public class HomeModel {

    public static void getHomeInfo(Object tag, String channel, String begin, JsonCallback<HomePageBean> callback) {
        PostRequest request = OkGo.post(QZAPI.CHANNEL_PAGE).tag(tag)
                .params("channel", channel).params("begin", begin);
        request.execute(callback);
    }

    public static void getHomeDetailInfo(Object tag, int id, String begin, JsonCallback<HomeDetailBean> callback) {
        PostRequest request = OkGo.post(QZAPI.HOME_DETAIL).tag(tag)
                .params("id", id)
                .params("begin", begin);
        request.execute(callback);
    }

    public static void collectArticle(Object tag, int rid, StringCallback callback) {
        PostRequest request = OkGo.post(QZAPI.COLLECT_ARTICLE).tag(tag);
        request.params("rid", rid);
        request.execute(callback);
    }
    public static void uncollectArticle(Object tag, int rid, StringCallback callback) {
        PostRequest request = OkGo.post(QZAPI.UNCOLLECT_ARTICLE).tag(tag);
        request.params("rid", rid);
        request.execute(callback);
    }
    public static void likeArticle(Object tag, int rid, StringCallback callback) {
        PostRequest request = OkGo.post(QZAPI.LIKE).tag(tag);
        request.params("rid", rid);
        request.execute(callback);
    }
    public static void uninterestArticle(Object tag, int rid, StringCallback callback) {
        PostRequest request = OkGo.post(QZAPI.UN_INTEREST).tag(tag);
        request.params("rid", rid);
        request.execute(callback);
    }

    public static void createComment(Object tag, int rid, String txt, List<String> files, AbsCallback<String> callback) {
        PostRequest request = OkGo.post(QZAPI.CREATE_ARTICLE_COMMENT).tag(tag);
        request.params("rid", rid);
        // The timestamp is in whole seconds from getTime and is taken when the request is built,
        // not when it is sent.
        request.params("timestamp", getTime());
        // If txt is empty and no files are given, the request still goes out carrying only rid and
        // timestamp.
        if (!TextUtils.isEmpty(txt)) {
            request.params("txt", txt);
        }
        if (files != null && files.size() > 0) {
            for (int i = 0; i < files.size(); i++) {
                // Each path is wrapped in a File, which makes the request multipart with one part
                // per file under "file[]"; the paths must name readable files.
                request.params("file[]", new File(files.get(i)));
            }
        }

        request.execute(callback);
    }

    public static void upComment(Object tag, String aid, String cid, AbsCallback<String> callback) {
        PostRequest request = OkGo.post(QZAPI.UP_COMMENT).tag(tag);
        // aid and cid are each sent only when non-empty; if both are empty, the request carries no
        // parameters.
        if (!TextUtils.isEmpty(aid)) {
            request.params("aid", aid);
        }
        if (!TextUtils.isEmpty(cid)) {
            request.params("cid", cid);
        }

        request.execute(callback);
    }

    public static String getTime() {
        // Integer division truncates milliseconds to seconds, so 12345 ms becomes "12".
        long timestamp = System.currentTimeMillis() / 1000;
        return String.valueOf(timestamp);
    }

    /**
     * DialogCallback is the callback type here, whereas the paged loaders in this class use
     * JsonCallback.
     */
    public static void search(Object tag, String keywords, DialogCallback<CollectBean> callback) {
        PostRequest request = OkGo.post(QZAPI.SEARCH).tag(tag)
                .params("keywords", keywords);
        request.execute(callback);
    }

    /**
     * This request has no tag, so cancelling requests by a screen's tag does not stop it.
     */
    public static void setToken(String token, StringCallback callback) {
        PostRequest request = OkGo.post(QZAPI.SET_TOKEN)
                .params("token", token);
        request.execute(callback);
    }
}
