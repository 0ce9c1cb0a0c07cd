package com.lorratix.app.activity.wallet;

import android.widget.RadioGroup;

import com.lorratix.app.R;

/**
 * The tabs turn the wallet's pages: the first tab the balance, the second the lessons.
 */
class CheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

	private final MyWalletActivity activity;

	CheckedChangeListener(MyWalletActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.tab_first) {
			activity.viewPager.setCurrentItem(0);
		} else if (checkedId == R.id.tab_second) {
			activity.viewPager.setCurrentItem(1);
		}
	}
}
