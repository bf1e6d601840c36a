/* Stand-in for jwenfeng PullToRefresh (com.jwenfeng.library.pulltorefresh, not served by any registry): the pull-up footer's states. */
package com.jwenfeng.library.pulltorefresh.view;

import android.view.View;

public interface FooterView {
    void begin();

    void progress(float progress, float all);

    void finishing(float progress, float all);

    void loading();

    void normal();

    View getView();
}
