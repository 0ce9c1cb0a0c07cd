/*
 * Draws up to six rounded slots in a two-column grid, with the slot height set by how many rows
 * count needs. Labels come from UserSession each time the view draws, so name changes show on the
 * next draw. The open flags are fixed in the constructor, while selection and count can change and
 * each change triggers a redraw. getItemAt uses the same grid arithmetic as onDraw, so a touch
 * maps to the slot drawn under it.
 */
package com.lorratix.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.lorratix.app.R;
import com.lorratix.app.session.UserSession;

/**
 * The exam-type filter: a square of slots (two per row), one per exam type, labelled with the
 * type names held in the session. A slot whose type is not open ("isopened" other than 1) is
 * greyed; a selected slot is filled red. getItemAt tells which slot a touch hit.
 */
public class FilterView extends View {

	private static final int COLUMNS = 2;

	private final String[] opened;
	/**
	 * Six flags, one per slot, indexed like opened.
	 */
	private final boolean[] selected = new boolean[6];
	private final UserSession session;
	private final Paint cellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF cell = new RectF();
	/**
	 * Six slots until setCount says otherwise.
	 */
	private int count = 6;

	public FilterView(Context context, String opened0, String opened1, String opened2,
			String opened3, String opened4, String opened5) {
		super(context);
		opened = new String[] { opened0, opened1, opened2, opened3, opened4, opened5 };
		session = new UserSession(context);
		textPaint.setTextAlign(Paint.Align.CENTER);
		// 16sp, scaled by the user's font size setting.
		textPaint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	public void setCount(int count) {
		// Capped at six, because only six flags and six names exist.
		this.count = Math.min(count, opened.length);
		invalidate();
	}

	public void setSelectedItem0(boolean selected) { setSelected(0, selected); }
	public void setSelectedItem1(boolean selected) { setSelected(1, selected); }
	public void setSelectedItem2(boolean selected) { setSelected(2, selected); }
	public void setSelectedItem3(boolean selected) { setSelected(3, selected); }
	public void setSelectedItem4(boolean selected) { setSelected(4, selected); }
	public void setSelectedItem5(boolean selected) { setSelected(5, selected); }

	private void setSelected(int index, boolean value) {
		selected[index] = value;
		invalidate();
	}

	public boolean isItemOpened(int index) {
		// Only "1" or "true" in any case opens a slot. Null and every other value leave it closed.
		return "1".equals(opened[index]) || "true".equalsIgnoreCase(opened[index]);
	}

	/**
	 * The slot under the point, or -1.
	 */
	public int getItemAt(float x, float y) {
		// Before layout the size is 0, and there is no slot to hit.
		if (getWidth() == 0 || getHeight() == 0 || x < 0 || y < 0) {
			return -1;
		}
		int rows = rows();
		// For a 600x300 view with count 6 there are 3 rows; a touch at (450, 150) gives column 1,
		// row 1, index 3.
		int column = (int) (x * COLUMNS / getWidth());
		int row = (int) (y * rows / getHeight());
		int index = row * COLUMNS + column;
		// A point past the right or bottom edge, or on the empty sixth slot when count is 5, gives
		// -1.
		return column < COLUMNS && row < rows && index < count ? index : -1;
	}

	private int rows() {
		// Ceiling division: count 5 needs 3 rows, count 4 needs 2.
		return (count + COLUMNS - 1) / COLUMNS;
	}

	private String name(int index) {
		switch (index) {
			case 0: return session.getItem0Name();
			case 1: return session.getItem1Name();
			case 2: return session.getItem2Name();
			case 3: return session.getItem3Name();
			case 4: return session.getItem4Name();
			// The default serves index 5.
			default: return session.getItem5Name();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// With no slots, rows() is 0 and the cell height would divide by zero.
		if (count == 0) {
			return;
		}
		float cellWidth = getWidth() / (float) COLUMNS;
		float cellHeight = getHeight() / (float) rows();
		// An 8dp margin insets every cell side and also serves as the corner radius.
		float margin = 8 * getResources().getDisplayMetrics().density;
		for (int i = 0; i < count; i++) {
			float left = (i % COLUMNS) * cellWidth;
			float top = (i / COLUMNS) * cellHeight;
			cell.set(left + margin, top + margin, left + cellWidth - margin, top + cellHeight - margin);
			// Selection wins over the open state: a selected closed slot is still red.
			int color = selected[i] ? R.color.app_color_red
					: isItemOpened(i) ? R.color.filter_slot_open : R.color.filter_slot_closed;
			cellPaint.setColor(getResources().getColor(color));
			canvas.drawRoundRect(cell, margin, margin, cellPaint);
			textPaint.setColor(getResources().getColor(selected[i] ? android.R.color.white
					: isItemOpened(i) ? R.color.filter_slot_text : R.color.filter_slot_closed_text));
			String label = isItemOpened(i) ? name(i) : name(i) + " " + getContext().getString(R.string.filter_slot_not_open);
			// Ascent is negative, so subtracting half of descent plus ascent moves the baseline
			// down until the text sits centred on the cell's middle.
			canvas.drawText(label, cell.centerX(), cell.centerY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
		}
	}
}
