/*
 * Keeps the tab radio buttons in step with the swiped page: page 0 checks tabFirst and page 1
 * checks tabSecond.
 */
package com.lorratix.app.activity.wallet;

import android.support.v4.view.ViewPager;

/**
 * 钱包页面切换监听器
 */
public class MyWalletPageChangeListener implements ViewPager.OnPageChangeListener {
	
	final MyWalletActivity activity;
	
	public MyWalletPageChangeListener(MyWalletActivity activity){
		this.activity = activity;
	}
	
    public void onPageSelected(int position){
        // Only positions 0 and 1 exist; any other position leaves the tabs unchanged.
        switch (position){
            case 0:    
            	activity.tabFirst.setChecked(true);
            	break;
            case 1:
      		  	activity.tabSecond.setChecked(true);
                break;
        }
    }
    
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }
    
    public void onPageScrollStateChanged(int arg0) {
    }
}
