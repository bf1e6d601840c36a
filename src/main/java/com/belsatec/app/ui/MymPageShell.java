package com.belsatec.app.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belsatec.app.theme.MymThemeManager;

/**
 * Page frame built in code for the Mym screens that have no layout of their own: a toolbar in
 * the theme colour (back arrow and title), and below it either a scrolling column (content) or a
 * free area (body), with a centred loading spinner on top.
 */
public final class MymPageShell {
    public final LinearLayout root;
    public final TextView title;
    public final FrameLayout body;
    public final LinearLayout content;
    public final ProgressBar loading;

    private MymPageShell(LinearLayout root, TextView title, FrameLayout body, LinearLayout content, ProgressBar loading) {
        this.root = root;
        this.title = title;
        this.body = body;
        this.content = content;
        this.loading = loading;
    }

    /** Sets the activity's content view to a new shell; scrolling puts a ScrollView column in body. */
    public static MymPageShell install(final Activity activity, String titleText, boolean scrolling) {
        int primary = MymThemeManager.get().primary();
        int onPrimary = MymThemeManager.get().primaryText();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.rgb(247, 247, 247));

        FrameLayout toolbar = new FrameLayout(activity);
        toolbar.setBackgroundColor(primary);
        root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MymRpx.px(activity, 88)));
        TextView back = new TextView(activity);
        back.setText("‹");
        back.setTextColor(onPrimary);
        MymRpx.setTextRpx(back, 56);
        back.setGravity(Gravity.CENTER);
        back.setOnClickListener(v -> activity.finish());
        toolbar.addView(back, new FrameLayout.LayoutParams(MymRpx.px(activity, 88), ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
        TextView title = new TextView(activity);
        title.setText(titleText);
        title.setTextColor(onPrimary);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        MymRpx.setTextRpx(title, 34);
        title.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        titleParams.leftMargin = MymRpx.px(activity, 100);
        titleParams.rightMargin = MymRpx.px(activity, 100);
        toolbar.addView(title, titleParams);

        FrameLayout body = new FrameLayout(activity);
        root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        if (scrolling) {
            ScrollView scroll = new ScrollView(activity);
            scroll.setFillViewport(true);
            body.addView(scroll, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            scroll.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        ProgressBar loading = new ProgressBar(activity);
        loading.setVisibility(View.GONE);
        body.addView(loading, new FrameLayout.LayoutParams(MymRpx.px(activity, 80), MymRpx.px(activity, 80), Gravity.CENTER));

        activity.getWindow().setStatusBarColor(primary);
        activity.setContentView(root);
        return new MymPageShell(root, title, body, content, loading);
    }

    /** A white section card with padding, added to the content column. */
    public LinearLayout section() {
        LinearLayout card = new LinearLayout(root.getContext());
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundColor(Color.WHITE);
        int pad = MymRpx.px(root.getContext(), 24);
        card.setPadding(pad, pad, pad, pad);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = MymRpx.px(root.getContext(), 20);
        content.addView(card, params);
        return card;
    }

    /** Text line in rpx size and colour. */
    public TextView text(ViewGroup parent, CharSequence value, float sizeRpx, int color) {
        TextView view = new TextView(root.getContext());
        view.setText(value);
        view.setTextColor(color);
        MymRpx.setTextRpx(view, sizeRpx);
        parent.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    /** Full-width rounded button in the theme colour. */
    public TextView button(ViewGroup parent, String label, View.OnClickListener listener) {
        TextView view = new TextView(root.getContext());
        view.setText(label);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(MymThemeManager.get().primaryText());
        MymRpx.setTextRpx(view, 30);
        float density = root.getContext().getResources().getDisplayMetrics().density;
        Drawable bg = MymThemeManager.rounded(MymThemeManager.get().primary(), 22, 0, 0, density);
        view.setBackground(bg);
        view.setOnClickListener(listener);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MymRpx.px(root.getContext(), 88));
        int margin = MymRpx.px(root.getContext(), 30);
        params.setMargins(margin, margin, margin, margin);
        parent.addView(view, params);
        return view;
    }

    public void showLoading(boolean visible) {
        loading.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
