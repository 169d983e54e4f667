/*
 * Shows the privacy policy by reusing the agreement layout. initView retitles the top bar, hides
 * the bottom_btn_homepage_title view and fills the about_version_area text view from the
 * privacy_policy string. initEvent wires only the return button, which closes the screen.
 */
package com.obmevia.diary.ui.login;

import android.view.View;
import android.widget.TextView;

import com.obmevia.diary.R;
import com.obmevia.diary.ui.base.BaseActivity;
import com.obmevia.diary.widget.topbar.TopBar;
import com.obmevia.diary.widget.topbar.TopBarListener;

public class PrivacyPolicyActivity extends BaseActivity {
    private TopBar bar;
    private TextView content;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_agreement;
    }

    @Override
    protected void initView() {
        bar = findViewById(R.id.top_bar);
        bar.setTitleCenter("隐私政策");
        content = findViewById(R.id.about_version_area);
        // The layout is shared with AgreementActivity, so this view is hidden only here, and the
        // agreement screen still shows it.
        findViewById(R.id.bottom_btn_homepage_title).setVisibility(View.GONE);
        content.setText(R.string.privacy_policy);
    }

    @Override
    protected void initData() {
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
    }
}
