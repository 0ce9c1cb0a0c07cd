package com.lorratix.app.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.lorratix.app.views.adapters.CommonFragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 与 CommonFragmentPagerAdapter 相同（fragments 包内的叫法）
 */
public class CommonFragmentPagerAdapter2 extends CommonFragmentPagerAdapter {

    public CommonFragmentPagerAdapter2(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm, fragments);
    }
}
