/*
 * Hosts the app's three bottom tabs, switching fragments inside one container while restyling the
 * tab icons and labels, and runs startup work around them. onCreate styles the status bar, sets
 * the layout, starts a token-based auto login, connects the HMS push client, wires the tabs and
 * shows the home tab, then shows the consent dialog until consent is stored. A successful auto
 * login is published to the application object, to shared preferences and on EventBus. Intents
 * carrying the qiezi_dialy marker yield a page name that is opened through WrapIntent, and the
 * back key is shared between the video player and a two-press exit.
 */
package com.obmevia.diary.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.diary.R;
import com.obmevia.diary.bean.LoginBean;
import com.obmevia.diary.model.LoginModel;
import com.obmevia.diary.model.callback.JsonCallback;
import com.obmevia.diary.ui.main.fuli.FuliFragment;
import com.obmevia.diary.ui.main.home.HomePageFragment;
import com.obmevia.diary.ui.main.mine.MineFragment;
import com.obmevia.diary.utils.ScreenUtil;
import com.obmevia.diary.utils.StorageUtil;
import com.obmevia.diary.widget.WrapIntent;
import com.obmevia.diary.widget.dialog.AuthorDialog;
import com.obmevia.diary.widget.dialog.BaseDialog;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;
import com.lzy.okgo.model.Response;
import com.mob.MobSDK;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Registers itself as both listeners of the HMS client, so the connect lifecycle calls back into
 * onConnected, onConnectionSuspended and onConnectionFailed below.
 */
