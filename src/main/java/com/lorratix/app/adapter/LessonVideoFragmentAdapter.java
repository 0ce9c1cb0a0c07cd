/*
 * Adds nothing to CommonFragmentPagerAdapter: the constructor passes the fragment manager and
 * fragment list straight up, so all paging comes from the base class.
 */
package com.lorratix.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.lorratix.app.views.adapters.CommonFragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 与 CommonFragmentPagerAdapter 相同（旧版直播页的叫法）
 */
public class LessonVideoFragmentAdapter extends CommonFragmentPagerAdapter {

    public LessonVideoFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm, fragments);
    }
}
