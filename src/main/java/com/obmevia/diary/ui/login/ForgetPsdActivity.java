/*
 * Lets a user ask the server to reset a forgotten password by giving a phone number. initView
 * moves the top bar below the status bar and finds the phone field. initEvent wires the bar's
 * return button and the submit button, which calls retrievePassword. That method checks the
 * trimmed phone locally, sends it through LoginModel.forgetPsd, and shows a toast for whichever
 * outcome the plain-string reply gives.
 */
package com.obmevia.diary.ui.login;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obmevia.diary.R;
import com.obmevia.diary.model.LoginModel;
import com.obmevia.diary.model.callback.StringDialogCallback;
import com.obmevia.diary.ui.base.BaseActivity;
import com.obmevia.diary.utils.CommentUtils;
import com.obmevia.diary.utils.ScreenUtil;
import com.obmevia.diary.utils.TipsUtil;
import com.obmevia.diary.widget.topbar.TopBar;
import com.obmevia.diary.widget.topbar.TopBarListener;
import com.lzy.okgo.model.Response;

public class ForgetPsdActivity extends BaseActivity {
    private TopBar bar;
    private EditText et_phone;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget_psd;
    }

    @Override
    protected void initView() {
        bar = findViewById(R.id.bar);
        // The status bar height becomes the bar's top margin, which moves the bar down by exactly
        // that amount.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bar.getLayoutParams();
        params.topMargin = ScreenUtil.getStatusBarHeight(mContext);
        bar.setLayoutParams(params);
        et_phone = findViewById(R.id.forget_psd_phone);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initEvent() {
        bar.setTbListener(new TopBarListener() {
            @Override
            public void onRetBtnClick() {
                // The soft keyboard is hidden first because the phone field may still have focus
                // when the screen closes.
                ScreenUtil.hideSoftKeyboard(activity);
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

        findViewById(R.id.forget_psd_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retrievePassword();
            }
        });
    }

    private void retrievePassword() {
        String phone = et_phone.getText().toString().trim();
        // The checks run in order: empty input, then CommentUtils.checkPhone. Each failure shows
        // its own toast and returns before any request is sent.
        if (TextUtils.isEmpty(phone)) {
            TipsUtil.showToast(mContext, "请输入手机号");
            return;
        }
        if (!CommentUtils.checkPhone(phone)){
            TipsUtil.showToast(mContext, "请输入合法手机号");
            return;
        }
        LoginModel.forgetPsd(this, phone, new StringDialogCallback(this){
            @Override
            public void onSuccess(Response<String> response) {
                // The server answers with a bare string, and only exactly "0" counts as success.
                // Any other body, such as "00" or " 0", gets the failure toast.
                if (response.body().equals("0")){
                    TipsUtil.showToast(mContext, "请求成功，请注意查收新密码！");
                }else{
                    TipsUtil.showToast(mContext, "请求失败！");
                }
            }
        });
    }
}
