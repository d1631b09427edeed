package com.brivotor.manager.util;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

public class AnimUtil {

    /**
     * Animates the layout height of view from fromPx to toPx.
     */
    public static void changeHeightAnim(final View view, int fromPx, int toPx, int duration, int startDelay) {
        ValueAnimator animator = ValueAnimator.ofInt(fromPx, toPx);
        animator.setDuration(duration);
        animator.setStartDelay(startDelay);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = (int) animation.getAnimatedValue();
                view.setLayoutParams(layoutParams);
            }
        });
        animator.start();
    }
}
