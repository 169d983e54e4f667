/*
 * Template activity: subclasses supply a layout id and three init hooks. This class fills the
 * shared fields before any hook runs, so every hook can use mContext, activity and application.
 */
package com.obmevia.diary.ui.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.obmevia.diary.ui.QzApplication;
import com.obmevia.diary.utils.ScreenUtil;

/**
 * Base of the current app's screens. onCreate makes the status bar transparent (screens push
 * their top bar down by the status bar height), asks the subclass for its layout (before
 * setContentView, so a subclass may still change window flags there), sets it, then runs
 * initView, initData and initEvent in that order.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** This activity. */
    protected Context mContext;
    /** This activity. */
    protected Activity activity;
    protected QzApplication application;
    /** Parentless empty-list view made by {@link #setNodataView(int)}; null until then. */
    protected View noDataView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        activity = this;
        Application app = getApplication();
        // When the Application object is some other type, the field is filled from QzApplication's
        // static instance instead.
        application = app instanceof QzApplication ? (QzApplication) app : QzApplication.getInstance();

        ScreenUtil.hideStatusBar(this);
        int layoutId = getLayoutId();
        setContentView(layoutId);
        // Later hooks may rely on views found in initView, so subclasses depend on this order
        // staying as it is.
        initView();
        initData();
        initEvent();
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initEvent();

    /**
     * Inflates the given layout without a parent as {@link #noDataView} (ready for an adapter's
     * empty view); tapping it calls {@link #noDataViewClick()}.
     */
    protected void setNodataView(@LayoutRes int layoutResId) {
        // With a null parent the root's layout_ attributes are dropped, so the list that adopts
        // this view decides its size; calling again replaces both the view and its listener.
        noDataView = LayoutInflater.from(this).inflate(layoutResId, null, false);
        noDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dispatches through the overridable method, so subclasses override
                // noDataViewClick instead of setting their own listener.
                noDataViewClick();
            }
        });
    }

    /** Called when the empty view is tapped; nothing by default. */
    protected void noDataViewClick() {
    }
}
