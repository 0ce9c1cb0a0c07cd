/*
 * Builds a study tab from one lesson-index request. loadData posts the common parameters plus a
 * limit of 50 through the base class's HTTP helper, using the inherited callBack. initSuccessView
 * reads the parsed Lesson from tData, passes its carousel entries and their pictures to
 * ViewUtils.bannerInit, and fills the ViewPager with a single CommonLessonListFragment.
 * getSuccessView inflates the layout and assigns the view and pager, so it has to run before
 * initSuccessView, which uses both.
 */
package com.lorratix.app.fragments;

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

public class StudyTab2Fragment extends BaseThreadFragment<Lesson> {
    //控件
    public ViewPager vp_studyTab1_pager;//内容Pager
    private MagicIndicator mi_studyTab1_tab;//标题栏Tab

    //流程控制的变量
    private ArrayList<Fragment> fragments;//页面列表
    private ArrayList<Lesson.LessonData.Banner> banners;//轮播列表
    private ArrayList<String> bannerImgs;//轮播图片列表
    /**
     * Root view inflated in getSuccessView; initSuccessView hands it to bannerInit, so it must
     * already be set by then.
     */
    private View view;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }



    @Override
    protected void onLoginStatusFailed() {

    }

    @Override
    protected void loadData() {
        Map<String, String> map = NetUtils.getCommonParamsMap();
        // The value is the string "50" because the common parameter map holds only String values.
        map.put("limit","50");
        getHttpHelper().clazz(Lesson.class)
                .url("http://i2.study-api.example/api/bskgk/v2/index")
                .params(map)
                .callback(callBack)
                .build().execute();
    }

    @Override
    public void initSuccessWidget() {
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initSuccessView() {
        //初始化轮播
        banners = tData.result.carouselList;
        bannerImgs = new ArrayList<>();
        // Builds one picture entry per banner in the same order, so bannerImgs.get(i) belongs to
        // banners.get(i); an empty carouselList gives an empty list.
        for (int i = 0; i < banners.size(); i++) {
            bannerImgs.add(banners.get(i).carouselPic);
        }
        //初始化轮播
        ViewUtils.bannerInit(view, banners, bannerImgs, null);
        //初始化页面列表
        fragments = new ArrayList<>();
        // The pager holds exactly one page, pointed at the interview list endpoint, so there is
        // nothing to switch between.
        fragments.add(new CommonLessonListFragment("http://i2.study-api.example/api/bskgk/v2/study/interview"));
        CommonFragmentPagerAdapter commonFragmentPagerAdapter = new CommonFragmentPagerAdapter(getChildFragmentManager(), fragments);
        vp_studyTab1_pager.setAdapter(commonFragmentPagerAdapter);
    }

    @Override
    public View getSuccessView() {
        //初始化View
        view = CommonUtil.inflateView(getActivity(), R.layout.fragment_study_tab1);
        //初始化控件
        vp_studyTab1_pager = (ViewPager) view.findViewById(R.id.vp_studyTab1_pager);
        mi_studyTab1_tab = (MagicIndicator) view.findViewById(R.id.mi_studyTab1_tab);
        // The tab indicator is hidden because the pager built in initSuccessView has only one
        // page.
        mi_studyTab1_tab.setVisibility(View.GONE);
        //返回View
        return view;
    }
}
