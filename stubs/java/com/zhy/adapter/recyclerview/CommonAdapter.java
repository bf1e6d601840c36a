/* Stand-in for baseAdapter (com.zhy.adapter, not served by any registry): single-layout RecyclerView adapter; each item is bound through convert(holder, item, position). */
package com.zhy.adapter.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;

import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public abstract class CommonAdapter<T> extends MultiItemTypeAdapter<T> {
    protected int mLayoutId;
    protected LayoutInflater mInflater;

    public CommonAdapter(final Context context, final int layoutId, List<T> datas) {
        super(context, datas);
        mInflater = LayoutInflater.from(context);
        mLayoutId = layoutId;
        addItemViewDelegate(new ItemViewDelegate<T>() {
            @Override
            public int getItemViewLayoutId() {
                return layoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                return true;
            }

            @Override
            public void convert(ViewHolder holder, T t, int position) {
                CommonAdapter.this.convert(holder, t, position);
            }
        });
    }

    protected abstract void convert(ViewHolder holder, T t, int position);

    /**
     * Hides the inherited MultiItemTypeAdapter.OnItemClickListener from subclasses, so that inside a
     * CommonAdapter subclass the simple name OnItemClickListener still means an imported type (the
     * app's banner code imports com.bigkoo.convenientbanner.listener.OnItemClickListener there).
     * Callers write MultiItemTypeAdapter.OnItemClickListener for the adapter's listener.
     */
    @SuppressWarnings("unused")
    private interface OnItemClickListener {
    }
}
