/*
 * Builds tagged POST requests for the user's own articles: a paged list starting at offset begin
 * that the JSON callback parses into ArticleBean, and a delete by id that reports the raw string
 * response.
 */
package com.obmevia.diary.model;

import com.obmevia.diary.bean.ArticleBean;
import com.obmevia.diary.model.callback.JsonCallback;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;

public class ArticleModel {
    public static void getMyArticle(Object tag, int begin, JsonCallback<ArticleBean> callback) {
        // The tag lets OkGo cancel this request together with any other requests that share the
        // same tag.
        PostRequest request = OkGo.<ArticleBean>post(QZAPI.MY_ARTICLE).tag(tag);
        request.params("begin", begin);
        request.execute(callback);
    }
    public static void deleteArticle(Object tag, String id, StringCallback callback) {
        PostRequest request = OkGo.post(QZAPI.DEL_ARTICLE).tag(tag);
        request.params("id", id);
        request.execute(callback);
    }
}
