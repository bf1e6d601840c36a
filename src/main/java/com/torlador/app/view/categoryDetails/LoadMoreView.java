/*
 * Footer view for the pull-to-refresh library's FooterView interface. It inflates a footer layout
 * and switches its label between a pull-up prompt and a release prompt as the drag nears its
 * limit. It also keeps a public isLoading flag that loading() raises and normal() clears, for
 * outside code to read.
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

import com.jwenfeng.library.pulltorefresh.view.FooterView;
import com.torlador.app.R;

/**
 * 底部上拉View
 */
@SuppressLint("ViewConstructor")
class LoadMoreView extends FrameLayout implements FooterView {
    private ProgressBar arrow;
    private TextView tv;
    public boolean isLoading = false;

    /**
     * Inflates pull_footer with no parent, adds it as the only child, and looks up the label that
     * progress rewrites.
     */
    private void init(Context context) {
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(context).inflate(R.layout.pull_footer, null);
        addView(view);
        arrow = view.findViewById(R.id.header_arrow);
        tv = view.findViewById(R.id.header_tv);
    }

    public LoadMoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /**
     * Only this constructor runs init, after chaining to the three-argument one with null
     * attributes and style 0.
     */
    public LoadMoreView(Context context) {
        this(context, null);
        init(context);
    }

    public LoadMoreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 拉动和刷新完成需要更改状态的都在这里改
     * finishing(float pulled, float total)          刷新结束时调用
     * progress(float progress, float upperLimit)    更新拉动的进度
     * loading()                                     开始加载
     */
    @Override
    public void finishing(float pulled, float total) {

    }

    @Override
    public void progress(float pulled, float total) {
        // The release text shows within 10 units of the limit: with total 100, a pull of 90 shows
        // the release prompt and 89.9 shows the pull-up prompt.
        if(pulled >= total - 10){

            tv.setText("释放  至下个分类");
        }else{
            tv.setText("上拉  至下个分类");
        }
    }


    @Override
    public void loading() {
        isLoading = true;
    }

    @Override
    public void begin() {

    }

    @Override
    public void normal(){
        isLoading = false;
    }

    @Override
    public View getView() {
        return this;
    }
}
