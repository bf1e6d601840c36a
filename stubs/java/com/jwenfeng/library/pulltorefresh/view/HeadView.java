/* Stand-in for jwenfeng PullToRefresh (com.jwenfeng.library.pulltorefresh, not served by any registry): the pull-down header's states. */
package com.jwenfeng.library.pulltorefresh.view;

import android.view.View;

public interface HeadView {
    void begin();

    void progress(float progress, float all);

    void finishing(float progress, float all);

    void loading();

    void normal();

    View getView();
}
