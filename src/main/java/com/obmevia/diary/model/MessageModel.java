/*
 * Posts a message with a seconds timestamp, optional text and optional image files, and loads the
 * message list one page at a time from offset begin.
 */
package com.obmevia.diary.model;

import android.text.TextUtils;

import com.obmevia.diary.bean.MessageBean;
import com.obmevia.diary.model.callback.JsonCallback;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.util.List;

public class MessageModel {
    public static void sendMessage(Object tag, String messgae, List<String> files, AbsCallback<String> callback) {
        PostRequest request = OkGo.post(QZAPI.SEND_MESSAGE).tag(tag);
        // The timestamp is added first and is always present, even when there is no text and no
        // file.
        request.params("timestamp", getTime());
        if (!TextUtils.isEmpty(messgae)) {
            request.params("txt", messgae);
        }
        if (files != null && files.size() > 0) {
            for (int i = 0; i < files.size(); i++) {
                // Each path becomes its own multipart file part under the repeated key "file[]",
                // so every path must name an existing file.
                request.params("file[]", new File(files.get(i)));
            }
        }

        request.execute(callback);
    }

    public static void getMessage(Object tag, int begin, JsonCallback<MessageBean> callback) {
        PostRequest request = OkGo.post(QZAPI.MESSAGE_PAGE).tag(tag);
        request.params("begin", begin);
        request.execute(callback);
    }

    /**
     * This is the same seconds computation as HomeModel.getTime: 12345 ms gives "12".
     */
    public static String getTime() {
        long timestamp = System.currentTimeMillis() / 1000;
        return String.valueOf(timestamp);
    }
}
