package com.lorratix.app.view.pulltorefresh;

/**
 * Told when a PullToRefreshListView is pulled to refresh or reaches its end.
 */
public interface OnRefreshListener {

	void onRefresh(PullRefreshEvent event);

	void onLoadMore(PullRefreshEvent event);
}
