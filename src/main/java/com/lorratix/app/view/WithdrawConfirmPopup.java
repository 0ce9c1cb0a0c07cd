/*
 * Shows a confirmation popup whose text is the withdraw_confirm_amount string filled in with the
 * amount given to the constructor. Callers attach the confirm and cancel handlers, show it, and
 * close it themselves after confirming.
 */
package com.lorratix.app.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorratix.app.R;

/**
 * Asks the user to confirm a withdrawal, showing the amount given.
 */
public class WithdrawConfirmPopup {

	private final PopupWindow popup;
	private final View view;

	public WithdrawConfirmPopup(Context context, float amount) {
		view = LayoutInflater.from(context).inflate(R.layout.popup_withdraw_confirm, null);
		((TextView) view.findViewById(R.id.withdraw_confirm_text)).setText(
				String.format(context.getString(R.string.withdraw_confirm_amount), amount));
		popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.white)));
	}

	/**
	 * The confirm button does not close the popup; the caller's listener must call dismiss when it
	 * is done.
	 */
	public void setOnConfirmListener(View.OnClickListener listener) {
		view.findViewById(R.id.withdraw_confirm_ok).setOnClickListener(listener);
	}

	/**
	 * Cancel closes the popup, then tells the listener.
	 */
	public void setOnCancelListener(final View.OnClickListener listener) {
		view.findViewById(R.id.withdraw_confirm_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popup.dismiss();
				// The listener receives the cancel button as v, not the popup.
				listener.onClick(v);
			}
		});
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		popup.showAtLocation(parent, gravity, x, y);
	}

	public void dismiss() {
		popup.dismiss();
	}
}
