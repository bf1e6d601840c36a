/*
 * Builds grey placeholder layouts out of plain views for two loading screens and animates their
 * shade while they are shown. buildHome and buildStore each fill an empty LinearLayout once, with
 * every size and margin given in rpx through params. show then switches the container on or off.
 * While it is visible, a repeating colour animator stored in the root's tag recolours every
 * GradientDrawable background in the tree on each frame, and hiding the container cancels it. The
 * tag is the only state, so callers must pass the same root to show both times.
 */
package com.belsatec.app.ui;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torlador.app.R;

/**
 * Grey placeholder blocks shown while the home page (store list) or a store's home page loads.
 * buildHome/buildStore fill the container once; show toggles it and pulses the grey while visible
 * (same pattern as MymProductSkeleton).
 */
public final class MymPageSkeleton {
    private MymPageSkeleton() {
    }

    /** Search bar, banner, then store cards: logo and name line, and a row of three products. */
    public static void buildHome(LinearLayout container) {
        // A null container, or one that already has children, is left alone, so calling this on
        // every load never duplicates the blocks.
        if (container == null || container.getChildCount() > 0) {
            return;
        }
        Context ctx = container.getContext();
        container.setOrientation(LinearLayout.VERTICAL);
        // The arguments are full width, 64 rpx tall, and 20 rpx margins on the left, top and
        // right.
        container.addView(block(ctx, R.drawable.bg_mym_skeleton_line), params(ctx, -1, 64, 20, 20, 20, 0));
        container.addView(block(ctx, R.drawable.bg_mym_skeleton_block), params(ctx, -1, 280, 20, 20, 20, 0));
        // Three store cards, each with a logo and two name lines, then a row of three products
        // with 190 rpx image blocks.
        for (int store = 0; store < 3; store++) {
            LinearLayout card = card(ctx);
            container.addView(card, params(ctx, -1, -2, 20, 20, 20, 0));
            LinearLayout head = new LinearLayout(ctx);
            head.setOrientation(LinearLayout.HORIZONTAL);
            card.addView(head, params(ctx, -1, -2, 0, 0, 0, 0));
            head.addView(block(ctx, R.drawable.bg_mym_skeleton_block), params(ctx, 80, 80, 0, 0, 0, 0));
            LinearLayout lines = new LinearLayout(ctx);
            lines.setOrientation(LinearLayout.VERTICAL);
            head.addView(lines, params(ctx, -2, -2, 20, 0, 0, 0));
            lines.addView(block(ctx, R.drawable.bg_mym_skeleton_line), params(ctx, 260, 28, 0, 6, 0, 0));
            lines.addView(block(ctx, R.drawable.bg_mym_skeleton_line), params(ctx, 180, 22, 0, 14, 0, 0));
            card.addView(productRow(ctx, 3, 190), params(ctx, -1, -2, 0, 20, 0, 0));
        }
    }

    /** Banner, a row of five category icons, then a two-column product grid. */
    public static void buildStore(LinearLayout container) {
        if (container == null || container.getChildCount() > 0) {
            return;
        }
        Context ctx = container.getContext();
        container.setOrientation(LinearLayout.VERTICAL);
        container.addView(block(ctx, R.drawable.bg_mym_skeleton_block), params(ctx, -1, 300, 20, 20, 20, 0));
        LinearLayout icons = new LinearLayout(ctx);
        icons.setOrientation(LinearLayout.HORIZONTAL);
        container.addView(icons, params(ctx, -1, -2, 20, 24, 20, 0));
        // Five cells of zero width and weight 1 split the row evenly.
        for (int i = 0; i < 5; i++) {
            LinearLayout cell = new LinearLayout(ctx);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
            icons.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            cell.addView(block(ctx, R.drawable.bg_mym_skeleton_block), params(ctx, 90, 90, 0, 0, 0, 0));
            cell.addView(block(ctx, R.drawable.bg_mym_skeleton_line), params(ctx, 80, 20, 0, 10, 0, 0));
        }
        // Two rows of two cells each, with 330 rpx image blocks.
        for (int row = 0; row < 2; row++) {
            container.addView(productRow(ctx, 2, 330), params(ctx, -1, -2, 15, 20, 15, 0));
        }
    }

    public static void show(View root, boolean visible) {
        if (root == null) {
            return;
        }
        root.setVisibility(visible ? View.VISIBLE : View.GONE);
        Object tag = root.getTag();
        // A new animator is made only when none is stored, so repeated show(true) calls do not
        // stack animators. It swings between two greys over 700 ms, reversing forever, until
        // show(false) cancels it and clears the tag.
        if (visible && !(tag instanceof ValueAnimator)) {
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

    private static LinearLayout productRow(Context ctx, int columns, int imageRpx) {
        LinearLayout row = new LinearLayout(ctx);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < columns; i++) {
            LinearLayout cell = new LinearLayout(ctx);
            cell.setOrientation(LinearLayout.VERTICAL);
            // Zero width with weight 1 shares the row equally among the columns. The 5 rpx margin
            // on each side leaves 10 rpx between neighbouring cells.
            LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            int gap = MymRpx.px(ctx, 5);
            cellParams.setMargins(gap, 0, gap, 0);
            row.addView(cell, cellParams);
            cell.addView(block(ctx, R.drawable.bg_mym_skeleton_block), params(ctx, -1, imageRpx, 0, 0, 0, 0));
            // The 40 rpx right margin makes the title line shorter than the image above it.
            cell.addView(block(ctx, R.drawable.bg_mym_skeleton_line), params(ctx, -1, 24, 0, 12, 40, 0));
            cell.addView(block(ctx, R.drawable.bg_mym_skeleton_line), params(ctx, 120, 20, 0, 8, 0, 0));
        }
        return row;
    }

    private static LinearLayout card(Context ctx) {
        LinearLayout card = new LinearLayout(ctx);
        card.setOrientation(LinearLayout.VERTICAL);
        int pad = MymRpx.px(ctx, 20);
        card.setPadding(pad, pad, pad, pad);
        // A plain colour background is not a GradientDrawable, so tint leaves the cards white.
        card.setBackgroundColor(Color.WHITE);
        return card;
    }

    private static View block(Context ctx, int drawable) {
        View view = new View(ctx);
        view.setBackgroundResource(drawable);
        return view;
    }

    /** Sizes in rpx; -1 is MATCH_PARENT and -2 WRAP_CONTENT. */
    private static LinearLayout.LayoutParams params(Context ctx, int width, int height, int left, int top, int right, int bottom) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size(ctx, width), size(ctx, height));
        params.setMargins(MymRpx.px(ctx, left), MymRpx.px(ctx, top), MymRpx.px(ctx, right), MymRpx.px(ctx, bottom));
        return params;
    }

    /**
     * Only -1 and -2 are special; any other value, including 0, is converted by MymRpx.px.
     */
    private static int size(Context ctx, int rpx) {
        if (rpx == -1) {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }
        if (rpx == -2) {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        return MymRpx.px(ctx, rpx);
    }

    /**
     * Walks the whole subtree from root. mutate gives each view its own drawable state, so
     * recolouring one block does not change others built from the same resource. Backgrounds that
     * are not GradientDrawables keep their colour.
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
