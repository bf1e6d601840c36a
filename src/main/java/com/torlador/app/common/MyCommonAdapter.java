/*
 * Base RecyclerView adapter that turns CommonAdapter's untyped convert into a typed abstract hook,
 * which also receives a font-size offset so subclasses can resize their views.
 */
package com.torlador.app.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public abstract class MyCommonAdapter<T> extends CommonAdapter {
    /**
     * Private and never reassigned, so every convert call passes 0.
     */
    private float fontDy=0f;
    public MyCommonAdapter(Context context, int layoutId, List datas) {
        super(context, layoutId, datas);
    }

    /**
     * 子类可以实现改变控件字体大小
     */
    public abstract void changeViewFontSizeConvert(ViewHolder holder, T t, float fontDy, int position);

    @Override
    protected void convert(ViewHolder holder, Object t, int position) {
        changeViewFontSizeConvert(holder, (T) t, fontDy,position);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder((ViewHolder) holder, position);
    }



}
