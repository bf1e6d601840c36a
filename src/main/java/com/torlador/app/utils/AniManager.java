/*
 * Runs one flight of a caller-supplied ball view between two points given in window coordinates.
 * setAnim only posts start to the decor view, so the layer and animators are built on a later
 * main-thread pass. start adds a full-screen FrameLayout to the decor, places the ball at startLoc
 * relative to the decor, and plays an x and a y translation together for time ms. When the set
 * ends, the ball is hidden, the layer removed, and then the listener's end callbacks run.
 */
package com.torlador.app.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

/**
 * Add-to-cart "flying ball": the ball is placed in a transparent layer on top of the activity's
 * window at startLoc and flies to endLoc (x linear, y through the given interpolator) in time ms.
 * The animation starts on the next frame, so a listener set right after setAnim is still called.
 */
public class AniManager {
    /**
     * Flight length in ms. start reads it, not setAnim, so setTime called just after setAnim still
     * applies to that flight.
     */
    private long time = 600;
    private AnimListener listener;
    private FrameLayout layer;

    public AniManager() {
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Returns this for chaining. The field is read inside the animator callbacks, so the listener
     * set when they fire is the one called.
     */
    public AniManager setOnAnimListener(AnimListener listener) {
        this.listener = listener;
        return this;
    }

    public AniManager setAnim(final Activity activity, final View ball, final int[] startLoc, final int[] endLoc,
                              final Interpolator interpolator, final View endView) {
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.post(new Runnable() {
            @Override
            public void run() {
                start(activity, decor, ball, startLoc, endLoc, interpolator);
            }
        });
        return this;
    }

    private void start(Activity activity, final ViewGroup decor, final View ball, int[] startLoc, int[] endLoc,
                       Interpolator interpolator) {
        // By the time the post runs the activity may be closing; then nothing is added and no
        // callback fires.
        if (activity.isFinishing()) {
            return;
        }
        // A fresh layer is made for each flight, and the end callback removes the same local layer
        // it added.
        final FrameLayout layer = this.layer = new FrameLayout(activity);
        layer.setClickable(false);
        decor.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int[] decorLoc = new int[2];
        decor.getLocationInWindow(decorLoc);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Converts window coordinates into margins inside the decor: startLoc (300, 800) with
        // decorLoc (0, 50) gives leftMargin 300 and topMargin 750.
        params.leftMargin = startLoc[0] - decorLoc[0];
        params.topMargin = startLoc[1] - decorLoc[1];
        layer.addView(ball, params);

        // Translations are deltas from the start, so the decor offset cancels out: start (300,
        // 800) to end (60, 1500) moves -240 px in x and 700 px in y.
        ObjectAnimator x = ObjectAnimator.ofFloat(ball, "translationX", 0f, endLoc[0] - startLoc[0]);
        x.setInterpolator(new LinearInterpolator());
        ObjectAnimator y = ObjectAnimator.ofFloat(ball, "translationY", 0f, endLoc[1] - startLoc[1]);
        // With a null interpolator the y animator keeps the ObjectAnimator default
        // (accelerate-decelerate), while x stays linear.
        if (interpolator != null) {
            y.setInterpolator(interpolator);
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(x, y);
        set.setDuration(time);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The ball is made visible only when the set starts, so callers can pass it in
                // hidden.
                ball.setVisibility(View.VISIBLE);
                if (listener != null) {
                    listener.setAnimBegin(AniManager.this);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Order is hide the ball, remove the layer, then setAnimEnd before onSuccess.
                ball.setVisibility(View.GONE);
                decor.removeView(layer);
                if (listener != null) {
                    listener.setAnimEnd(AniManager.this);
                    listener.onSuccess();
                }
            }
        });
        set.start();
    }

    /** Callbacks around the ball's flight; every method has an empty default. */
    public interface AnimListener {
        default void setAnimBegin(AniManager aniManager) {
        }

        default void setAnimEnd(AniManager aniManager) {
        }

        default void onSuccess() {
        }
    }
}
