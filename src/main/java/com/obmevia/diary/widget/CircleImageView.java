/*
 * Exposes com.obmevia.weiget.CircleImageView under this package and name, passing both the code
 * and XML inflation constructors straight through.
 */
package com.obmevia.diary.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The current app's round picture (message senders, the mine header): the older version's
 * {@link com.obmevia.weiget.CircleImageView} under the name the current code uses.
 */
public class CircleImageView extends com.obmevia.weiget.CircleImageView {
    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
