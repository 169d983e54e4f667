/*
 * Requests one page of the user's collected items, starting at offset begin, and parses the reply
 * into CollectBean.
 */
package com.obmevia.diary.model;

import com.obmevia.diary.bean.CollectBean;
import com.obmevia.diary.model.callback.JsonCallback;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;

public class CollectModel {
    public static void getCollectInfo(Object tag, int begin, JsonCallback<CollectBean> callback) {
        PostRequest request = OkGo.post(QZAPI.COLLECT_INFO)
                .tag(tag);
        request.params("begin", begin);
        request.execute(callback);
    }
}
