/*
 * Header view for the library's HeadView interface, mirroring the footer. It inflates a header
 * layout and switches its label between a pull-down prompt toward the previous category and a
 * release prompt. It also tracks a public isRefreshing flag that loading() sets and normal()
 * clears.
 */
package com.torlador.app.view.categoryDetails;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jwenfeng.library.pulltorefresh.view.HeadView;
import com.torlador.app.R;

/**
 * 下拉刷新View
 */
@SuppressLint("ViewConstructor")
class MyFreshHeader extends FrameLayout implements HeadView {
    ProgressBar arrow;
    private TextView tv;
    public boolean isRefreshing = false;

    private void init(Context context) {
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(context).inflate(R.layout.pull_header, null);
        addView(view);
        tv = view.findViewById(R.id.header_tv);
        arrow = view.findViewById(R.id.header_arrow);
    }

    /**
     * Calls the superclass directly rather than chaining, and is the only constructor that
     * inflates the layout and binds tv.
     */
    public MyFreshHeader(Context context) {
        super(context, null);
        init(context);
    }

    public MyFreshHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyFreshHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void begin() {

    }

    /**
     * 拉动和刷新完成需要更改状态的都在这里改
     * finishing(float pulled, float total)          刷新结束时调用
     * progress(float progress, float upperLimit)    更新拉动的进度
     * loading()                                     开始刷新
     */
    @Override
    public void progress(float progress, float upperLimit) {
        // Uses the same 10-unit margin as the footer: with upperLimit 200, a drag of 190 or more
        // reads as release to the previous category.
        if(progress >= upperLimit - 10){
            tv.setText("释放  至上个分类");
        }else{
            tv.setText("下拉  至上个分类");
        }
    }

    @Override
    public void finishing(float progress, float upperLimit) {
    }

    @Override
    public void loading() {
        // Stays true until normal() resets it, so readers see the refresh as running between those
        // two calls.
        isRefreshing = true;
    }

    @Override
    public void normal(){
        isRefreshing = false;
    }

    @Override
    public View getView() {
        return this;
    }
}
