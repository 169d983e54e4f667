package com.obmevia.diary.model;

import com.obmevia.diary.bean.IntegralBean;
import com.obmevia.diary.model.callback.JsonCallback;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;

public class IntegralModel {
    /**
     * Posts no params and parses the reply into IntegralBean.
     */
    public static void getIntegral(Object tag, JsonCallback<IntegralBean> callback) {
        PostRequest request = OkGo.post(QZAPI.GET_INTEGRAL).tag(tag);
        request.execute(callback);
    }
}
