package com.torlador.app.view.user;

import android.content.Context;

import com.baidu.mapapi.search.sug.SuggestionResult;

import java.util.List;

/** The search suggestions of LocationActivity: the same list as LocNearAddressAdapter2. */
class LocNearAddressAdapter1 extends LocNearAddressAdapter2 {
    public LocNearAddressAdapter1(Context context, List<SuggestionResult.SuggestionInfo> nearList) {
        super(context, nearList);
    }
}
