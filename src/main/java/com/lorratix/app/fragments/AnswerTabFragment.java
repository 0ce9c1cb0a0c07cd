/*
 * Builds a two-page question-and-answer screen: onCreateView inflates the layout, then initView
 * wires everything in it. A cached "Teacher_State" flag decides whether the commit button is
 * hidden or opens ReleaseActivity with the extra type "1". Two AnswerListFragment pages, each
 * given its own endpoint, are placed in a ViewPager through CommonFragmentPagerAdapter.
 * ViewUtils.initTabs then links the MagicIndicator to that pager using tabTitles.
 */
package com.lorratix.app.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorratix.app.R;
import com.lorratix.app.activity.ReleaseActivity;
import com.lorratix.app.utils.CacheUtils;
import com.lorratix.app.utils.ViewUtils;
import com.lorratix.app.views.adapters.CommonFragmentPagerAdapter;

import java.util.ArrayList;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class AnswerTabFragment extends Fragment {
    private MagicIndicator mi_answer_tab;
    private ViewPager vp_answer_pager;

    private ArrayList<Fragment> fragments;
    private View view;
    /**
     * Two titles, listed in the same order as the two pages added in initView.
     */
    private final String[] tabTitles = {"最新问答", "我的问答"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_answer_tab, container, false);

        initView();
        return view;
    }

    private void initView() {
        // The flag defaults to false when nothing is cached, so the button is shown and wired
        // unless the flag was stored as true.
        if (CacheUtils.getBoolean(getContext(), "Teacher_State", false)) {
            view.findViewById(R.id.btn_answer_commit).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.btn_answer_commit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent commitAnswerIntent = new Intent(getContext(), ReleaseActivity.class);
                    commitAnswerIntent.putExtra("type", "1");
                    startActivity(commitAnswerIntent);
                }
            });
        }
        mi_answer_tab = (MagicIndicator) view.findViewById(R.id.mi_answer_tab);
        mi_answer_tab.setBackgroundColor(Color.parseColor("#ffffff"));
        vp_answer_pager = (ViewPager) view.findViewById(R.id.vp_answer_pager);
        fragments = new ArrayList<>();
        // The order of these two adds is the page order in the pager: index 0 uses the first
        // endpoint and index 1 the second.
        fragments.add(new AnswerListFragment("http://i2.studyhub.example/api/bskgk/v2/question"));
        fragments.add(new AnswerListFragment("http://i2.studyhub.example/api/bskgk/v2/question/my_question_new"));

        // The child fragment manager is used because the pages are nested inside this fragment.
        CommonFragmentPagerAdapter bannerAdapter = new CommonFragmentPagerAdapter(getChildFragmentManager(), fragments);
        vp_answer_pager.setAdapter(bannerAdapter);
        ViewUtils.initTabs(tabTitles, vp_answer_pager, mi_answer_tab, 2, fragments);
    }
}
