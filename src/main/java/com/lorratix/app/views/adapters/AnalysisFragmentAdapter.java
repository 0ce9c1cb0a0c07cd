/*
 * Feeds a view pager with one AnalysisFragment per entry of a list of subject ids: the pager asks
 * getCount for the number of pages and builds each page through getItem.
 */
package com.lorratix.app.views.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lorratix.app.fragments.AnalysisFragment;

import java.util.List;

public class AnalysisFragmentAdapter extends FragmentPagerAdapter{
    private List<String> subjectIds;
    //创建一个构造方法，名字必须和类名一模一样
    public AnalysisFragmentAdapter(FragmentManager fm){
        super(fm);
    }
    public AnalysisFragmentAdapter(FragmentManager supportFragmentManager, List<String> subjectIds) {
        super(supportFragmentManager);
        this.subjectIds=subjectIds;
    }
    @Override
    public Fragment getItem(int position){
        // Each call creates a fresh fragment for the id at this index.
        return new AnalysisFragment(subjectIds.get(position));
    }

    @Override
    public int getCount(){
        return subjectIds.size();
    }
}
