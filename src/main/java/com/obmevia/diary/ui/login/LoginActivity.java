/*
 * Signs a user in either with a phone number and password or through Sina Weibo or WeChat via
 * ShareSDK. The password path checks the input and calls LoginModel.doLogin. The third-party path
 * asks for storage permission, has the platform fetch the user's profile, and passes the platform
 * callbacks through UIHandler into handleMessage. From there doTripleLogin builds credentials,
 * downloadBmpAndregist fetches the avatar with Glide, compressImage writes it as a JPEG,
 * doThirdPlatRegister registers and realTirpleLogin logs in. Both paths end by storing the
 * LoginBean in QzApplication, saving user fields, finishing and posting the user info on EventBus.
 */
package com.obmevia.diary.ui.login;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.obmevia.diary.R;
import com.obmevia.diary.bean.LoginBean;
import com.obmevia.diary.model.LoginModel;
import com.obmevia.diary.model.callback.DialogCallback;
import com.obmevia.diary.ui.QzApplication;
import com.obmevia.diary.ui.base.BaseActivity;
import com.obmevia.diary.utils.CommentUtils;
import com.obmevia.diary.utils.FileUtils;
import com.obmevia.diary.utils.ScreenUtil;
import com.obmevia.diary.utils.StorageUtil;
import com.obmevia.diary.utils.TipsUtil;
import com.obmevia.diary.widget.dialog.ProgressDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.mob.tools.utils.UIHandler;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import rx.functions.Action1;

public class LoginActivity extends BaseActivity implements PlatformActionListener, Handler.Callback {
    /**
     * These message codes travel in Message.what from the platform listener callbacks to
     * handleMessage, which switches on them.
     */
    public static final int PLATFORM_MSG_AUTH_COMPLETE = 0;
    public static final int PLATFORM_MSG_AUTH_ERROR = 1;
    public static final int PLATFORM_MSG_AUTH_CANCEL = 2;
    public static final int PLATFORM_MSG_USERID_FOUND = 3;

    private EditText et_username;
    private EditText et_password;

    /**
     * The progress dialog is shown when a platform authorization starts. handleMessage dismisses
     * it on completion, error or cancel.
     */
    private ProgressDialog dialog;

