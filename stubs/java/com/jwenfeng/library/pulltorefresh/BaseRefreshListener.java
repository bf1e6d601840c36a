/* Stand-in for jwenfeng PullToRefresh (com.jwenfeng.library.pulltorefresh, not served by any registry): told when a pull-down refresh or pull-up load starts. */
package com.jwenfeng.library.pulltorefresh;

public interface BaseRefreshListener {
    void refresh();

    void loadMore();
}
