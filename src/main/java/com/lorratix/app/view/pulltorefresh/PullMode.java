package com.lorratix.app.view.pulltorefresh;

/**
 * Whether a PullToRefreshListView may be pulled down to refresh.
 */
public enum PullMode {
	PULL_FROM_START,
	DISABLED
}
