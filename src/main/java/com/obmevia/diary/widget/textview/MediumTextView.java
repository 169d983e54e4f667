/*
 * Text view that applies the typeface held by QzApplication. It sets that typeface in all three
 * constructors, so instances inflated from XML or created in code both get it.
 */
package com.obmevia.diary.widget.textview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.obmevia.diary.ui.QzApplication;

/**
 * decription：自定义Fonts样式textview,统一设置应用字体
 */

public class MediumTextView extends AppCompatTextView {
    public MediumTextView(Context context) {
        super(context);
        init();
    }

    public MediumTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MediumTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    void init() {
        // Reads the typeface once per view, at construction time.
        this.setTypeface(QzApplication.getInstance().getTypeface());
    }
}
