package com.torlador.app.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/** View animations. */
public class AnimationUtil {
    private static final AnimationUtil INSTANCE = new AnimationUtil();

    public static AnimationUtil with() {
        return INSTANCE;
    }

    /**
     * Slides the view down by its own height over durationMs and hides it (GONE) at the end.
     * With keepSpace true the view ends INVISIBLE instead, so the layout does not move.
     */
    public void moveToViewBottom(final View view, long durationMs, Context context, final boolean keepSpace) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        animation.setDuration(durationMs);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(keepSpace ? View.INVISIBLE : View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }
}
