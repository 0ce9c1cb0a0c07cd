/*
 * Pages through a test one question per page, building each RadioSubjectFragment from the entries
 * at the same index of three parallel lists: the question, its answer-card data and its list of
 * integer states. The page count comes from the question list alone, so the other two lists must
 * be at least as long. The one-argument constructor leaves all three lists null.
 */
package com.lorratix.app.views.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lorratix.app.bean.AnswerCard;
import com.lorratix.app.bean.SubjectInfo;
import com.lorratix.app.fragments.RadioSubjectFragment;

import java.util.ArrayList;
import java.util.List;

public class TestFragmentAdapter extends FragmentPagerAdapter {
    private List<SubjectInfo> info;
    private List<AnswerCard.AnswerCardData> answerCardDatas;
    private ArrayList<ArrayList<Integer>> longStates;


    public TestFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public TestFragmentAdapter(FragmentManager supportFragmentManager, List<SubjectInfo> subjectList,
                               List<AnswerCard.AnswerCardData> answerInfo, ArrayList<ArrayList<Integer>> longStates) {
        super(supportFragmentManager);
        this.info = subjectList;
        this.answerCardDatas = answerInfo;
        this.longStates = longStates;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when the FragmentManager holds no fragment for
        // this position yet, so later changes to the lists do not reach pages already created.
        return new RadioSubjectFragment(info.get(position), answerCardDatas.get(position), longStates.get(position));
    }

    @Override
    public int getCount() {
        return info.size();
    }
}
