/*
 * Builds a bottom share sheet from the popup_share layout and turns a tap on any of its four
 * target buttons into one callback carrying a TARGET_ code. The constructor wires every button
 * once, so only the listener may be set or replaced later. A tap on a target closes the popup
 * before the listener hears of it.
 */
package com.lorratix.app.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lorratix.app.R;

/**
 * The share targets: WeChat chat, WeChat timeline, QQ zone and Weibo. A tap reports the target
 * (one of the TARGET_ values) and closes the popup; "cancel" only closes it.
 */
public class SharePopupWindow {

	/**
	 * These codes are the only values passed to onShareClick; bind pairs each with one button id.
	 */
	public static final int TARGET_WECHAT = 0;
	public static final int TARGET_WECHAT_TIMELINE = 1;
	public static final int TARGET_QZONE = 2;
	public static final int TARGET_WEIBO = 3;

	public interface OnShareClickListener {
		void onShareClick(int target);
	}

	private final PopupWindow popup;
	private OnShareClickListener listener;

	public SharePopupWindow(Activity activity) {
		View view = LayoutInflater.from(activity).inflate(R.layout.popup_share, null);
		// The final true makes the popup focusable, so it takes key input such as back while
		// shown.
		popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set because a PopupWindow needs one to close on touches outside
		// it.
		popup.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(android.R.color.white)));
		popup.setOutsideTouchable(true);
		bind(view, R.id.share_wechat, TARGET_WECHAT);
		bind(view, R.id.share_wechat_timeline, TARGET_WECHAT_TIMELINE);
		bind(view, R.id.share_qzone, TARGET_QZONE);
		bind(view, R.id.share_weibo, TARGET_WEIBO);
		view.findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popup.dismiss();
			}
		});
	}

	/**
	 * target is final so each click handler keeps its own code; with no listener set, a tap only
	 * closes the popup.
	 */
	private void bind(View view, int id, final int target) {
		view.findViewById(id).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The popup is closed first, so the listener runs after the sheet has gone.
				popup.dismiss();
				if (listener != null) {
					listener.onShareClick(target);
				}
			}
		});
	}

	public void setOnShareClickListener(OnShareClickListener listener) {
		this.listener = listener;
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		popup.showAtLocation(parent, gravity, x, y);
	}
}
