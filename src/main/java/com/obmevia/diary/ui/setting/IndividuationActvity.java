/*
 * Shows one switch for the indiidOpen setting in the userInfo preferences and saves each change as
 * it is made, so the back button has nothing left to save.
 */
package com.obmevia.diary.ui.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.obmevia.diary.R;
import com.obmevia.diary.ui.base.BaseActivity;
import com.obmevia.diary.widget.topbar.SimpleTBListener;
import com.obmevia.diary.widget.topbar.TopBar;

public class IndividuationActvity extends BaseActivity{

    private SharedPreferences.Editor edit;
    private Switch iswitch;
    private boolean indiidOpen;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_individuation;
    }

    @Override
    protected void initView() {
        // A key that has never been written makes the switch start on.
        SharedPreferences sp = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        edit = sp.edit();
        indiidOpen=sp.getBoolean("indiidOpen",true);
        iswitch=(Switch)findViewById(R.id.ind_switch);
        iswitch.setChecked(indiidOpen);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initEvent() {
        iswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                indiidOpen=isChecked;
                edit.putBoolean("indiidOpen",indiidOpen);
                // commit writes synchronously, so the new value is stored before the callback
                // returns.
                edit.commit();
            }
        });
        TopBar bar=(TopBar)findViewById(R.id.ind_bar);
        bar.setTbListener(new SimpleTBListener() {
            @Override
            public void onRetBtnClick() {
                super.onRetBtnClick();
                finish();
            }
        });
    }
}