public class MainActivity extends AppCompatActivity
        implements HuaweiApiClient.ConnectionCallbacks,
        HuaweiApiClient.OnConnectionFailedListener{
    private HomePageFragment homePageFragment;
    private FuliFragment fuliFragment;
    private MineFragment mineFragment;

    /**
     * Tags under which each tab fragment is added; findFragmentByTag uses them to reuse a fragment
     * the manager already holds, such as one restored after the activity is recreated, instead of
     * adding a duplicate.
     */
    private static final String FRAGMENT_ONE_TAG = "fragment_one";
    private static final String FRAGMENT_TWO_TAG = "fragment_two";
    private static final String FRAGMENT_THREE_TAG= "fragment_three";

    private ImageView home_img;
    private ImageView fuli_img;
    private ImageView mine_img;
    private TextView home_tv;
    private TextView fuli_tv;
    private TextView mine_tv;

    private static final String TAG = "MainActivity";
    private static final int REQUEST_HMS_RESOLVE_ERROR = 1000;
    private HuaweiApiClient client;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; starting at 0 puts
     * the first press outside the two-second window.
     */
    private long exitTime = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtil.hideStatusBar(this);
        // From API 23 the layout extends under the status bar and the light flag draws dark status
        // icons; on API 21 and 22 the bar is painted with the theme's colorBackground instead,
        // falling back to the literal color when the attribute is absent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TypedArray a = getTheme().obtainStyledAttributes(
                    new int[]{android.R.attr.colorBackground, android.R.attr.textColorPrimary});
            int statusBarColor = a.getColor(0, 0xd8d8d8);
            a.recycle();
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(statusBarColor);
        }
        // The layout must be set before initView, initEvent and initHomeFragment look up views by
        // id, and initView must run before initHomeFragment because clearImgAndTv uses the fields
        // it fills.
        setContentView(R.layout.activity_main);
        autoLogin();
        initHuaweiApi();
        initView();
        initEvent();
        initHomeFragment();
        // The consent dialog appears on every launch until the stored flag equals "t"; a missing
        // value defaults to "f".
        if (!TextUtils.equals(StorageUtil.getValue(this, "authorization", "f"), "t")) {
            showAuthorDialog();
        }
    }

    /**
     * Agreeing stores authorization=t in the userInfo preferences and only then initialises
     * MobSDK, matching QzApplication, which skips MobSDK until consent exists; disagreeing closes
     * the activity.
     */
    private void showAuthorDialog(){
        AuthorDialog authorDialog = new AuthorDialog(this, null);
        authorDialog.setOnBaseDialogItemClickListener(new BaseDialog.OnBaseDialogItemClickListener() {
            @Override
            public void OnItemClick(BaseDialog dialog, View view) {
                if (view.getId() == R.id.author_agree) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("authorization", "t");
                    StorageUtil.SPSave(MainActivity.this, "userInfo", params);
                    MobSDK.init(getApplication());
                    dialog.dismiss();
                } else if (view.getId() == R.id.author_disagree) {
                    dialog.dismiss();
                    finish();
                }
            }
        });
        authorDialog.show();
    }

    /**
     * Builds a client for the push API with this activity as both listeners; connect is
     * asynchronous, and success arrives in onConnected, which then requests a push token.
     */
    private void initHuaweiApi() {
        client = new HuaweiApiClient.Builder(this)
                .addApi(HuaweiPush.PUSH_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        client.connect();
    }

    /**
     * Reuses the token saved by an earlier login; with no token no request is sent.
     */
    private void autoLogin(){
        SharedPreferences sharedPreferences = MainActivity.this
                .getSharedPreferences("userInfo", MODE_PRIVATE);
        String token = sharedPreferences.getString("token", "");
        if (!TextUtils.isEmpty(token)){
            LoginModel.autoLogin(MainActivity.this, token, new JsonCallback<LoginBean>() {
                @Override
                public void onSuccess(Response<LoginBean> response) {
                    if (response.isSuccessful()){
                        LoginBean loginBean = response.body();
                        // Only a stat of "ok" counts as a login: the bean becomes the shared
                        // loginBean that QzApplication.isLogin checks, the profile fields
                        // overwrite the saved userInfo entries including the token, and the user
                        // info is posted on EventBus. Any other stat or an unsuccessful response
                        // leaves the stored state untouched.
                        if (TextUtils.equals(loginBean.getStat(), "ok")){
                            QzApplication.getInstance().loginBean =  loginBean;
                            Map<String, Object> params = new HashMap<>();
                            params.put("nick", loginBean.getUserinfor().getNickname());
                            params.put("face", loginBean.getUserinfor().getFace());
                            params.put("sex", loginBean.getUserinfor().getSex());
                            params.put("role", loginBean.getUserinfor().getRole());
                            params.put("location", loginBean.getUserinfor().getLocation());
                            params.put("token", loginBean.getUserinfor().getToken());
                            params.put("uid", loginBean.getUserinfor().getUid());
                            StorageUtil.SPSave(MainActivity.this, "userInfo", params);
                            EventBus.getDefault().post(loginBean.getUserinfor());
                        }
                    }
                }
            });
        }
    }

    private void initEvent() {
        findViewById(R.id.main_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initHomeFragment();
            }
        });
        findViewById(R.id.main_fuli).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initFuliFragment();
            }
        });
        findViewById(R.id.main_mine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initMineFragment();
            }
        });
    }

    private void initView(){
        home_img = findViewById(R.id.main_home_img);
        fuli_img = findViewById(R.id.main_fuli_img);
        mine_img = findViewById(R.id.main_mine_img);
        home_tv = findViewById(R.id.main_home_tv);
        fuli_tv = findViewById(R.id.main_fuli_tv);
        mine_tv = findViewById(R.id.main_mine_tv);
    }

    /**
     * Each tab method follows the same order: reset all tab styles, highlight its own, find or add
     * its fragment under its tag, then hide every known fragment and show its own in one
     * transaction. The show comes after hideFragment because transaction operations run in order,
     * so the selected fragment ends visible even though it was hidden too.
     */
    private void initHomeFragment(){
        clearImgAndTv();
        home_tv.setTextColor(getResources().getColor(R.color.yellow));
        home_img.setImageResource(R.mipmap.main_home_select);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        homePageFragment = (HomePageFragment)getSupportFragmentManager().findFragmentByTag(FRAGMENT_ONE_TAG);
        // A fragment is added only when the manager holds none with this tag, so repeated taps
        // never stack copies in main_content.
        if (null == homePageFragment) {
            homePageFragment = new HomePageFragment();
            transaction.add(R.id.main_content, homePageFragment, FRAGMENT_ONE_TAG);
        }
        hideFragment(transaction);
        transaction.show(homePageFragment);
        transaction.commit();
    }

    private void initFuliFragment(){
        clearImgAndTv();
        fuli_tv.setTextColor(getResources().getColor(R.color.yellow));
        fuli_img.setImageResource(R.mipmap.main_fuli_select);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        fuliFragment = (FuliFragment)getSupportFragmentManager().findFragmentByTag(FRAGMENT_TWO_TAG);
        if (null == fuliFragment) {
            fuliFragment = new FuliFragment();
            transaction.add(R.id.main_content, fuliFragment, FRAGMENT_TWO_TAG);
        }
        hideFragment(transaction);
        transaction.show(fuliFragment);
        transaction.commit();
    }

    private void initMineFragment(){
        clearImgAndTv();
        mine_tv.setTextColor(getResources().getColor(R.color.yellow));
        mine_img.setImageResource(R.mipmap.main_mine_select);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        mineFragment = (MineFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_THREE_TAG);
        if (null == mineFragment) {
            mineFragment = new MineFragment();
            transaction.add(R.id.main_content, mineFragment, FRAGMENT_THREE_TAG);
        }
        hideFragment(transaction);
        transaction.show(mineFragment);
        transaction.commit();
    }

    /**
     * Resets all three tabs to the normal icon and gray text so the caller can highlight exactly
     * one.
     */
    private void clearImgAndTv(){
        home_img.setImageResource(R.mipmap.main_home_normal);
        fuli_img.setImageResource(R.mipmap.main_fuli_normal);
        mine_img.setImageResource(R.mipmap.main_mine_normal);

        home_tv.setTextColor(getResources().getColor(R.color.tv_gray));
        fuli_tv.setTextColor(getResources().getColor(R.color.tv_gray));
        mine_tv.setTextColor(getResources().getColor(R.color.tv_gray));
    }

    /**
     * Hides only fragments whose fields are set; a tab that was never opened has a null field and
     * nothing to hide.
     */
    public void hideFragment(FragmentTransaction transaction) {
        // 如果不为空，就先隐藏起来
        if (null != homePageFragment) {
            transaction.hide(homePageFragment);
        }
        if (null != fuliFragment) {
            transaction.hide(fuliFragment);
        }
        if (null != mineFragment) {
            transaction.hide(mineFragment);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the video player first, and a press it consumes stops here. Otherwise a
        // press more than 2000 ms after the last toast shows the toast and restarts the window;
        // e.g. presses at 10000 and 11500 ms differ by 1500, so the second finishes the activity
        // and ends the process. Returning true in both branches stops the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (NiceVideoPlayerManager.instance().onBackPressd()) return true;
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(this, "再点一次退出", Toast.LENGTH_LONG).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the shared video player each time the activity stops.
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
    }

    @Override
    public void onConnected() {
        Log.i(TAG, "HuaweiApiClient 连接成功");
        getTokenAsyn();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.i(TAG, "HuaweiApiClient 连接断开");
        // After a suspension the client reconnects at once, which leads back to onConnected and
        // another token request.
        client.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.i(TAG, "HuaweiApiClient连接失败，错误码：" + result.getErrorCode());
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disconnects the client built in onCreate; initHuaweiApi runs in every onCreate, so
        // client is set here.
        client.disconnect();
    }

    /**
     * Counts onResume calls so the launch intent's page is opened only on the first resume, not
     * each time the user returns to this activity.
     */
    int onResumeShow = 0;
    @Override
    protected void onResume() {
        super.onResume();
        Intent mIntent = getIntent();
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // toUri with URI_INTENT_SCHEME puts the data part before a "#Intent;...;end" suffix
        // holding flags and extras, so the first "#" marks the end of the page name.
        String data = mIntent.toUri(Intent.URI_INTENT_SCHEME);
        // The page name runs from one character after the marker up to the first "#"; e.g.
        // "...qiezi_dialy/detail#Intent;..." yields "detail". With no "#", indexOf gives -1 and
        // the check fails, as it does when the marker ends at or after the "#", so substring never
        // gets an inverted range.
        if (!TextUtils.isEmpty(data) && data.contains("qiezi_dialy") && data.indexOf("qiezi_dialy")+"qiezi_dialy".length() < data.indexOf("#")){
            String pageNmae = data.substring(data.indexOf("qiezi_dialy")+"qiezi_dialy".length()+1, data.indexOf("#"));
            if (!TextUtils.isEmpty(pageNmae) && onResumeShow == 0){
                startActivity(new WrapIntent(  MainActivity.this, pageNmae));
            }
        }
        onResumeShow++;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String data = intent.toUri(Intent.URI_INTENT_SCHEME);
        // Parse data; the inner link sits between the marker and the "#" of the intent's extras
        if (!TextUtils.isEmpty(data) && data.contains("qiezi_dialy") && data.indexOf("qiezi_dialy")+"qiezi_dialy".length() < data.indexOf("#")){
            String pageNmae = data.substring(data.indexOf("qiezi_dialy")+"qiezi_dialy".length()+1, data.indexOf("#"));
            if (!TextUtils.isEmpty(pageNmae)){
                startActivity(new WrapIntent(  MainActivity.this, pageNmae));
            }
        }
    }

    /**
     * Requests a push token only while the client is connected; the result arrives asynchronously
     * in the callback.
     */
    private void getTokenAsyn() {
        if (!client.isConnected()){
            Log.i(TAG, "获取token失败，原因：HuaweiApiClient未连接");
            return;
        }
        PendingResult<TokenResult> tokenResult = HuaweiPush.HuaweiPushApi.getToken(client);
        tokenResult.setResultCallback(new ResultCallback<TokenResult>() {
            @Override
            public void onResult(TokenResult result) {
            }
        });
    }
}
