/*
 * Presents an inner adapter's items shifted down by the number of headers, with headers first and
 * footers last. Each header or footer view is wrapped in its own FrameLayout. getItemViewType
 * gives headers and footers reserved negative types, and onCreateViewHolder maps those types back
 * to list indexes. Everything else goes to the inner adapter with the position reduced by
 * headers.size(). An observer on the inner adapter forwards its change events, shifted by the same
 * offset.
 */
package com.torlador.app.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/** Wraps an adapter and shows header views before and footer views after its items. */
public class HeaderAndFooterRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Header types count up from Integer.MIN_VALUE and footer types from half of it, which keeps
     * the two ranges apart. An inner view type falling inside either range would be taken for a
     * header or footer.
     */
    private static final int TYPE_HEADER_BASE = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER_BASE = Integer.MIN_VALUE / 2;

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> inner;
    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public HeaderAndFooterRecyclerViewAdapter(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> inner) {
        this.inner = (RecyclerView.Adapter<RecyclerView.ViewHolder>) inner;
        // Range events are shifted by the header count: with 3 headers, an inner insert of 2 items
        // at 0 becomes notifyItemRangeInserted(3, 2). Moves and generic changes are passed on as a
        // full refresh.
        this.inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + headers.size(), itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + headers.size(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + headers.size(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * A full refresh is needed because adding a header shifts every later position by one.
     */
    public void addHeaderView(View header) {
        headers.add(header);
        notifyDataSetChanged();
    }

    public void addFooterView(View footer) {
        footers.add(footer);
        notifyDataSetChanged();
    }

    public boolean isHeader(int position) {
        return position >= 0 && position < headers.size();
    }

    /**
     * Example: with 2 headers, 5 inner items and 1 footer, the footer is at position 7.
     */
    public boolean isFooter(int position) {
        int footerStart = headers.size() + inner.getItemCount();
        return position >= footerStart && position < footerStart + footers.size();
    }

    @Override
    public int getItemCount() {
        return headers.size() + inner.getItemCount() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            return TYPE_HEADER_BASE + position;
        }
        if (isFooter(position)) {
            // Footer index from position: 7 - 2 - 5 = 0, so the type is TYPE_FOOTER_BASE + 0.
            return TYPE_FOOTER_BASE + position - headers.size() - inner.getItemCount();
        }
        return inner.getItemViewType(position - headers.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reverses getItemViewType: the offset from a base is the index into headers or footers.
        if (viewType >= TYPE_HEADER_BASE && viewType < TYPE_HEADER_BASE + headers.size()) {
            return new FixedHolder(wrap(headers.get(viewType - TYPE_HEADER_BASE)));
        }
        if (viewType >= TYPE_FOOTER_BASE && viewType < TYPE_FOOTER_BASE + footers.size()) {
            return new FixedHolder(wrap(footers.get(viewType - TYPE_FOOTER_BASE)));
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer holders carry fixed views, so there is nothing to bind.
        if (holder instanceof FixedHolder) {
            return;
        }
        // The inner adapter receives its own positions, without the header offset.
        inner.onBindViewHolder(holder, position - headers.size());
    }

    /**
     * A view can have only one parent, so it is detached from any earlier wrapper before a new
     * frame adopts it. The frame gets RecyclerView layout params, so it spans the full width.
     */
    private static View wrap(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        FrameLayout frame = new FrameLayout(view.getContext());
        frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        frame.addView(view);
        return frame;
    }

    private static final class FixedHolder extends RecyclerView.ViewHolder {
        FixedHolder(View itemView) {
            super(itemView);
        }
    }
}
