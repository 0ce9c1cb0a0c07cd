/*
 * Serves a fixed list of already-inflated views to a ViewPager, adding and removing the same view
 * objects rather than creating new ones.
 */
package com.lorratix.app.activity.wallet;

import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import java.util.List;

/**
 * 钱包页面适配器
 */
public class MyWalletPagerAdapter extends PagerAdapter {
	
	final MyWalletActivity activity;
    
    public List pages;
    
    public MyWalletPagerAdapter(MyWalletActivity activity, List pages){
    	this.activity = activity;
        this.pages = pages;
    }

    public void startUpdate(View container){
    }

    public Object instantiateItem(View container,int index){
        ((ViewPager)container).addView((View)(pages.get(index)), 0);
        return (pages.get(index));
    }

    /**
     * Removal takes the view off the pager but keeps it in pages, so it can be added again later.
     */
    public void destroyItem(View container, int index, Object object){
        ((ViewPager)container).removeView((View)(pages.get(index)));
    }

    public void finishUpdate(View container){
    }

    public boolean isViewFromObject(View view, Object object){
        // This identity check works because instantiateItem returns the page view itself as its
        // key.
        return (view == object);
    }

    public int getCount(){
        return pages.size();
    }

    public void restoreState(Parcelable state, ClassLoader loader){
    }

    public Parcelable saveState(){
        // No state is saved, so restoreState has nothing to restore.
        return null;
    }
}
