/*
 * Shows the activity_agreement layout unchanged and wires only the top bar's return button, which
 * closes the screen. The cancel, done and right buttons get empty handlers. BaseActivity drives
 * the getLayoutId, initView, initData and initEvent hooks, and initView must set bar before
 * initEvent uses it.
 */
package com.obmevia.diary.ui.login;

import com.obmevia.diary.R;
import com.obmevia.diary.ui.base.BaseActivity;
import com.obmevia.diary.widget.topbar.TopBar;
import com.obmevia.diary.widget.topbar.TopBarListener;

public class AgreementActivity extends BaseActivity {
    private TopBar bar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_agreement;
    }

    @Override
    protected void initView() {
        bar = findViewById(R.id.top_bar);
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
