/*
 * Study tab screen built on BaseThreadFragment. loadData requests the index data. The success view
 * then shows a banner carousel built from that data and a three-tab pager of lesson lists.
 * initSuccessView fills the banners and creates the three page fragments, and initListener
 * connects the tab indicator to the pager, so initListener relies on those fragments already
 * existing.
 */
package com.lorratix.app.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lorratix.app.R;
import com.lorratix.app.bean.Lesson;
import com.lorratix.app.utils.CommonUtil;
import com.lorratix.app.utils.NetUtils;
import com.lorratix.app.utils.ViewUtils;
import com.lorratix.app.views.adapters.CommonFragmentPagerAdapter;
import com.lorratix.baselib.base.BaseThreadFragment;

import java.util.ArrayList;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * 学习tab fragment
 */
public class StudyTab1Fragment extends BaseThreadFragment<Lesson> {
    /**
     * Titles for live, system and special lessons, in the same order as the page fragments added
     * in initSuccessView.
     */
    private final String[] tabTitles = {"直播课", "系统课", "专项课"};
    private View view;
    public ViewPager vp_studyTab1_pager;
    private MagicIndicator mi_studyTab1_tab;
    private ArrayList<Lesson.LessonData.Banner> banners;
    private ArrayList<String> bannerImgs;
    private ArrayList<Fragment> fragments;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void onLoginStatusFailed() {

    }

    @Override
    protected void loadData() {
        Map<String, String> params = NetUtils.getCommonParamsMap();
        params.put("limit", "50");
        // The response is parsed as Lesson and handed to the inherited callback; initSuccessView
        // later reads it through tData.
        getHttpHelper().
                clazz(Lesson.class).
                url("https://i2.study-hub.example/api/bskgk/v2/index").
                params(params).
                callback(callBack).
                build().
                execute();
    }

    @Override
    public void initSuccessWidget() {
    }

    @Override
    public void initListener() {
        ViewUtils.initTabs(tabTitles, vp_studyTab1_pager, mi_studyTab1_tab, 1, fragments);
        // A limit of 3 keeps all three pages alive while swiping, and the pager opens on index 1,
        // the second tab.
        vp_studyTab1_pager.setOffscreenPageLimit(3);
        vp_studyTab1_pager.setCurrentItem(1);
    }

    @Override
    public void initSuccessView() {
        //轮播图初始化
        banners = tData.result.carouselList;
        bannerImgs = new ArrayList<>();
        // bannerImgs holds one picture per banner, in the same order as banners.
        for (int i = 0; i < banners.size(); i++) {
            bannerImgs.add(banners.get(i).carouselPic);
        }
        ViewUtils.bannerInit(view, banners, bannerImgs, null);
        //标题栏和内容区
        mi_studyTab1_tab.setBackgroundColor(Color.parseColor("#ffffff"));
        fragments = new ArrayList<>();
        fragments.add(new CommonLessonListFragment("https://i2.study-hub.example/api/bskgk/v2/study/live"));
        fragments.add(new CommonLessonListFragment("https://i2.study-hub.example/api/bskgk/v2/study/system"));
        fragments.add(new CommonLessonListFragment("https://i2.study-hub.example/api/bskgk/v2/study/special"));
        // The child fragment manager ties the page fragments to this fragment's lifecycle.
        CommonFragmentPagerAdapter commonFragmentPagerAdapter = new CommonFragmentPagerAdapter(getChildFragmentManager(), fragments);
        vp_studyTab1_pager.setAdapter(commonFragmentPagerAdapter);
    }

    @Override
    public View getSuccessView() {
        // Binds the pager and indicator that initSuccessView and initListener use.
        view = CommonUtil.inflateView(getActivity(), R.layout.fragment_study_tab1);
        vp_studyTab1_pager = (ViewPager) view.findViewById(R.id.vp_studyTab1_pager);
        mi_studyTab1_tab = (MagicIndicator) view.findViewById(R.id.mi_studyTab1_tab);
        return view;
    }
}
