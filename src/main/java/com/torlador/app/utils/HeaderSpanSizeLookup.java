/*
 * Tells a GridLayoutManager to give the adapter's header and footer rows mSpanSize columns and
 * every other item one column.
 */
package com.torlador.app.utils;

import android.support.v7.widget.GridLayoutManager;

public class HeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    private HeaderAndFooterRecyclerViewAdapter mAdapter;
    private int mSpanSize = 1;

    public HeaderSpanSizeLookup(HeaderAndFooterRecyclerViewAdapter adapter, int spanSize) {
        mAdapter = adapter;
        mSpanSize = spanSize;
    }

    @Override
    public int getSpanSize(int position) {
        if (mAdapter == null) {
            throw new RuntimeException("you must setAdapter for RecyclerView first.");
        }
        // For example, on a 3-span grid with spanSize 3, a header fills the whole row while
        // ordinary items sit three to a row.
        return ((mAdapter.isHeader(position) || mAdapter.isFooter(position))) ? mSpanSize : 1;
    }
}
