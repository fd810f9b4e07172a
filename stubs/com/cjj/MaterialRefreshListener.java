// Stand-in for the MaterialRefreshLayout library's listener (not served by any registry).
package com.cjj;

public interface MaterialRefreshListener {
    void onRefresh(MaterialRefreshLayout materialRefreshLayout);

    void onfinish();

    void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout);
}
