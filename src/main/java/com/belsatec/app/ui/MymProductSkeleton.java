/*
 * Builds and animates a placeholder grid that stands in for product cards. build fills an empty
 * vertical container with four rows of two white cards, each holding an image block and two text
 * bars. show toggles a root view and, while it is visible, runs a looping colour animation. The
 * animator is kept in the root's tag so a later hide can find and cancel it. On each animation
 * frame, tint walks the view tree and recolours every gradient background it finds.
 */
package com.belsatec.app.ui;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torlador.app.R;

public final class MymProductSkeleton {
    private MymProductSkeleton() {
    }

    /**
     * Builds only once: a null container, or one that already has children, is left untouched, so
     * repeated calls never stack extra rows. Each card has zero width and weight 1, so the two
     * cells in a row split its width equally.
     */
    public static void build(LinearLayout container) {
        if (container == null || container.getChildCount() > 0) {
            return;
        }
        for (int row = 0; row < 4; row++) {
            LinearLayout rowLayout = new LinearLayout(container.getContext());
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, MymRpx.px(container.getContext(), 420));
            container.addView(rowLayout, rowParams);
            for (int cell = 0; cell < 2; cell++) {
                LinearLayout card = new LinearLayout(container.getContext());
                card.setOrientation(LinearLayout.VERTICAL);
                card.setPadding(MymRpx.px(container.getContext(), 10), MymRpx.px(container.getContext(), 10), MymRpx.px(container.getContext(), 10), MymRpx.px(container.getContext(), 10));
                card.setBackgroundColor(Color.WHITE);
                LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                // Cards get no bottom margin, so the 8-unit top margin alone spaces the rows
                // apart.
                cardParams.setMargins(MymRpx.px(container.getContext(), 5), MymRpx.px(container.getContext(), 8), MymRpx.px(container.getContext(), 5), 0);
                rowLayout.addView(card, cardParams);
                View image = new View(container.getContext());
                image.setBackgroundResource(R.drawable.bg_mym_skeleton_block);
                card.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, MymRpx.px(container.getContext(), 330)));
                View title = new View(container.getContext());
                title.setBackgroundResource(R.drawable.bg_mym_skeleton_line);
                LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(MymRpx.px(container.getContext(), 270), MymRpx.px(container.getContext(), 24));
                titleParams.topMargin = MymRpx.px(container.getContext(), 12);
                card.addView(title, titleParams);
                View price = new View(container.getContext());
                price.setBackgroundResource(R.drawable.bg_mym_skeleton_line);
                LinearLayout.LayoutParams priceParams = new LinearLayout.LayoutParams(MymRpx.px(container.getContext(), 160), MymRpx.px(container.getContext(), 20));
                priceParams.topMargin = MymRpx.px(container.getContext(), 8);
                card.addView(price, priceParams);
            }
        }
    }

    /**
     * The root's tag doubles as the animator slot. Showing twice starts only one animator, and
     * hiding cancels it and clears the tag. Any other tag value on root is replaced when the
     * skeleton is shown.
     */
    public static void show(View root, boolean visible) {
        if (root == null) {
            return;
        }
        root.setVisibility(visible ? View.VISIBLE : View.GONE);
        Object tag = root.getTag();
        if (visible && !(tag instanceof ValueAnimator)) {
            // Pulses between two light greys over 700 ms, then runs back, and repeats forever
            // until a hide call cancels it.
            ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), Color.rgb(227, 230, 232), Color.rgb(244, 246, 247));
            animator.setDuration(700);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(value -> tint(root, (Integer) value.getAnimatedValue()));
            animator.start();
            root.setTag(animator);
        } else if (!visible && tag instanceof ValueAnimator) {
            ((ValueAnimator) tag).cancel();
            root.setTag(null);
        }
    }

    /**
     * Recurses depth first through every child. mutate() gives the drawable its own state, so
     * recolouring one block does not change other views that share the same drawable resource.
     * Views whose background is not a GradientDrawable keep their colour, but their children are
     * still visited.
     */
    private static void tint(View root, int color) {
        if (root.getBackground() instanceof GradientDrawable) {
            ((GradientDrawable) root.getBackground().mutate()).setColor(color);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int index = 0; index < group.getChildCount(); index++) {
                tint(group.getChildAt(index), color);
            }
        }
    }
}
