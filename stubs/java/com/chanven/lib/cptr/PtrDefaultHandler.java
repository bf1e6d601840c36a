/* Stand-in for chanven cptr (com.chanven.lib.cptr, not served by any registry): refresh handler; by default a pull may start when the content is scrolled to its top. */
package com.chanven.lib.cptr;

import android.view.View;

public abstract class PtrDefaultHandler {

    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return content == null || !content.canScrollVertically(-1);
    }

    public abstract void onRefreshBegin(PtrFrameLayout frame);
}
