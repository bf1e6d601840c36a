/*
 * Logs an analytics event for a tapped search result, then requests that item's details;
 * OnBindSearchCallback receives this listener so it can reach the item, adapter and position.
 */
package com.torlador.app.view.search

import android.view.View

import com.umeng.analytics.MobclickAgent
import com.torlador.app.net.Request
import com.torlador.app.retrofit.service.SearchService

internal class OnBindClickListener(val adapter: SearchResultActivity.SearchResultAdapter, val item: SearchService.SearchRes.Data.Item, val position: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        MobclickAgent.onEvent(adapter.mContext, "searchProdDetail")
        // The item id is sent as a string, together with a fixed source tag.
        Request.getInstance().searchToDetails(adapter.mContext,
                item.id.toString(),
                "s_searchview",
                OnBindSearchCallback(this))
    }
}
