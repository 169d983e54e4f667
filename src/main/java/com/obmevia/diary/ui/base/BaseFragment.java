/*
 * Template fragment: the host fields are bound on attach and again on each view creation. Then a
 * fresh empty-list view is built in code and the subclass hooks run. Subclasses get getLayoutId
 * for the layout, initAllMembersView with the saved state, initView with the inflated root, then
 * initData and initEvent, all before onCreateView returns the view.
 */
package com.obmevia.diary.ui.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obmevia.diary.ui.QzApplication;

/**
 * Base of the main tabs' fragments. Each created view runs, in order: inflate getLayoutId(),
 * initAllMembersView(savedInstanceState), initView(view), initData(), initEvent(). A fresh
 * parentless {@link #noDataView} ("暂无数据", tap = {@link #noDataViewClick()}) exists before
 * initData.
 */
public abstract class BaseFragment extends Fragment {

    /** The host activity. */
    protected Context mContext;
    /** The host activity. */
    protected Activity activity;
    protected QzApplication application;
    protected View noDataView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Binding here fills the fields before onCreateView runs.
        bindHost();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Bound again on every view creation; when getActivity() returns null the fields keep
        // their last values.
        bindHost();
        // Passing the container gives the root its layout params, and false leaves adding it to
        // the fragment manager.
        View view = inflater.inflate(getLayoutId(), container, false);
        // A new one per view: the previous one may still sit in an old adapter's empty layout.
        noDataView = createNoDataView(inflater.getContext());
        // The hooks may use noDataView, since it already exists here.
        initAllMembersView(savedInstanceState);
        initView(view);
        initData();
        initEvent();
        return view;
    }

    private void bindHost() {
        Activity host = getActivity();
        if (host != null) {
            activity = host;
            mContext = host;
            if (host.getApplication() instanceof QzApplication) {
                application = (QzApplication) host.getApplication();
            }
        }
        // Also covers a host whose Application is not QzApplication.
        if (application == null) {
            application = QzApplication.getInstance();
        }
    }

    private View createNoDataView(Context context) {
        FrameLayout frame = new FrameLayout(context);
        // Fills its parent, so the message sits in the middle of the list area it stands in for.
        frame.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView text = new TextView(context);
        text.setText("暂无数据");
        text.setTextColor(Color.GRAY);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        text.setGravity(Gravity.CENTER);
        // 24dp converted to pixels and rounded: density 1.33 gives 31.92 + 0.5 = 32.42, cast to
        // 32, where plain truncation would give 31.
        int pad = (int) (24 * context.getResources().getDisplayMetrics().density + 0.5f);
        text.setPadding(pad, pad, pad, pad);
        frame.addView(text, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The listener is on the frame, so a tap anywhere in the empty area counts, not just a tap
        // on the text.
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noDataViewClick();
            }
        });
        return frame;
    }

    protected abstract int getLayoutId();

    protected abstract void initAllMembersView(Bundle savedInstanceState);

    protected abstract void initView(View view);

    protected abstract void initData();

    protected abstract void initEvent();

    /** Called when the empty view is tapped; nothing by default. */
    protected void noDataViewClick() {
    }
}
