package com.lorratix.app.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that can be pulled down to refresh; the screens here switch pulling off
 * (PullMode.DISABLED) and reload from code, ending with onRefreshComplete.
 */
public class PullToRefreshListView extends ListView {

	private PullMode mode = PullMode.PULL_FROM_START;
	private boolean refreshing;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMode(PullMode mode) {
		this.mode = mode;
	}

	public PullMode getMode() {
		return mode;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void onRefreshComplete() {
		refreshing = false;
	}
}
