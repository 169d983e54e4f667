/*
 * Runs the profile tab: it shows the user's avatar and nickname and opens the account pages.
 * initView wires the menu rows, and most of them start their page only when application.isLogin
 * reports a login. initData fills the avatar and nickname once from the stored login. After that,
 * loginEvent updates them from login-info events delivered by EventBus. The EventBus registration
 * made in initView is undone in onDestroyView, which also cancels OkGo requests tagged with this
 * fragment. A policy line holds two tappable links that open the agreement and privacy pages.
 */
package com.obmevia.diary.ui.main.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obmevia.diary.R;
import com.obmevia.diary.bean.LoginBean;
import com.obmevia.diary.ui.base.BaseFragment;
import com.obmevia.diary.ui.login.AgreementActivity;
import com.obmevia.diary.ui.login.PrivacyPolicyActivity;
import com.obmevia.diary.ui.message.MessageActivity;
import com.obmevia.diary.ui.mine.AboutUsActivity;
import com.obmevia.diary.ui.mine.ArticleActivity;
import com.obmevia.diary.ui.mine.CollectActivity;
import com.obmevia.diary.ui.mine.IntegralActivity;
import com.obmevia.diary.ui.mine.InviteActivity;
import com.obmevia.diary.ui.mine.SignActivity;
import com.obmevia.diary.ui.setting.SettingActivity;
import com.obmevia.diary.widget.CircleImageView;
import com.lzy.okgo.OkGo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineFragment extends BaseFragment {
    /**
     * Filled by initData from the stored login and refreshed by loginEvent.
     */
    private CircleImageView head;
    private TextView nick,policy;

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {

    }

    @Override
    protected void initView(View view) {
        // Needed for loginEvent to receive updates. It must stay paired with the unregister call
        // in onDestroyView.
        EventBus.getDefault().register(this);
        head = (CircleImageView) view.findViewById(R.id.main_mine_head);
        nick = (TextView) view.findViewById(R.id.main_mine_nick);
        view.findViewById(R.id.main_mine_singin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked at tap time. When isLogin returns false, this listener starts
                // nothing.
                boolean isLogin = application.isLogin(mContext);
                if (isLogin) {
                    startActivity(new Intent(getContext(), SignActivity.class));
                }
            }
        });
        policy=view.findViewById(R.id.policy);
        view.findViewById(R.id.main_mine_collect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isLogin = application.isLogin(mContext);
                if (isLogin) {
                    startActivity(new Intent(getContext(), CollectActivity.class));
                }
            }
        });
        view.findViewById(R.id.main_mine_integral).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isLogin = application.isLogin(mContext);
                if (isLogin) {
                    startActivity(new Intent(getContext(), IntegralActivity.class));
                }
            }
        });
        view.findViewById(R.id.main_mine_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isLogin = application.isLogin(mContext);
                if (isLogin) {
                    startActivity(new Intent(getContext(), InviteActivity.class));
                }
            }
        });
        view.findViewById(R.id.main_mine_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes whatever the nickname view shows at tap time, which can be the sign-in
                // prompt set by loginEvent.
                String nickStr=nick.getText().toString();
                boolean isLogin = application.isLogin(mContext);
                if (isLogin) {
                    startActivity(new Intent(getContext(), SettingActivity.class).putExtra("nick",nickStr));
                }
            }
        });
        view.findViewById(R.id.main_mine_about_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other row listeners here, the about page opens with no login check.
                startActivity(new Intent(mContext, AboutUsActivity.class));
            }
        });

        view.findViewById(R.id.main_mine_article).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isLogin = application.isLogin(mContext);
                if (isLogin) {
                    startActivity(new Intent(mContext, ArticleActivity.class));
                }
            }
        });
        view.findViewById(R.id.main_mine_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isLogin = application.isLogin(mContext);
                if (isLogin) {
                    startActivity(new Intent(mContext, MessageActivity.class));
                }
            }
        });
        initPolicy();
    }

    /**
     * Builds one TextView line with two separately clickable regions.
     */
    private void initPolicy(){
        SpannableStringBuilder style=new SpannableStringBuilder();
        // The text is nine characters: two four-character labels at indices 0–3 and 5–8, with a
        // separator at 4. The end-exclusive spans 0–4 and 5–9 cover the labels and leave the
        // separator plain.
        style.append("服务协议|隐私政策");
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                activity.startActivity(new Intent(activity, AgreementActivity.class));
            }
        }, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        policy.setText(style);
        // Both links get the same foreground color.
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#303F9F")), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                activity.startActivity(new Intent(activity, PrivacyPolicyActivity.class));
            }
        }, 5, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        policy.setText(style);
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#303F9F")), 5, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what sends taps to the ClickableSpans. Without it the spans draw
        // but do not respond.
        policy.setMovementMethod(LinkMovementMethod.getInstance());
        // This final setText comes after both links' spans and the movement method are in place,
        // so it shows the finished text.
        policy.setText(style);
    }

    @Override
    protected void initEvent() {
        // Same behavior as the settings row: after the login check, it opens settings with the
        // current nickname text.
        head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nickStr=nick.getText().toString();
                boolean isLogin = application.isLogin(mContext);
                if (isLogin) {
                    startActivity(new Intent(getContext(), SettingActivity.class).putExtra("nick",nickStr));
                }
            }
        });


    }

    @Override
    protected void initData() {
        //如果已经登录了,获取本地登录的头像等信息
        if (application.loginBean != null) {
            // The stored login is read once here. Later changes come through loginEvent.
            LoginBean.UserinforBean userinforBean = application.loginBean.getUserinfor();
            String face = userinforBean.getFace();
            String nickname = userinforBean.getNickname();
            if (!TextUtils.isEmpty(face)) {
                // A face value containing the changeLocal marker is loaded as given with the
                // marker removed, so changeLocal/sdcard/a.jpg loads /sdcard/a.jpg. Any other value
                // is a path appended to the storage base.
                if(face.contains("changeLocal")){
                    Glide.with(this).load(face.replace("changeLocal","")).into(head);
                }else {
                    Glide.with(this).load("https://oss-cn-hangzhou.aliyuncs.com/qie-zi-pic/"+face).into(head);
                }
            }
            // An empty nickname leaves the layout's default text.
            if (!TextUtils.isEmpty(nickname)) {
                nick.setText(nickname);
            }

        }
    }
    /**
     * Delivered on the main thread, so it can update views directly. A null event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginEvent(LoginBean.UserinforBean bean) {
        if(bean!=null){
            // Both fields empty is treated as logged out: the sign-in prompt text and the default
            // login image are shown.
            if(TextUtils.isEmpty(bean.getFace())&&TextUtils.isEmpty(bean.getNickname())){
                nick.setText("请登录");
                Glide.with(this).load(R.mipmap.main_mine_login).into(head);
            }else {
                // Uses the same changeLocal rule as initData. An empty face leaves the current
                // avatar.
                if (!TextUtils.isEmpty(bean.getFace())) {
                    if(bean.getFace().contains("changeLocal")){
                        Glide.with(this).load(bean.getFace().replace("changeLocal","")).into(head);
                    }else {
                        Glide.with(this).load("https://oss-cn-hangzhou.aliyuncs.com/qie-zi-pic/"+bean.getFace()).into(head);
                    }

                }
                // Only a non-empty nickname replaces the shown one. Otherwise the earlier text
                // stays.
                if (!TextUtils.isEmpty(bean.getNickname())) {
                    nick.setText(bean.getNickname());
                }
            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration from initView, so no more events reach this fragment's views.
        // cancelTag(this) stops OkGo requests tagged with this fragment.
        EventBus.getDefault().unregister(this);
        OkGo.getInstance().cancelTag(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }


}
