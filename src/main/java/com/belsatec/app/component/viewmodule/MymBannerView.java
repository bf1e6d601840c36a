/*
 * Shows a list of MymModuleItem pictures as a swipeable, self-advancing pager with a row of
 * indicator dots, and reports taps to a Listener. setItems fills the shared items list, installs a
 * fresh BannerAdapter and rebuilds the dots, and both the adapter and the dot code read that same
 * list. A main-thread Handler reposts autoScroll every 3.5 seconds, but only while the view is
 * attached and holds more than one item. The page-change listener keeps the highlighted dot in
 * step with the current page. The height is always derived from the measured width.
 */
package com.belsatec.app.component.viewmodule;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.belsatec.app.model.viewmodule.MymModuleItem;
import com.belsatec.app.ui.MymRpx;

import java.util.ArrayList;
import java.util.List;

public class MymBannerView extends FrameLayout {

    public interface Listener {
        void onBannerClick(MymModuleItem item);
    }

    private final ViewPager pager;
    private final LinearLayout dots;
    /**
     * Bound to the main looper, so autoScroll always runs on the UI thread where the pager can be
     * changed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<MymModuleItem> items = new ArrayList<>();
    private Listener listener;
    /**
     * Height-to-width factor read by onMeasure; it changes only through setAspectRatio.
     */
    private float aspectRatio = 0.396f;
    private final Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling once the list holds one item or none, so the loop ends by itself.
            // With three items, page 2 moves to (2 + 1) % 3 = 0, wrapping back to the first
            // banner.
            if (items.size() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % items.size(), true);
                handler.postDelayed(this, 3500);
            }
        }
    };

    public MymBannerView(Context context) {
        super(context);
        pager = new ViewPager(context);
        dots = new LinearLayout(context);
        dots.setGravity(Gravity.CENTER);
        dots.setOrientation(LinearLayout.HORIZONTAL);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LayoutParams dotParams = new LayoutParams(LayoutParams.WRAP_CONTENT, dp(24));
        dotParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        addView(dots, dotParams);
        // Fires for both swipes and autoScroll moves, so the dots follow the visible page; a
        // manual swipe does not reset the scroll timer.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateDots(position);
            }
        });
    }

    /**
     * Builds the same view as the code constructor; attrs and defStyleAttr are not read.
     */
    public MymBannerView(Context context, AttributeSet attrs) {
        this(context);
    }

    public MymBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context);
    }

    public void setItems(List<MymModuleItem> newItems, Listener newListener) {
        listener = newListener;
        items.clear();
        if (newItems != null) items.addAll(newItems);
        // Installing a new adapter makes the pager drop every page built for the old list.
        pager.setAdapter(new BannerAdapter());
        buildDots();
        // Clears any pending tick first so repeated calls never stack loops; scrolling starts here
        // only when attached, and otherwise onAttachedToWindow starts it.
        handler.removeCallbacks(autoScroll);
        if (isAttachedToWindow() && items.size() > 1) handler.postDelayed(autoScroll, 3500);
    }

    public void setAspectRatio(float ratio) {
        // Zero or negative ratios are ignored, and an unchanged ratio skips the relayout.
        if (ratio <= 0 || aspectRatio == ratio) return;
        aspectRatio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height spec is ignored: a width of 1000 px with the default 0.396 gives
        // Math.round(396.0) = 396 px, passed on as an exact height.
        int height = Math.round(width * aspectRatio);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (items.size() > 1) {
            // Removing first means a reattach never leaves two pending ticks.
            handler.removeCallbacks(autoScroll);
            handler.postDelayed(autoScroll, 3500);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dropping the pending tick stops the Handler from advancing a detached pager.
        handler.removeCallbacks(autoScroll);
        super.onDetachedFromWindow();
    }

    private void buildDots() {
        dots.removeAllViews();
        for (int index = 0; index < items.size(); index++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(8), dp(8));
            params.leftMargin = dp(4);
            params.rightMargin = dp(4);
            dot.setLayoutParams(params);
            dots.addView(dot);
        }
        updateDots(0);
    }

    private void updateDots(int selected) {
        for (int index = 0; index < dots.getChildCount(); index++) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            // Every dot is recolored on each call; an index outside 0 to count-1 leaves all dots
            // unselected.
            drawable.setColor(Color.parseColor(index == selected ? "#EE2945" : "#CCFFFFFF"));
            dots.getChildAt(index).setBackground(drawable);
        }
    }

    /**
     * All sizes in this view go through MymRpx.designDpPx, so dot size, margins and corner radius
     * scale together.
     */
    private int dp(int value) {
        return MymRpx.designDpPx(getContext(), value);
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Captured per page so the click handler reports this page's item.
            final MymModuleItem item = items.get(position);
            RoundingParams rounding = RoundingParams.fromCornersRadius(dp(10));
            SimpleDraweeView view = new SimpleDraweeView(getContext(),
                    GenericDraweeHierarchyBuilder.newInstance(getResources())
                            .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                            .setRoundingParams(rounding)
                            .build());
            view.setController(Fresco.newDraweeControllerBuilder()
                    .setUri(item.picture)
                    .setAutoPlayAnimations(true)
                    .build());
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time and may be null, in which case a tap does
                    // nothing.
                    if (listener != null) listener.onBannerClick(item);
                }
            });
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
