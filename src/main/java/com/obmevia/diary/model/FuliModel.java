/*
 * Wraps the profit-page endpoints: a paged list, one entry's details with paged content, posting a
 * comment on an entry, applying for an entry with contact details, and requesting a verification
 * code by mobile number. Every request is tagged, sent as a POST and executed with the caller's
 * callback.
 */
package com.obmevia.diary.model;

import android.text.TextUtils;

import com.obmevia.diary.bean.FuliBean;
import com.obmevia.diary.bean.FuliDetailBean;
import com.obmevia.diary.model.callback.JsonCallback;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;

import java.util.List;

public class FuliModel {
    public static void getFuliInfo(Object tag, String begin, JsonCallback<FuliBean> callback) {
        PostRequest request = OkGo.post(QZAPI.FULI).tag(tag);
        // begin is a String here, while ArticleModel and CollectModel send it as an int.
        request.params("begin", begin);
        request.execute(callback);
    }

    public static void getFuliDetailInfo(Object tag, int id, String begin, JsonCallback<FuliDetailBean> callback) {
        PostRequest request = OkGo.post(QZAPI.FULI_DETAIL).tag(tag);
        request.params("id", id);
        request.params("begin", begin);
        request.execute(callback);
    }

    public static void createFuliComment(Object tag, int rid, String txt, List<String> files, StringCallback callback) {
        PostRequest request = OkGo.post(QZAPI.CREATE_PROFIT_COMMENT).tag(tag);
        request.params("rid", rid);
        // Both the text and the files are optional, so a comment with neither still posts rid.
        if (!TextUtils.isEmpty(txt)) {
            request.params("txt", txt);
        }
        if (files != null && files.size() > 0) {
            for (int i = 0; i < files.size(); i++) {
                // Each list entry is added as a string value under the repeated key "file[]", so a
                // list of three paths adds three values.
                request.params("file[]", files.get(i));
            }
        }

        request.execute(callback);
    }

    public static void getWelfare(Object tag, int pid, String name,
                                  String mobile, String code, String area,
                                  String address, String words, StringCallback callback) {
        // The code argument is posted under the key "yzm". All eight values are added
        // unconditionally, including null or empty ones.
        PostRequest request = OkGo.post(QZAPI.GET_WELFARE).tag(tag)
                .params("pid", pid)
                .params("name", name)
                .params("mobile", mobile)
                .params("yzm", code)
                .params("area", area)
                .params("address", address)
                .params("words", words);
        request.execute(callback);
    }

    public static void getCode(Object tag, String mobile, StringCallback callback) {
        PostRequest request = OkGo.post(QZAPI.GET_CODE).tag(tag);
        request.params("mobile", mobile);
        request.execute(callback);
    }
}
