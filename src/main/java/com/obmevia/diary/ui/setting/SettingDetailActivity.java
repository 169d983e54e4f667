/*
 * Edits either the user's nickname or password on one screen, chosen by the "from" intent extra:
 * "rePw" selects password mode, and any other value (or none) selects nickname mode. initView
 * reads the extras and adjusts the layouts, initEvent sends the top bar's right button to
 * resetPassword or resetNick by the same test, and initData pre-fills the nickname. Each reset
 * checks its input, calls LoginModel, and closes the screen when the reply's "stat" is "ok".
 * Requests tagged with this activity are cancelled in onDestroy.
 */
package com.obmevia.diary.ui.setting;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obmevia.diary.R;
import com.obmevia.diary.bean.LoginBean;
import com.obmevia.diary.model.LoginModel;
import com.obmevia.diary.model.callback.JsonCallback;
import com.obmevia.diary.ui.base.BaseActivity;
import com.obmevia.diary.utils.TipsUtil;
import com.obmevia.diary.widget.topbar.TopBar;
import com.obmevia.diary.widget.topbar.TopBarListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingDetailActivity extends BaseActivity {

    public TopBar bar;
    private String nick;
    private EditText et_nick;
    private EditText oldP;
    private EditText newP;
    /**
     * Mode selector from the launching intent. It is compared with "rePw" both in initView and on
     * each right-button tap, so the two checks must stay in step.
     */
    private String from;

    @Override
    protected void initView() {
        bar = (TopBar) findViewById(R.id.bar);
        LinearLayout rePwLayout = (LinearLayout) findViewById(R.id.setting_detail_rePassw);
        LinearLayout nickLayout = (LinearLayout) findViewById(R.id.setting_detail_nick);
        from = getIntent().getStringExtra("from");

        // Only password mode changes visibility. In nickname mode both layouts keep whatever
        // visibility the layout file gives them, and the nick extra is read only in this branch.
        if (TextUtils.equals("rePw", from)) {
            bar.setTitleCenter("重置密码");
            rePwLayout.setVisibility(View.VISIBLE);
            nickLayout.setVisibility(View.GONE);
        } else {
            nick = getIntent().getStringExtra("nick");
        }
        et_nick = (EditText) findViewById(R.id.setting_detail_nick_et);
        oldP = (EditText) findViewById(R.id.setting_detail_oldP);
        newP = (EditText) findViewById(R.id.setting_detail_newP);
    }


    @Override
    protected void initEvent() {
        bar.setTbListener(new TopBarListener() {
            @Override
            public void onRetBtnClick() {
                activity.finish();
            }

            @Override
            public void onRightBtnClick() {
                if (TextUtils.equals("rePw", from)) {
                    resetPassword();
                } else {
                    resetNick();
                }

            }

            @Override
            public void onDoneBtnClick() {

            }

            @Override
            public void onCancelBtnClick() {

            }
        });

    }

    private void resetNick() {
        // The text is trimmed, so a name of only spaces counts as empty and is rejected before any
        // request is sent.
        final String nickName = et_nick.getText().toString().trim();
        if (TextUtils.isEmpty(nickName)) {
            TipsUtil.showToast(mContext, "请输入昵称");
            return;
        }

        LoginModel.resetNick(this, nickName, new JsonCallback<String>() {

            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful()) {
                    String bodyT = response.body();

                    try {
                        JSONObject reply = new JSONObject(bodyT);
                        // The server's msg is shown whether or not the change succeeded. If msg or
                        // stat is absent, or the body isn't JSON, the JSONException is only logged
                        // and the screen stays open.
                        TipsUtil.showToast(mContext, reply.getString("msg"));
                        if (TextUtils.equals("ok", reply.getString("stat"))) {
                            // On success the new name is applied in three places: the shared login
                            // bean, an EventBus post of a bean carrying only the nickname, and the
                            // result intent returned to the caller under the key "nick".
                            LoginBean.UserinforBean useri = new LoginBean.UserinforBean();
                            useri.setNickname(nickName);
                            application.loginBean.getUserinfor().setNickname(nickName);
                            EventBus.getDefault().post(useri);

                            setResult(RESULT_OK, new Intent().putExtra("nick", nickName));

                            activity.finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    TipsUtil.showToast(mContext, response.code() + "  " + response.message());
                }
            }
        });

    }


    private void resetPassword() {
        String oldPwd = oldP.getText().toString().trim();
        String newPwd = newP.getText().toString().trim();
        // Both fields are trimmed and must be non-empty; the two values are not compared with each
        // other here.
        if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)) {
            TipsUtil.showToast(mContext, "请填写完整信息");
            return;
        }

        LoginModel.resetPassword(this, oldPwd, newPwd, new JsonCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful()) {
                    String bodyT = response.body();
                    try {
                        JSONObject reply = new JSONObject(bodyT);
                        TipsUtil.showToast(mContext, reply.getString("msg"));
                        // Unlike the nickname path, success sets no result and posts no event; it
                        // only closes the screen.
                        if (TextUtils.equals("ok", reply.getString("stat"))) {
                            activity.finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A non-successful HTTP reply shows the status code and message joined by two
                    // spaces, for example "500  Internal Server Error".
                    TipsUtil.showToast(mContext, response.code() + "  " + response.message());
                }

            }
        });

    }

    @Override
    protected void initData() {
        // nick is set only in nickname mode, so in password mode the field is left untouched. This
        // relies on initView having stored nick before initData reads it.
        if (!TextUtils.isEmpty(nick)) {
            et_nick.setText(nick);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any OkGo request tagged with this activity. The LoginModel calls receive this
        // activity as their first argument.
        OkGo.getInstance().cancelTag(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_detail;
    }


}
