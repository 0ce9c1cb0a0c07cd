/*
 * Hosts two swipe-locked pages whose content depends on the type passed to the constructor. Type 1
 * builds two study pages, type 2 builds two exam pages, and any other value leaves the pager with
 * no pages. initView binds the views and registers this fragment as click listener for two tab
 * views and the my-lesson entry. initPager must run after initView because it uses ll_tabs and
 * vp_pager. A tab click moves the pager and swaps the tab-strip background drawable, while the
 * my-lesson entry opens MyCourseActivity.
 */
package com.lorratix.app.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorratix.app.R;
import com.lorratix.app.activity.MyCourseActivity;
import com.lorratix.app.views.NoScrollViewPager;
import com.lorratix.app.views.adapters.CommonFragmentPagerAdapter;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class CommonTabFragment extends Fragment implements View.OnClickListener {
    /**
     * 我的课程
     */
    private RelativeLayout rl_home_myLesson;
    private View tab1;
    private View tab2;
    /**
     * view pager
     */
    private NoScrollViewPager vp_pager;
    /**
     * tab背景
     */
    private LinearLayout ll_tabs;
    private View view;

    /**
     * The empty constructor leaves this at 0. In that case initPager adds no pages and sets no
     * background, and the my-lesson entry stays visible.
     */
    private int type;

    public CommonTabFragment() {
    }

    public CommonTabFragment(int type) {
        this.type = type;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_common_tab, container, false);
        // initPager depends on ll_tabs and vp_pager, which initView assigns, so this order must be
        // kept.
        initView();
        initPager();
        return view;
    }


    private void initView() {
        ll_tabs = (LinearLayout) view.findViewById(R.id.ll_tabs);
        tab1 = view.findViewById(R.id.view_tab1);
        tab1.setOnClickListener(this);
        tab2 = view.findViewById(R.id.view_tab2);
        tab2.setOnClickListener(this);
        rl_home_myLesson = (RelativeLayout) view.findViewById(R.id.rl_home_myLesson);
        rl_home_myLesson.setOnClickListener(this);
        // The my-lesson entry is hidden only for the exam variant.
        if (type == 2) {
            rl_home_myLesson.setVisibility(View.GONE);
        }
        vp_pager = (NoScrollViewPager) view.findViewById(R.id.vp_pager);
    }

    private void initPager() {
        ArrayList<Fragment> fragments = new ArrayList<>();

        // Each variant starts on its tab1 background, which matches page 0 selected below.
        if (type == 1) {
            ll_tabs.setBackgroundResource(R.drawable.study_select_tab1);
            fragments.add(new StudyTab1Fragment());
            fragments.add(new StudyTab2Fragment());
        } else if (type == 2) {
            ll_tabs.setBackgroundResource(R.drawable.exam_select_tab1);
            fragments.add(new ExamTestFragment());
            fragments.add(new ExamPaperFragment());
        }

        CommonFragmentPagerAdapter commonFragmentPagerAdapter = new CommonFragmentPagerAdapter(getChildFragmentManager(), fragments);
        vp_pager.setAdapter(commonFragmentPagerAdapter);
        // Opening on page 0 keeps the pager in step with the tab1 background set above.
        vp_pager.setCurrentItem(0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            /**
             * 额外判断是“学习”还是“考试”
             */
            case R.id.view_tab1:
                // The else branch covers every type other than 1, including 0, and applies the
                // exam drawables while hiding the my-lesson entry.
                if (type == 1) {
                    rl_home_myLesson.setVisibility(View.VISIBLE);
                    ll_tabs.setBackgroundResource(R.drawable.study_select_tab1);
                } else {
                    rl_home_myLesson.setVisibility(View.GONE);
                    ll_tabs.setBackgroundResource(R.drawable.exam_select_tab1);
                }
                // The second argument animates the page change.
                vp_pager.setCurrentItem(0, true);
                break;
            case R.id.view_tab2:
                if (type == 1) {
                    rl_home_myLesson.setVisibility(View.VISIBLE);
                    ll_tabs.setBackgroundResource(R.drawable.study_select_tab2);
                } else {
                    rl_home_myLesson.setVisibility(View.GONE);
                    ll_tabs.setBackgroundResource(R.drawable.exam_select_tab2);
                }
                // Page 1 is the second fragment added in initPager. When the pager has no pages,
                // this selection has nothing to show.
                vp_pager.setCurrentItem(1, true);
                break;
            case R.id.rl_home_myLesson:
                // Opened from this fragment's own context, with no extras.
                startActivity(new Intent(getContext(), MyCourseActivity.class));
                break;
        }
    }
}
