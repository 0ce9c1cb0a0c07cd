/*
 * Tints the area under a translucent status bar by adding a plain view at the top of the
 * activity's decor view. setStatusBarTintEnabled must be called with true before anything else: on
 * API 19 and later it creates that view once, at full width and the status bar's height.
 * setStatusBarTintResource only paints the view, and does nothing until the view exists.
 */
package org.brisarex.android.util;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 在半透明状态栏下面铺一块颜色: 一个状态栏高的 View, 加在 DecorView 顶部.
 */
public class SystemBarTintManager {

	private final Activity activity;
	private View statusBarTintView;

	public SystemBarTintManager(Activity activity) {
		this.activity = activity;
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		// The null check makes repeated enabling reuse the one view rather than stacking new ones
		// on the decor view.
		if (enabled && statusBarTintView == null && Build.VERSION.SDK_INT >= 19) {
			ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
			statusBarTintView = new View(activity);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight());
			params.gravity = Gravity.TOP;
			statusBarTintView.setLayoutParams(params);
			decorView.addView(statusBarTintView);
		}
		// Disabling hides the view with GONE without removing it, so a later enable shows the same
		// view again.
		if (statusBarTintView != null) {
			statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
		}
	}

	public void setStatusBarTintResource(int res) {
		if (statusBarTintView != null) {
			statusBarTintView.setBackgroundResource(res);
		}
	}

	private int getStatusBarHeight() {
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the platform dimen is not found, which gives the strip zero
		// height.
		return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
	}
}
