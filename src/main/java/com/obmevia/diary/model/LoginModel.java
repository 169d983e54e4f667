/*
 * Sends account requests: password login, third-party login, auto-login with a saved token, plain
 * and third-party registration, profile edits and password recovery. The four profile edits all
 * post to RESET_INFO and differ only in the fields they send. Password recovery is the one GET; it
 * is built by rewriting the placeholders in FORGET_PSD.
 */
package com.obmevia.diary.model;

import com.obmevia.diary.bean.LoginBean;
import com.obmevia.diary.model.callback.DialogCallback;
import com.obmevia.diary.model.callback.JsonCallback;
import com.obmevia.diary.model.callback.StringDialogCallback;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LoginModel {
    public static void doLogin(Object tag, String account, String password, DialogCallback<LoginBean> callback) {
        PostRequest request = OkGo.post(QZAPI.LOGIN).tag(tag)
                .params("account", account).params("pass", password);
        request.execute(callback);
    }
    public static void doTripleLogin(Object tag, String account, String password, DialogCallback<LoginBean> callback) {
        PostRequest request = OkGo.post(QZAPI.LOGIN_TRIPLE).tag(tag)
                .params("account", account).params("pass", password);
        request.execute(callback);
    }
    /**
     * Unlike the login and register methods, which take a DialogCallback, this one takes a plain
     * JsonCallback.
     */
    public static void autoLogin(Object tag, String token, JsonCallback<LoginBean> callback) {
        PostRequest request = OkGo.post(QZAPI.LOGIN_AUTO).tag(tag);
        request.params("token", token);
        request.execute(callback);
    }
    public static void doRegist(Object tag, String account, String password, String nick, DialogCallback<LoginBean> callback) {
        PostRequest request = OkGo.post(QZAPI.REGIST).tag(tag).params("account", account).params("pass", password).params("nick", nick);
        request.execute(callback);
    }
    public static void doTripleRegist(Object tag, String account, String password, String nick, String sex, String img, DialogCallback<LoginBean> callback) {
        // img must be a file path. It is wrapped in a File and sent under "file[]", which makes
        // this registration request multipart.
        PostRequest request = OkGo.post(QZAPI.REGIST_TRIPLE).tag(tag).params("account", account)
                .params("nick", nick).params("sex", sex).params("pass", password).params("file[]",new File(img));
        request.execute(callback);
    }

    public static void resetPassword(Object tag, String password1, String password2, JsonCallback<String> callback) {
        // oldp carries password1 and newp carries password2; no other field is sent.
        PostRequest request = OkGo.post(QZAPI.RESET_INFO).tag(tag).params("oldp", password1).params("newp", password2);
        request.execute(callback);
    }
    public static void resetNick(Object tag, String nick, JsonCallback<String> callback) {
        PostRequest request = OkGo.post(QZAPI.RESET_INFO).tag(tag).params("nick", nick);
        request.execute(callback);
    }
    public static void resetSex(Object tag, String sex, JsonCallback<String> callback) {
        PostRequest request = OkGo.post(QZAPI.RESET_INFO).tag(tag).params("sex", sex);
        request.execute(callback);
    }

    public static void resetHead(Object tag, String path, JsonCallback<String> callback) {
        // The avatar goes under the singular key "file", not the "file[]" used by doTripleRegist.
        PostRequest request = OkGo.post(QZAPI.RESET_INFO).tag(tag).params("file", new File(path));
        request.execute(callback);
    }

    public static void forgetPsd(Object tag, String email, StringDialogCallback callback) {
        String url = QZAPI.FORGET_PSD;
        // replaceAll takes a regex, but "t=0" has no metacharacters, so it matches literally and
        // switches the flag to t=1.
        url = url.replaceAll("t=0", "t=1");
        try {
            url = url.replaceAll("E_MAIL", URLEncoder.encode(email, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // If encoding throws, url keeps the E_MAIL placeholder and the GET below is still
            // sent.
            e.printStackTrace();
        }
        // This is a GET with all its data in the query string, so no form params are added.
        OkGo.<String>get(url).tag(tag).execute(callback);
    }
}
