package com.lorratix.app.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView in place of a pull-to-refresh list: every screen here switches pulling off
 * (PullMode.DISABLED) and reloads from code, so setMode and onRefreshComplete have nothing to do.
 */
public class PullToRefreshListView extends ListView {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMode(PullMode mode) {
	}

	public void onRefreshComplete() {
	}
}
