package com.obmevia.diary;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ImageView;

import cn.sharesdk.framework.ShareSDK;

import java.net.URLEncoder;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;

public class WelcomeActivity extends Activity {
    PhotoApplication app = null;
    String username = "";
    String password = "";
    private FinalBitmap fb;
    private ImageView splashView = null;
    SharedPreferences prefs;
    String firstFlag;
    int savedVersionCode;

    public void loadSysInfo() {
        String sysUrl = app.buildRequestUrl("http://www.diaryhost.example/daily/sys.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=android&v=OS_VERSION&mycity=THECITY&appver=APPVERSION&source=daily");
        FinalHttp fh = new FinalHttp();
        fh.get(sysUrl, new SysInfoCallback(this));
    }

    public void autoLogin() {
        prefs = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        username = prefs.getString("username", "");
        password = prefs.getString("password", "");
        if (!username.equals("") && !password.equals("")) {
            String loginUrl = "http://www.diaryhost.example/daily/ul.php?e=E_MAIL&p=PASSWORD&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=android&v=OS_VERSION&mycity=THECITY&appver=APPVERSION&source=daily".replaceAll("E_MAIL", URLEncoder.encode(username)).replaceAll("PASSWORD", URLEncoder.encode(password));
            new LoginTask(this).execute(new String[]{loginUrl});
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        ShareSDK.initSDK(this);
        app = (PhotoApplication)getApplication();
        fb = FinalBitmap.create(this);
        loadSysInfo();

        PackageManager pm = getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int currentVersionCode = info.versionCode;
        prefs = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        autoLogin();
        firstFlag = prefs.getString("first", "1");
        savedVersionCode = prefs.getInt("vscode", 0);
        new Thread(new SysInfoRunnable(this, currentVersionCode)).start();
    }

    protected void onPause() {
        super.onPause();
        WelcomeActivity.this.finish();
    }
}
