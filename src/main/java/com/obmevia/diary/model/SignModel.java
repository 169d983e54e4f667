/*
 * Fetches the sign page data parsed into SignBean and posts the sign action, which reports a raw
 * string response; neither request sends any parameters.
 */
package com.obmevia.diary.model;

import com.obmevia.diary.bean.SignBean;
import com.obmevia.diary.model.callback.JsonCallback;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

public class SignModel {
    public static void getSignPage(Object tag, JsonCallback<SignBean> callback) {
        OkGo.<SignBean>post(QZAPI.GET_SINGPAGE).tag(tag).execute(callback);
    }

    public static void singPage(Object tag, StringCallback callback) {
        OkGo.<String>post(QZAPI.SINGPAGE).tag(tag).execute(callback);
    }
}
