/*
 * Watches one tile's slide animation and acts only when it ends; the start and repeat callbacks do
 * nothing.
 */
package com.obmevia.diary;

import android.view.View;
import android.view.animation.Animation;

/** Hides a comment tile once it has slid across. */
public class SlideAnimationListener implements Animation.AnimationListener {
    private final View view;

    public SlideAnimationListener(DetailPageActivity2 activity, View view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The animation is cleared before the view is hidden, so no finished animation stays
        // attached to it; GONE also frees the tile's space in the layout.
        view.clearAnimation();
        view.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
