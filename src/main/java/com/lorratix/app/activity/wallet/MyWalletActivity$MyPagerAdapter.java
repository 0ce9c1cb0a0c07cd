package com.lorratix.app.activity.wallet;

import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import java.util.List;

/**
 * 钱包页面适配器
 */
public class MyWalletActivity$MyPagerAdapter extends PagerAdapter {
	
	final MyWalletActivity activity;
    
    public List pages;
    
    public MyWalletActivity$MyPagerAdapter(MyWalletActivity activity, List pages){
    	this.activity = activity;
        this.pages = pages;
    }

    public void startUpdate(View arg0){
    }

    /**
     * Adds the page view to the pager and returns that same view, so the identity check below
     * matches it.
     */
    public Object instantiateItem(View arg0,int index){
        ((ViewPager)arg0).addView((View)(pages.get(index)), 0);
        return (pages.get(index));
    }

    public void destroyItem(View arg0, int index, Object container){
        ((ViewPager)arg0).removeView((View)(pages.get(index)));
    }

    public void finishUpdate(View arg0){
    }

    /**
     * True only when the view is the very object returned above.
     */
    public boolean isViewFromObject(View arg0, Object arg1){
        return (arg0 == arg1);
    }

    /**
     * Always two pages, as filled in initPages.
     */
    public int getCount(){
        return pages.size();
    }

    public void restoreState(Parcelable arg0, ClassLoader arg1){
    }

    public Parcelable saveState(){
        return null;
    }
}