    /**
     * Set just before each platform authorization and read later in doTripleLogin, where it
     * becomes the domain part of the generated username. It always holds the value for the
     * platform started last.
     */
    private String platformNICK;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        et_username = findViewById(R.id.login_username);
        et_password = findViewById(R.id.login_password);
        dialog = new ProgressDialog(mContext, "正在登录...");
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initEvent() {
        findViewById(R.id.login_agreement_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, AgreementActivity.class));
            }
        });
        findViewById(R.id.login_privacy_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, PrivacyPolicyActivity.class));
            }
        });
        findViewById(R.id.login_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenUtil.hideSoftKeyboard(activity);
                activity.finish();
            }
        });

        // Opening registration also finishes this screen. The agreement, privacy and
        // forgotten-password links leave it on the back stack instead.
        findViewById(R.id.login_regist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, RegistActivity.class));
                activity.finish();
            }
        });

        findViewById(R.id.login_forget_passw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, ForgetPsdActivity.class));
            }
        });

        findViewById(R.id.login_doLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });

        findViewById(R.id.login_sina).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Write permission is requested because compressImage saves the avatar under
                // external storage before registration. If it is denied, nothing happens and no
                // dialog is shown.
                new RxPermissions(activity).request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                if (aBoolean) {
                                    dialog.show();
                                    Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
                                    platformNICK = "wsinab";
                                    // Weibo goes through authorizeSSO, which passes false to
                                    // SSOSetting, while WeChat goes through authorize, which
                                    // passes true. Both then request the user profile.
                                    authorizeSSO(platform);
                                }
                            }
                        });
            }
        });

        findViewById(R.id.login_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new RxPermissions(activity).request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                if (aBoolean) {
                                    dialog.show();
                                    Platform platform = ShareSDK.getPlatform(Wechat.NAME);
                                    platformNICK = "wtencentx";
                                    authorize(platform);
                                }
                            }
                        });

            }
        });
    }

    /**
     * Makes this activity the listener and calls showUser(null) to request the authorizing user's
     * profile. The result arrives later in onComplete, onError or onCancel.
     */
    private void authorize(Platform platform) {
        if (platform == null) return;
        platform.setPlatformActionListener(this);
        platform.SSOSetting(true);
        platform.showUser(null);
    }

    /**
     * Identical to authorize except that SSOSetting receives false. The Weibo button uses this
     * method.
     */
    private void authorizeSSO(Platform platform) {
        if (platform == null) return;
        platform.setPlatformActionListener(this);
        platform.SSOSetting(false);
        platform.showUser(null);
    }

    /**
     * Builds the profile map from the platform's stored user data, with the platform user id as
     * openid. These keys are the ones doTripleLogin reads.
     */
    private Map<String, String> createUserInfo(Platform platform) {
        Map<String, String> userMap = new HashMap<>();
        userMap.put("openid", platform.getDb().getUserId());
        userMap.put("nickname", platform.getDb().getUserName());
        userMap.put("sex", platform.getDb().getUserGender());
        userMap.put("header", platform.getDb().getUserIcon());
        return userMap;
    }

    /**
     * Builds the same map as createUserInfo, but the given unionid replaces the platform user id
     * as openid.
     */
    private Map<String, String> createUserInfoWithUniinId(Platform platform, String uniinId) {
        Map<String, String> userMap = new HashMap<>();
        userMap.put("openid", uniinId);
        userMap.put("nickname", platform.getDb().getUserName());
        userMap.put("sex", platform.getDb().getUserGender());
        userMap.put("header", platform.getDb().getUserIcon());
        return userMap;
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
        // Only the user-profile action is handled, and other actions are ignored. The platform and
        // unionid are packed into a Message, so toasts and dialog work happen in handleMessage
        // rather than in this callback.
        if (action == Platform.ACTION_USER_INFOR) {
            Message msg = new Message();
            msg.what = PLATFORM_MSG_AUTH_COMPLETE;
            msg.obj = platform;
            Bundle bd = new Bundle();
            // A missing unionid becomes the empty string. handleMessage treats that as the signal
            // to fall back to the platform user id.
            String uniinId = hashMap.containsKey("unionid") ? (String) hashMap.get("unionid") : "";
            bd.putString("unionid", uniinId);
            msg.setData(bd);
            UIHandler.sendMessage(msg, this);
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(PLATFORM_MSG_AUTH_ERROR, this);
        }
        // The stack trace is printed for every action, not only for profile requests.
        throwable.printStackTrace();
    }

    @Override
    public void onCancel(Platform platform, int action) {
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(PLATFORM_MSG_AUTH_CANCEL, this);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every branch except PLATFORM_MSG_USERID_FOUND dismisses the progress dialog before doing
        // anything else.
        switch (msg.what) {
            case PLATFORM_MSG_AUTH_COMPLETE:
                TipsUtil.showToast(mContext, "授权成功，正在跳转登录操作…");
                if (null != dialog) {
                    dialog.dismiss();
                }

                final Platform platform = (Platform) msg.obj;
                String uniinId = msg.getData().getString("unionid");
                // Login goes ahead only with valid authorization. Without a unionid, the platform
                // user id must be non-empty, or the invalid-authentication toast is shown. A
                // unionid is used directly without that check.
                if (platform.isAuthValid()) {
                    if (TextUtils.isEmpty(uniinId)) {
                        Map<String, String> userMap = createUserInfo(platform);
                        if (!TextUtils.isEmpty(userMap.get("openid"))) {
                            doTripleLogin(userMap);
                        } else {
                            TipsUtil.showToast(mContext, "认证无效");
                        }
                    } else {
                        doTripleLogin(createUserInfoWithUniinId(platform, uniinId));
                    }
                } else {
                    TipsUtil.showToast(mContext, "认证无效");
                }
                break;
            case PLATFORM_MSG_AUTH_ERROR:
                TipsUtil.showToast(mContext, "授权操作遇到错误");
                if (null != dialog) {
                    dialog.dismiss();
                }
                break;
            case PLATFORM_MSG_AUTH_CANCEL:
                TipsUtil.showToast(mContext, "授权操作已取消");
                if (null != dialog) {
                    dialog.dismiss();
                }
                break;
            case PLATFORM_MSG_USERID_FOUND:
                TipsUtil.showToast(mContext, "用户信息已存在，正在跳转登录操作…");
                break;
        }
        // Returns false whichever case ran.
        return false;
    }

    /**
     * 第三方登录（微博、微信）
     */
    private void doTripleLogin(final Map<String, String> userMap) {
        final String openid = userMap.get("openid");
        String imgUrl = userMap.get("header").equals("") ? "none" : userMap.get("header").replace("http://", "");
        // Sex "m" maps to "2". Any other value, such as "f" or an empty string, maps to "1".
        downloadBmpAndregist(openid + "@" + platformNICK + ".com", openid, userMap.get("nickname"),
                "m".equals(userMap.get("sex")) ? "2" : "1", imgUrl);
    }

    //下载头像后注册
    private void downloadBmpAndregist(final String username, final String password, final String nickname, final String sex, final String imageUrl) {
        // Turns the imgUrl from doTripleLogin back into a full url. The marker "none" leaves the
        // url empty, which skips the download and registers with the default avatar.
        String realImageUrl = "";
        if (!"none".equals(imageUrl)) {
            realImageUrl = "http://" + imageUrl;
        }
        if (!TextUtils.isEmpty(realImageUrl)) {
            Log.e("sharesdk", "downloadBmpAndregist:   glide" + realImageUrl);
            // 地址里带有重复的协议头时，取最后一段并改用 https
            String[] parts = realImageUrl.split("://");
            if (parts.length > 2) {
                realImageUrl = "https://" + parts[2];
            }
            Log.e("sharesdk", "downloadBmpAndregist:   " + realImageUrl);

            // Glide loads the bitmap asynchronously, tied to this activity. Both success and
            // failure continue into compressImage, so registration goes ahead without an avatar
            // too, with null meaning the default image.
            Glide.with(this)
                    .asBitmap()
                    .load(realImageUrl)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            compressImage(resource, username, password, nickname, sex);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            compressImage(null, username, password, nickname, sex);
                        }
                    });
        } else {
            compressImage(null, username, password, nickname, sex);
        }
    }

    private String compressImage(Bitmap resource, final String username, final String password,
                                 final String nickname, final String sex) {
        // Avatar files go into the qzImgWc directory at the external storage root. The result of
        // mkdir is ignored, so a failure shows up only as an exception when the file is opened.
        File appDir = new File(Environment.getExternalStorageDirectory(), "qzImgWc");
        if (!appDir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            appDir.mkdir();
        }
        // A millisecond timestamp names each file, so repeated attempts create separate files
        // until a successful registration deletes the directory.
        String filePathWC = System.currentTimeMillis() + ".jpg";
        File f = new File(appDir, filePathWC);
        try {
            Bitmap realRes = resource;
            if (null == resource) {
                // A null bitmap, from a failed download or an empty url, is replaced by the
                // bundled main_mine_login image.
                realRes = BitmapFactory.decodeResource(getResources(), R.mipmap.main_mine_login);
            }

            FileOutputStream fos = new FileOutputStream(f);
            // Quality 100 is the highest JPEG setting, so the bitmap is re-encoded without any
            // quality reduction being requested.
            realRes.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            Log.e("sharesdk", "downloadBmpAndregist:   do wechat regist");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Because this call is in finally, registration runs even when writing failed, and it
            // receives the path whether or not the file was written.
            doThirdPlatRegister(username, password, nickname, sex, f.getAbsolutePath());//头像压缩完成，开始注册
        }

        return f.getAbsolutePath();
    }

    private void doThirdPlatRegister(final String username, final String password, final String nickname,
                                     final String sex, String imgPath) {
        //开始注册
        LoginModel.doTripleRegist(this, username, password, nickname, sex, imgPath, new DialogCallback<LoginBean>(activity, "登录中...") {
            @Override
            public void onSuccess(Response<LoginBean> response) {
                // Only on an HTTP success is the whole avatar directory deleted and login tried
                // with the same username and password. Other outcomes lead to nothing further in
                // this method.
                if (response.isSuccessful()) {
                    FileUtils.deleteFile(new File(Environment.getExternalStorageDirectory(), "qzImgWc"));
                    realTirpleLogin(username, password);
                }
            }
        });
    }

    private void realTirpleLogin(String username, String password) {
        LoginModel.doTripleLogin(this, username, password, new DialogCallback<LoginBean>(activity, "登录中...") {
            @Override
            public void onSuccess(Response<LoginBean> response) {
                if (response.isSuccessful()) {
                    LoginBean bean = response.body();
                    TipsUtil.showToast(mContext, bean.getMsg());
                    // Only stat "ok" counts as logged in. Otherwise the server message is toasted
                    // a second time, after the toast above.
                    if (TextUtils.equals(bean.getStat(), "ok")) {
                        // The bean is kept on the application object, and chosen user fields are
                        // saved through StorageUtil.SPSave under the key userInfo.
                        QzApplication.getInstance().loginBean = bean;

                        Map<String, Object> paramMap = new HashMap<>();
                        paramMap.put("nick", bean.getUserinfor().getNickname());
                        paramMap.put("face", bean.getUserinfor().getFace());
                        paramMap.put("sex", bean.getUserinfor().getSex());
                        paramMap.put("role", bean.getUserinfor().getRole());
                        paramMap.put("location", bean.getUserinfor().getLocation());
                        paramMap.put("token", bean.getUserinfor().getToken());
                        paramMap.put("uid", bean.getUserinfor().getUid());
                        StorageUtil.SPSave(mContext, "userInfo", paramMap);

                        // The screen is finished, and the user info is then posted on EventBus so
                        // subscribers can react to the new login.
                        activity.finish();
                        EventBus.getDefault().post(bean.getUserinfor());
                    } else {
                        TipsUtil.showToast(mContext, bean.getMsg());
                    }
                } else {
                    // On an HTTP failure the toast shows the status code and message, for example
                    // "500 Internal Server Error".
                    TipsUtil.showToast(mContext, response.code() +
                            " " + response.message());
                }
            }
        });
    }

    /**
     * Handles the phone-and-password login. The checks run in order: empty username, empty
     * password, then phone format. The first failure shows a toast and returns.
     */
    private void doLogin() {
        String password = et_password.getText().toString().trim();
        final String username = et_username.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            TipsUtil.showToast(mContext, "请输入账号");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            TipsUtil.showToast(mContext, "请输入密码");
            return;
        }
        if (!CommentUtils.checkPhone(username)) {
            TipsUtil.showToast(mContext, "请输入合法的账号");
            return;
        }

        LoginModel.doLogin(this, username, password, new DialogCallback<LoginBean>(activity, "正在登录...") {
            @Override
            public void onSuccess(Response<LoginBean> response) {
                // Uses the same success handling as realTirpleLogin: store the bean, save the user
                // fields, finish, then post on EventBus.
                if (response.isSuccessful()) {
                    final LoginBean bean = response.body();
                    TipsUtil.showToast(mContext, bean.getMsg());
                    if (TextUtils.equals(bean.getStat(), "ok")) {
                        QzApplication.getInstance().loginBean = bean;

                        Map<String, Object> paramMap = new HashMap<>();
                        paramMap.put("nick", bean.getUserinfor().getNickname());
                        paramMap.put("face", bean.getUserinfor().getFace());
                        paramMap.put("sex", bean.getUserinfor().getSex());
                        paramMap.put("role", bean.getUserinfor().getRole());
                        paramMap.put("location", bean.getUserinfor().getLocation());
                        paramMap.put("token", bean.getUserinfor().getToken());
                        paramMap.put("uid", bean.getUserinfor().getUid());
                        StorageUtil.SPSave(mContext, "userInfo", paramMap);

                        activity.finish();
                        EventBus.getDefault().post(bean.getUserinfor());
                    } else {
                        TipsUtil.showToast(mContext, bean.getMsg());
                    }
                } else {
                    TipsUtil.showToast(mContext, response.code() +
                            " " + response.message());
                }
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any OkGo requests tagged with this activity once it is destroyed.
        OkGo.getInstance().cancelTag(this);
    }
}
