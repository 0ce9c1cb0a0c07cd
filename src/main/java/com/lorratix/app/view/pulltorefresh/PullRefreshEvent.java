package com.lorratix.app.view.pulltorefresh;

/**
 * A refresh or load-more asked for by the list it came from.
 */
public class PullRefreshEvent {

	private final PullToRefreshListView source;

	public PullRefreshEvent(PullToRefreshListView source) {
		this.source = source;
	}

	public PullToRefreshListView getSource() {
		return source;
	}
}
