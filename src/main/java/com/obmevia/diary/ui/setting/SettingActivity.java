/*
 * Shows the signed-in user's nickname and avatar and opens the nickname and password editors, the
 * push settings screen, the avatar picker and sign-out. The nickname comes from the launching
 * intent or, failing that, from the login bean held by the application, and nickName tracks the
 * name on screen so the editor opens with it. Changing the avatar runs permission request, image
 * picker, onActivityResult, then resetHead, which on an ok reply shows the local file and marks
 * the stored face with a changeLocal suffix. Avatar changes and sign-out are posted on EventBus.
 */
package com.obmevia.diary.ui.setting;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obmevia.diary.R;
import com.obmevia.diary.bean.LoginBean;
import com.obmevia.diary.model.LoginModel;
import com.obmevia.diary.model.callback.JsonCallback;
import com.obmevia.diary.ui.base.BaseActivity;
import com.obmevia.diary.utils.FileUtils;
import com.obmevia.diary.utils.TipsUtil;
import com.obmevia.diary.widget.MyGlideEngine;
import com.obmevia.diary.widget.topbar.TopBar;
import com.obmevia.diary.widget.topbar.TopBarListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

public class SettingActivity extends BaseActivity {

    private TopBar bar;
    private ImageView head;
    private TextView nick;

    /**
     * Request code for the detail editor; only the nickname launch expects a result, and the
     * password launch uses startActivity.
     */
    public static final int REQUEST_CODE_DETAIL = 0x78;
    private static final int REQUEST_PHOTO_ALBUM = 0x67;
    private String nickName;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initView() {
        bar=(TopBar)findViewById(R.id.bar);
        head=(ImageView)findViewById(R.id.setting_head);
        nick=(TextView) findViewById(R.id.setting_nick);
    }

    @Override
    protected void initData() {
        nickName=getIntent().getStringExtra("nick");
        if(!TextUtils.isEmpty(nickName)){
            nick.setText(nickName);
        } else {
            nick.setText(application.loginBean.getUserinfor().getNickname());
        }
        // The editor is handed the name shown, also when the extra was empty.
        nickName = nick.getText().toString();

        // A face containing changeLocal is a local file path stored by resetHead and loaded once
        // the marker is stripped; otherwise face is a name appended to the base address. For
        // example, a picked path /x/a.jpg is stored as /x/a.jpgchangeLocal and loaded here as
        // /x/a.jpg.
        if (application.loginBean.getUserinfor().getFace().contains("changeLocal")) {
            Glide.with(this).load(application.loginBean.getUserinfor().getFace().replace("changeLocal","")).into(head);
        } else {
            Glide.with(this).load("https://pics.example/" + application.loginBean.getUserinfor().getFace()).into(head);
        }
    }

    @Override
    protected void initEvent() {
        bar.setTbListener(new TopBarListener() {
            @Override
            public void onRetBtnClick() {
                activity.finish();
            }

            @Override
            public void onCancelBtnClick() {

            }

            @Override
            public void onDoneBtnClick() {

            }

            @Override
            public void onRightBtnClick() {

            }
        });
        findViewById(R.id.setting_nick_gp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The from extra tells the editor which field to edit; the current name goes along
                // as its starting text.
                startActivityForResult(new Intent(mContext,SettingDetailActivity.class)
                        .putExtra("from","nick")
                        .putExtra("nick",nickName),REQUEST_CODE_DETAIL);
            }
        });
        findViewById(R.id.setting_rePassw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext,SettingDetailActivity.class)
                        .putExtra("from","rePw"));
            }
        });
        findViewById(R.id.setting_push).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext,IndividuationActvity.class));
            }
        });
        findViewById(R.id.setting_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-out clears the in-memory login, the stored profile, token and uid keys and
                // the cookies, then posts an empty UserinforBean on EventBus.
                application.loginBean=null;
                SharedPreferences.Editor edit = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit();
                edit.remove("nick");
                edit.remove("face");
                edit.remove("sex");
                edit.remove("role");
                edit.remove("location");
                edit.remove("token");
                edit.remove("uid");
                // commit writes synchronously, so the keys are gone before the screen closes.
                edit.commit();
                removeCookies();
                EventBus.getDefault().post(new LoginBean.UserinforBean());

                // The folder under the app's external DCIM directory is deleted along with the
                // stored keys.
                String mSavePath = mContext.getExternalFilesDir(Environment.DIRECTORY_DCIM) + "/qzdialy_info";
                FileUtils.deleteFile(new File(mSavePath));
                activity.finish();
            }
        });
        head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storage permission is asked first; the picker opens only when it is granted,
                // otherwise a toast is shown.
                new RxPermissions(activity)
                        .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean granted) {
                                if(granted){
                                    //选取图片
                                    Matisse.from(activity)
                                            .choose(MimeType.ofImage(),false)
                                            .maxSelectable(1)
                                            .imageEngine(new MyGlideEngine())
                                            .forResult(REQUEST_PHOTO_ALBUM);
                                }else{
                                    TipsUtil.showToast(
                                            mContext,
                                            "您没有授权该权限，请在设置中打开授权");
                                }
                            }
                        });
            }
        });
    }
    public void removeCookies(){
        // Empties OkGo's cookie store, so later requests go out without the old cookies.
        OkGo.getInstance().getCookieJar().getCookieStore().removeAllCookie();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode){
                case REQUEST_PHOTO_ALBUM:
                    List<String> mSelected = Matisse.obtainPathResult(data);
                    // With at most one selectable image, the first path is the picked one.
                    String head_img=mSelected.get(0);
                    //更新头像
                    resetHead(head_img);
                    break;
                case REQUEST_CODE_DETAIL:
                    String nick=data.getStringExtra("nick");
                    // An empty nick from the editor leaves the current name on screen.
                    if(!TextUtils.isEmpty(nick)){
                        this.nick.setText(nick);
                        // The next edit starts from the new name, not the old one.
                        nickName = nick;
                    }
                    break;
            }
        }
    }

    private void resetHead(String head_img) {
        // The reply body is JSON with stat and msg; msg is shown whatever stat is, and only stat
        // equal to ok changes the avatar.
        LoginModel.resetHead(this, head_img, new JsonCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                if(response.isSuccessful()){
                    try {
                        JSONObject jo=new JSONObject(response.body());
                        String stat=jo.getString("stat");
                        String msg=jo.getString("msg");
                        TipsUtil.showToast(mContext,msg);
                        if(TextUtils.equals("ok",stat)){
                            // The local file is shown at once, and face gets the changeLocal
                            // suffix both in the posted bean and in the application's login bean,
                            // so initData loads it as a local path next time.
                            Glide.with(mContext).load(head_img).into(head);
                            LoginBean.UserinforBean userinforBean=new LoginBean.UserinforBean();
                            userinforBean.setFace(head_img+"changeLocal");
                            application.loginBean.getUserinfor().setFace(head_img+"changeLocal");
                            EventBus.getDefault().post(userinforBean);
                        }
                    } catch (JSONException e) {
                        // A reply that is not valid JSON is only printed; no toast appears.
                        e.printStackTrace();
                    }
                }else{
                    // A failed HTTP reply shows its status code and message, for example "500
                    // Internal Server Error".
                    TipsUtil.showToast(mContext, response.code() + " " + response.message());
                }
            }
        });
    }
}
