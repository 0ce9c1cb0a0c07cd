/*
 * Hosts a three-page exam area: a ViewPager of child fragments with a MagicIndicator tab strip
 * above it and a thin shadow strip whose colour depends on the page. initView builds the pages,
 * then a CommonNavigator whose adapter makes one colour-changing title per entry of examTabs plus
 * a rounded line indicator. The tab strip never observes the pager itself: a page-change listener
 * forwards every scroll, selection and state callback to it, and title clicks move the pager. All
 * three pages are kept alive once created.
 */
package com.lorratix.app.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.lorratix.app.R;
import com.lorratix.app.activity.MyApplication;
import com.lorratix.app.views.adapters.CommonFragmentPagerAdapter;

import java.util.ArrayList;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class ExamTestFragment extends Fragment {

    /**
     * Entry i labels pager page i, so this order must match the order fragments are added in
     * initView; getCount also takes its tab count from this length.
     */
    private final String[] examTabs = {"专项", "历年真题", "模考"};
    private MagicIndicator mi_exam_tabs;
    private ImageView iv_shadow;
    private ViewPager vp_examTest;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_exam_test, container, false);
        initView();
        return view;
    }

    private void initView() {
        mi_exam_tabs= (MagicIndicator) view.findViewById(R.id.mi_exam_tabs);
        mi_exam_tabs.setBackgroundColor(Color.parseColor("#ffffff"));
        iv_shadow = (ImageView) view.findViewById(R.id.iv_shadow);
        vp_examTest = (ViewPager) view.findViewById(R.id.vp_examTest);
        // Page order here is the index order used by the tab titles, the title click handler and
        // the page-0 check in onPageSelected.
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(new ExamTestFragment1());
        fragments.add(new TureSubjectFragment());
        fragments.add(new SimulateTestFragment());
        // The child fragment manager is used because these pages live inside this fragment, so
        // their lifecycle follows this fragment rather than the activity's.
        CommonFragmentPagerAdapter commonFragmentPagerAdapter = new CommonFragmentPagerAdapter(getChildFragmentManager(), fragments);
        vp_examTest.setAdapter(commonFragmentPagerAdapter);

        CommonNavigator commonNavigator = new CommonNavigator(MyApplication.getContext());
        commonNavigator.setScrollPivotX(0.65f);
        // Adjust mode spreads the three titles across the full width instead of making them a
        // scrollable row.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return examTabs == null ? 0 : examTabs.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setText(examTabs[index]);
                simplePagerTitleView.setTextSize(14);
                simplePagerTitleView.setNormalColor(Color.parseColor("#cccccc"));
                simplePagerTitleView.setSelectedColor(Color.parseColor("#666666"));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the pager is moved here; the tab strip catches up through the
                        // page-change listener below.
                        vp_examTest.setCurrentItem(index);
                    }
                });

                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the line at the fixed 20dp width set below instead of
                // matching each title's width.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, 3));
                indicator.setLineWidth(UIUtil.dip2px(context, 20));
                indicator.setRoundRadius(UIUtil.dip2px(context, 1.5));
                // Different start and end interpolators move the two ends of the line at different
                // speeds, so it stretches and shrinks while sliding between tabs.
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(Color.parseColor("#ff9e4d"));
                return indicator;
            }
        });
        mi_exam_tabs.setNavigator(commonNavigator);

        // Without this forwarding the indicator would not move when the user swipes, since nothing
        // else feeds pager events to mi_exam_tabs.
        vp_examTest.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mi_exam_tabs.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // Only the first page gets the orange shadow strip; every other page turns it
                // white.
                if (position == 0) {
                    iv_shadow.setBackgroundColor(getResources().getColor(R.color.orange_FFBC42));
                } else {
                    iv_shadow.setBackgroundColor(getResources().getColor(R.color.white_ffffff));
                }
                mi_exam_tabs.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                mi_exam_tabs.onPageScrollStateChanged(state);
            }
        });
        // A limit of 3 exceeds the two neighbours any page can have, so no page is destroyed;
        // ExamTestFragment1 would otherwise reload its data each time its view was recreated.
        vp_examTest.setOffscreenPageLimit(3);
        vp_examTest.setCurrentItem(0);
    }
}
