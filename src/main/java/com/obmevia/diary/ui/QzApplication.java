/*
 * Process-wide application object: it holds the singleton instance and context, the shared login
 * state and device info, and configures networking and crash handling, plus, in the main process
 * only, the X5 web core, the nine-grid image loader and MobSDK. Other classes reach this state
 * through getInstance, which returns null until onCreate has run. changeurl fills device
 * placeholders in URLs and appends city and version parameters, and isLogin gates features on the
 * stored login, opening LoginActivity when there is none.
 */
package com.obmevia.diary.ui;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.obmevia.diary.bean.LoginBean;
import com.obmevia.diary.ui.login.LoginActivity;
import com.obmevia.diary.utils.CommentUtils;
import com.obmevia.diary.utils.CrashHandler;
import com.obmevia.diary.utils.Phoneinfo;
import com.obmevia.diary.utils.StorageUtil;
import com.lzy.ninegrid.NineGridView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.SPCookieStore;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.mob.MobSDK;
import com.tencent.smtt.sdk.QbSdk;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.OkHttpClient;

public class QzApplication extends Application {

    /**
     * Set in onCreate; static so any component can reach the application through getInstance once
     * it has started.
     */
    private static QzApplication mInstance = null;
    private static Context mContext;
    private Typeface typeface;
    public int invite = -1;
    /**
     * Sent by changeurl as the appver parameter.
     */
    public String newver = "v1.8.8";

    public static QzApplication getInstance() {
        return mInstance;
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * Filled by MainActivity's auto login and read by isLogin.
     */
    public LoginBean loginBean;
    //获取配置信息
    public Phoneinfo pinfor = null;
    //选择的城市
    public String selectcity = "";

    @Override
    public void onCreate() {
        super.onCreate();
        // Device info is gathered first because changeurl reads pinfor.
        pinfor = Phoneinfo.getPhoneInfo(this);
        mInstance = this;
        mContext = getApplicationContext();
        // The font is loaded once here and shared through getTypeface.
        typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/PingFangMedium.ttf");
        initOkGo();
        CrashHandler.getInstance().init(getApplicationContext());
        String processName = CommentUtils.getCurProcessName(getApplicationContext());
        // Application.onCreate runs in every process of the app, so the SDK setup below is limited
        // to the process named after the package.
        if ("com.obmevia.diary".equals(processName)) {
            initX5Environment();
            NineGridView.setImageLoader(new GlideImageLoader());
            initSmallVideo();
            //获取授权开关
            String authorization = StorageUtil.getValue(this, "authorization", "f");
            // Without stored consent ("t") MobSDK stays uninitialised; MainActivity's dialog
            // initialises it once the user agrees.
            if (!TextUtils.equals(authorization, "t")) {
                return;
            }
            MobSDK.init(this);
        } else if ("webv".equals(processName)) {
        }
    }

    public Typeface getTypeface() {
        return typeface;
    }

    /**
     * A user counts as logged in only when loginBean exists and its uid is positive; otherwise
     * LoginActivity is opened from the given context and false is returned, so callers simply stop
     * on false.
     */
    public boolean isLogin(Context context) {
        if (loginBean != null && loginBean.getUserinfor().getUid() > 0) {
            return true;
        } else {
            context.startActivity(new Intent(context, LoginActivity.class));
        }
        return false;
    }

    /**
     * 替换url中的设备参数占位符
     *
     * @param url --原始地址
     * @return --最终地址
     */
    public String changeurl(String url) {
        //设备ID
        String IMEI = "";
        // Each placeholder gets a URL-encoded value, or an empty string when its source field is
        // null.
        if (pinfor.mIMEI != null) {
            IMEI = URLEncoder.encode(pinfor.mIMEI);
        }
        String MODAL = "";
        if (pinfor.mManufacturerName != null) {
            MODAL = URLEncoder.encode(pinfor.mManufacturerName + ":" + pinfor.mModelName);
        }
        String DEVICE = "";
        if (pinfor.mCupInfo != null) {
            DEVICE = URLEncoder.encode(pinfor.mCupInfo + ":" + pinfor.mTotalMem);
        }
        String OS_VERSION = URLEncoder.encode("" + pinfor.mSysVersion);
        String LOCATION = "";
        // replaceAll treats the placeholder names as patterns that match literally, and encoded
        // values contain no "$" or "\", so they are inserted as-is; e.g. "?id=IMEI&loc=LOCATION"
        // with IMEI 123 becomes "?id=123&loc=" because LOCATION is always empty.
        String finalurl = url.replaceAll("IMEI", IMEI).replaceAll("DEVICE", DEVICE).replaceAll("MODAL", MODAL).replaceAll("OS_VERSION", OS_VERSION).replaceAll("LOCATION", LOCATION);
        // Parameters are appended with "&", so the url must already carry a query string; appver
        // is always added and mcity only when a city is selected. UTF-8 is always supported, so
        // the catch is not reached in practice.
        try {
            if (!selectcity.equals("")) {
                finalurl += ("&mcity=" + URLEncoder.encode(selectcity, "utf-8"));
            }
            finalurl += ("&appver=" + URLEncoder.encode(newver, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return finalurl;
    }

    private void initSmallVideo() {
    }

    private class GlideImageLoader implements NineGridView.ImageLoader {
        @Override
        public void onDisplayImage(Context context, ImageView imageView, String url) {
            // Thumbnails are center-cropped, loaded at high priority and cached on disk by Glide's
            // automatic strategy.
            RequestOptions requestOptions = new RequestOptions()
                    .centerCrop()
                    .priority(Priority.HIGH)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

            Glide.with(context).load(url).apply(requestOptions).into(imageView);
        }

        @Override
        public Bitmap getCacheImage(String url) {
            // NineGridView is never given a cached bitmap.
            return null;
        }
    }

    /**
     * 初始化腾讯内核
     */
    private void initX5Environment() {
        // The TBS settings are passed before the X5 core is initialised.
        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        QbSdk.initTbsSettings(map);
        QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
            }

            @Override
            public void onViewInitFinished(boolean success) {
                // Only the view-initialisation result is logged; success tells whether the X5 core
                // loaded.
                Log.e("@@", "加载内核是否成功:" + success);
            }
        });
    }

    /**
     * 初始化OKGO网络
     */
    private void initOkGo() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Connecting times out after one minute, reading and writing after five.
        builder.connectTimeout(1, TimeUnit.MINUTES);
        builder.writeTimeout(5, TimeUnit.MINUTES);
        builder.readTimeout(5, TimeUnit.MINUTES);

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("OkGo");
        loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);        //log打印级别，决定了log显示的详细程度
        loggingInterceptor.setColorLevel(Level.INFO);                               //log颜色级别，决定了log在控制台显示的颜色
        builder.addInterceptor(loggingInterceptor);

        // Cookies persist in SharedPreferences through SPCookieStore, so they survive app
        // restarts.
        CookieJarImpl cookieJar = new CookieJarImpl(new SPCookieStore(this));
        builder.cookieJar(cookieJar);

        // A retry count of 0 means a failed request is reported once rather than repeated.
        OkGo.getInstance().init(this)
                .setRetryCount(0)
                .setOkHttpClient(builder.build());
    }

    public String getCookiestr() {
        return "";
    }
}
