/*
 * Registers a new account from a phone number, nickname and password entered on this screen, then
 * logs the user in with the reply. doRegist checks the input locally and sends the request through
 * LoginModel.doRegist, tagged with this activity so that onDestroy can cancel it. On an "ok" reply
 * the returned LoginBean becomes the application's login state, and selected user fields are saved
 * through StorageUtil under "userInfo". The screen then closes and the user info object is posted
 * on the default EventBus.
 */
package com.obmevia.diary.ui.login;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.obmevia.diary.R;
import com.obmevia.diary.bean.LoginBean;
import com.obmevia.diary.model.LoginModel;
import com.obmevia.diary.model.callback.DialogCallback;
import com.obmevia.diary.ui.QzApplication;
import com.obmevia.diary.ui.base.BaseActivity;
import com.obmevia.diary.utils.CommentUtils;
import com.obmevia.diary.utils.ScreenUtil;
import com.obmevia.diary.utils.StorageUtil;
import com.obmevia.diary.utils.TipsUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class RegistActivity extends BaseActivity {
    /**
     * Filled in initView; doRegist reads all three, so initView must run before any click can
     * reach it.
     */
    private EditText et_username,et_nick,et_password;
    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        et_username = findViewById(R.id.regist_username);
        et_nick = findViewById(R.id.regist_nick);
        et_password = findViewById(R.id.regist_password);
    }

    @Override
    protected void initEvent() {
        findViewById(R.id.regist_doRegist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRegist();
            }
        });
        findViewById(R.id.regist_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard before closing so it is not left open over the previous
                // screen.
                ScreenUtil.hideSoftKeyboard(activity);
                activity.finish();
            }
        });
        findViewById(R.id.regist_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext,LoginActivity.class));
                // Finishing here means the login screen replaces registration rather than stacking
                // on top of it.
                activity.finish();
            }
        });
        findViewById(R.id.register_agreement_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registration is not finished here, so the typed input is still there after
                // returning from the agreement.
                startActivity(new Intent(mContext,AgreementActivity.class));
            }
        });
    }

    /**
     * Checks run in a fixed order, and the first failure shows one toast and returns without any
     * request. Values are trimmed first, so input of only spaces counts as empty. The phone format
     * check runs only after all three fields are non-empty.
     */
    private void doRegist(){
        String nick = et_nick.getText().toString().trim();
        String username = et_username.getText().toString().trim();
        String password = et_password.getText().toString().trim();
        if (TextUtils.isEmpty(username)){
            TipsUtil.showToast(mContext,"请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(nick)){
            TipsUtil.showToast(mContext,"请输入昵称");
            return;
        }
        if (TextUtils.isEmpty(password)){
            TipsUtil.showToast(mContext,"请输入密码");
            return;
        }
        if (!CommentUtils.checkPhone(username)){
            TipsUtil.showToast(mContext,"请输入合法的用户名");
            return;
        }
        // Passing this as the tag is what lets cancelTag in onDestroy find and stop this request.
        LoginModel.doRegist(this,username, password,nick, new DialogCallback<LoginBean>(activity,"注册中...") {
            @Override
            public void onSuccess(Response<LoginBean> response) {
                if (response.isSuccessful()){
                    LoginBean bean = response.body();
                    // The server message is shown whether or not registration succeeded, so a
                    // rejection also reaches the user.
                    TipsUtil.showToast(mContext,bean.getMsg());
                    // Only the "ok" stat logs the user in; any other stat leaves this screen open
                    // for another try.
                    if (TextUtils.equals(bean.getStat(),"ok")){
                        QzApplication.getInstance().loginBean =bean;
                        Map<String,Object> map = new HashMap<>();
                        map.put("nick",bean.getUserinfor().getNickname());
                        map.put("face",bean.getUserinfor().getFace());
                        map.put("sex",bean.getUserinfor().getSex());
                        map.put("role",bean.getUserinfor().getRole());
                        map.put("location",bean.getUserinfor().getLocation());
                        map.put("token",bean.getUserinfor().getToken());
                        map.put("uid",bean.getUserinfor().getUid());
                        // Readers of "userInfo" must use these same key names.
                        StorageUtil.SPSave(mContext,"userInfo",map);
                        finish();
                        EventBus.getDefault().post(bean.getUserinfor());
                    }
                }else {
                    // Failed HTTP responses show the status code and message instead of a body
                    // message.
                    TipsUtil.showToast(mContext,response.code()+" " +response.message());
                }
            }
        });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_regist;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The tag matches the one given in doRegist, so a reply arriving after the screen is gone
        // does not run its callback.
        OkGo.getInstance().cancelTag(this);//停止请求
    }
}
