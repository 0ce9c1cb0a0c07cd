/*
 * Wraps the screen's adapter so every row becomes a SwipeMenuLayout and watches touches itself to
 * drag the row under the finger sideways. A down event records the start point and the row; once a
 * move passes the touch slop and is more horizontal than vertical, the list takes the gesture and
 * scrolls that row. On release the row snaps open or closed by how far it was dragged, and openRow
 * remembers the open one so the next touch elsewhere can close it.
 */
package com.lorratix.app.view.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * A ListView whose rows swipe left to show a menu (made by the SwipeMenuCreator). A tap on a menu
 * button reports the row, the menu and the button's index, then the row closes. One row is open
 * at a time. This list has no refresh or load-more, so setLoadmoreable and stopRefresh do nothing.
 */
public class SwipeMenuListView extends ListView {

	/**
	 * Returns true to keep the row open after the tap.
	 */
	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener menuItemClickListener;

	/**
	 * The distance a finger may move before it counts as a swipe, scaled for the screen density.
	 */
	private final int touchSlop;
	private float downX;
	private float downY;
	private boolean swiping;
	/**
	 * The row's scrollX at the down event, so dragging an open row continues from its open
	 * position.
	 */
	private int startOffset;
	/**
	 * Null when the touch is not on a row that has a menu; the swipe checks then never start.
	 */
	private SwipeMenuLayout touchRow;
	private SwipeMenuLayout openRow;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
		if (getAdapter() != null) {
			invalidateViews();
		}
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.menuItemClickListener = listener;
	}

	public void setLoadmoreable(boolean loadmoreable) {
	}

	public void stopRefresh() {
	}

	public void closeMenu() {
		if (openRow != null) {
			openRow.closeMenu();
			openRow = null;
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Every adapter is wrapped, so getAdapter returns the SwipeMenuAdapter and not the one
		// passed in.
		super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(adapter));
	}

	void onMenuItemClick(SwipeMenuLayout row, int position, SwipeMenu menu, int index) {
		boolean keepOpen = menuItemClickListener != null
				&& menuItemClickListener.onMenuItemClick(position, menu, index);
		if (!keepOpen) {
			row.closeMenu();
			if (openRow == row) {
				openRow = null;
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			startTouch(ev);
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && isHorizontalSwipe(ev)) {
			swiping = true;
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startTouch(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				if (!swiping && isHorizontalSwipe(ev)) {
					swiping = true;
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					// The ListView's own handling gets a cancel so it drops any press and does not
					// scroll vertically during the swipe.
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				if (swiping) {
					// Moving the finger left makes downX minus x positive: a closed row dragged 60
					// pixels left scrolls to 60, clamped by swipeTo.
					touchRow.swipeTo(startOffset + (int) (downX - ev.getX()));
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (swiping) {
					swiping = false;
					// The row snaps to whichever end is nearer: with a 380-pixel menu, a scrollX
					// of 200 opens it and 190 closes it.
					if (touchRow.getScrollX() > touchRow.getMenuWidth() / 2) {
						touchRow.openMenu();
						openRow = touchRow;
					} else {
						touchRow.closeMenu();
					}
					return true;
				}
				break;
			default:
				break;
		}
		return super.onTouchEvent(ev);
	}

	private void startTouch(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		swiping = false;
		// Off any row this gives INVALID_POSITION, and getChildAt then returns null for the
		// negative index, so touchRow becomes null.
		int position = pointToPosition((int) downX, (int) downY);
		View child = getChildAt(position - getFirstVisiblePosition());
		touchRow = child instanceof SwipeMenuLayout && ((SwipeMenuLayout) child).hasMenu()
				? (SwipeMenuLayout) child : null;
		if (openRow != null && openRow != touchRow) {
			// Touching anywhere but the open row closes it before the new gesture goes on.
			closeMenu();
		}
		// The offset is read after the other row was closed, so it belongs only to the row under
		// the finger.
		startOffset = touchRow == null ? 0 : touchRow.getScrollX();
	}

	private boolean isHorizontalSwipe(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX);
		float dy = Math.abs(ev.getY() - downY);
		return touchRow != null && dx > touchSlop && dx > dy;
	}

	/**
	 * Wraps each row of the screen's adapter in a SwipeMenuLayout with the creator's menu.
	 */
	private class SwipeMenuAdapter implements WrapperListAdapter {

		private final ListAdapter adapter;

		SwipeMenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SwipeMenuLayout row;
			// A reused row is closed first, so a row that was open does not show its menu for
			// another item.
			if (convertView instanceof SwipeMenuLayout) {
				row = (SwipeMenuLayout) convertView;
				row.closeMenu();
				View content = adapter.getView(position, row.getContentView(), parent);
				if (content != row.getContentView()) {
					row.setContentView(content);
				}
			} else {
				row = new SwipeMenuLayout(getContext(), adapter.getView(position, null, parent));
			}
			// The menu is built once per SwipeMenuLayout and kept when the row is reused.
			if (!row.hasMenu() && menuCreator != null) {
				SwipeMenu menu = new SwipeMenu(getContext());
				menuCreator.create(menu);
				row.setMenu(menu, SwipeMenuListView.this);
			}
			row.position = position;
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return adapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}
	}
}
