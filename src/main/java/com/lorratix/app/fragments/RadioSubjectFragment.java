/*
 * Shows one test question with four answer rows and records the learner's picks as item ids in the
 * answer-card entry's chosen list. initView binds the rows and setData fills them. Taps go through
 * longChoiseUp and next, which update the chosen ids and then redraw every row in refreshChose. A
 * long press strikes an option out and marks it in the shared longState list; refreshChose
 * reapplies the mark on each redraw, and a later tap can clear it. Type "1" replaces the choice
 * and moves to the next question after a short delay, while other types toggle ids and move on
 * only through the next button.
 */
package com.lorratix.app.fragments;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorratix.app.R;
import com.lorratix.app.activity.BaseTestActivity;
import com.lorratix.app.bean.AnswerCard;
import com.lorratix.app.bean.SubjectInfo;
import com.lorratix.app.utils.ViewUtils;
import com.lorratix.app.views.HtmlTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选题Fragment
 */
@SuppressLint("ValidFragment")
public class RadioSubjectFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {

    private View view;

    private ScrollView sv_subject_data;
    private HtmlTextView wv_subject_data;
    private TextView tv_subject_type, tv_radioSubject_tips, tv_radioSubject_next;
    private HtmlTextView tv_subject_title;

    /**
     * The four row lists are filled in step, so index i in each of them, and in the icon arrays
     * below, means the same option, from 0 for the first to 3 for the last.
     */
    private ArrayList<RelativeLayout> rl_answers = new ArrayList<>();
    private ArrayList<ImageView> iv_answers = new ArrayList<>();
    private ArrayList<HtmlTextView> tv_answers = new ArrayList<>();
    private ArrayList<View> answerCircles = new ArrayList<>();

    /**
     * Letter icons for each option position in three styles: gray for struck-out options, black
     * for normal ones and yellow for chosen ones.
     */
    private int[] grayItem = {R.mipmap.item_a_gray, R.mipmap.item_b_gray, R.mipmap.item_c_gray, R.mipmap.item_d_gray};
    private int[] blackItem = {R.mipmap.item_a_black, R.mipmap.item_b_black, R.mipmap.item_c_black, R.mipmap.item_d_black};
    private int[] yellowItem = {R.mipmap.item_a_yellow, R.mipmap.item_b_yellow, R.mipmap.item_c_yellow, R.mipmap.item_d_yellow};

    /**
     * One flag per option: 1 after a long press, and back to 0 when a later tap clears it. The
     * caller passes the list object in, so it sees the same marks, and the list needs at least
     * four entries because indices 0 to 3 are read and set.
     */
    private ArrayList<Integer> longState;

    private SubjectInfo subjectInfo;
    /**
     * Holds the chosen item ids for this question; next edits its choseAnswers list in place, and
     * refreshChose and longChoise read it to decide how each row looks.
     */
    private AnswerCard.AnswerCardData answerCardData;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * the delayed step from autoNext runs on that thread.
     */
    private final Handler nextHandler = new Handler();

    public RadioSubjectFragment() {
    }

    /**
     * Hands in the question, its answer-card entry and the shared long-press flags; the
     * no-argument constructor leaves all three null.
     */
    public RadioSubjectFragment(SubjectInfo subjectInfo, AnswerCard.AnswerCardData answerCardData, ArrayList<Integer> longState) {
        this.subjectInfo = subjectInfo;
        this.answerCardData = answerCardData;
        this.longState = longState;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_radio_subject, container, false);
        initView();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setData();
    }

    /**
     * 初始化View
     */
    private void initView() {
        sv_subject_data = (ScrollView) view.findViewById(R.id.sv_subject_data);
        wv_subject_data = (HtmlTextView) view.findViewById(R.id.wv_subject_data);
        tv_subject_type = (TextView) view.findViewById(R.id.tv_subject_type);
        tv_subject_title = (HtmlTextView) view.findViewById(R.id.tv_subject_title);
        tv_radioSubject_tips = (TextView) view.findViewById(R.id.tv_radioSubject_tips);
        tv_radioSubject_next = (TextView) view.findViewById(R.id.tv_radioSubject_next);
        tv_radioSubject_next.setOnClickListener(this);

        // The lists are fields, so a second onCreateView on the same instance would otherwise
        // append four more rows and break the index match with the icon arrays.
        rl_answers.clear();
        iv_answers.clear();
        tv_answers.clear();
        answerCircles.clear();

        // Row ids are looked up by name with the suffixes 1 to 4, so the layout must define the
        // row, icon, text and circle views under those names for every option.
        for (int i = 1; i <= 4; i++) {
            rl_answers.add((RelativeLayout) view.findViewById(ViewUtils.getResource(getContext(), "rl_radioSubject_answer" + String.valueOf(i))));
            rl_answers.get(i - 1).setOnClickListener(this);
            rl_answers.get(i - 1).setOnLongClickListener(this);
            iv_answers.add((ImageView) view.findViewById(ViewUtils.getResource(getContext(), "iv_radioSubject_answer" + String.valueOf(i))));
            tv_answers.add((HtmlTextView) view.findViewById(ViewUtils.getResource(getContext(), "tv_radioSubject_answer" + String.valueOf(i))));
            answerCircles.add(view.findViewById(ViewUtils.getResource(getContext(), "view_radioSubject_answer" + String.valueOf(i))));
        }
        if (subjectInfo != null && subjectInfo.subjectType != null) {
            setItemsType(subjectInfo.subjectType);
        }
    }

    @Override
    public void onClick(View v) {
        // Without a question type there is no single-choice or multiple-choice rule to apply, so
        // taps are ignored, including taps on the next button.
        if (subjectInfo == null || TextUtils.isEmpty(subjectInfo.subjectType)) {
            return;
        }
        String curType = subjectInfo.subjectType;

        switch (v.getId()) {
            case R.id.tv_radioSubject_next:
                autoNext();
                break;

            case R.id.rl_radioSubject_answer1:
                // Each row maps to the selection at the same position, so selections must hold at
                // least four entries.
                SubjectInfo.AnswerInfo answer = subjectInfo.selections.get(0);
                longChoiseUp(0, curType, answer);
                break;

            case R.id.rl_radioSubject_answer2:
                answer = subjectInfo.selections.get(1);
                longChoiseUp(1, curType, answer);
                break;

            case R.id.rl_radioSubject_answer3:
                answer = subjectInfo.selections.get(2);
                longChoiseUp(2, curType, answer);
                break;

            case R.id.rl_radioSubject_answer4:
                answer = subjectInfo.selections.get(3);
                longChoiseUp(3, curType, answer);
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Strikes the pressed option out unless it is already chosen, but sets its longState mark
        // in either case. Returning true consumes the press, so Android does not also deliver a
        // click when the finger lifts.
        switch (v.getId()) {
            case R.id.rl_radioSubject_answer1:
                longChoise(0);
                longState.set(0, 1);
                break;

            case R.id.rl_radioSubject_answer2:
                longChoise(1);
                longState.set(1, 1);
                break;

            case R.id.rl_radioSubject_answer3:
                longChoise(2);
                longState.set(2, 1);
                break;

            case R.id.rl_radioSubject_answer4:
                longChoise(3);
                longState.set(3, 1);
                break;
        }

        return true;
    }

    /**
     * 刷新选择状态
     */
    private void refreshChose() {
        boolean isOn;
        // Redraws all four rows from the answer card. For example, if choseAnswers holds only the
        // id of the second selection, row 1 gets the white_f9f9f9 background, orange text and
        // yellow icon, and rows 0, 2 and 3 get the white background, dark text and black icon.
        for (int i = 0; i < rl_answers.size(); i++) {
            isOn = false;
            SubjectInfo.AnswerInfo answer = subjectInfo.selections.get(i);
            if (answer != null && answerCardData.choseAnswers.contains(answer.itemId)) {
                isOn = true;
            }

            // The circle drawable depends on the type: "1" uses the first set and every other type
            // uses the second set.
            if (!isOn) {
                if (subjectInfo.subjectType.equals("1")) {
                    answerCircles.get(i).setBackgroundResource(R.drawable.circle_subject_choise);
                } else {
                    answerCircles.get(i).setBackgroundResource(R.drawable.circle_subject_choise2);
                }
                rl_answers.get(i).setBackgroundColor(getResources().getColor(R.color.white_ffffff));
                tv_answers.get(i).setTextColor(getResources().getColor(R.color.gray_333333));
                iv_answers.get(i).setImageResource(blackItem[i]);
            } else {
                if (subjectInfo.subjectType.equals("1")) {
                    answerCircles.get(i).setBackgroundResource(R.mipmap.icon_answer_choise_on);
                } else {
                    answerCircles.get(i).setBackgroundResource(R.mipmap.icon_answer_choise2_on);
                }
                rl_answers.get(i).setBackgroundColor(getResources().getColor(R.color.white_f9f9f9));
                tv_answers.get(i).setTextColor(getResources().getColor(R.color.orange_FFBC42));
                iv_answers.get(i).setImageResource(yellowItem[i]);
            }

            // The normal style does not clear the strike-through paint flag. Marked rows therefore
            // go through longChoise again, which greys out only the options that are not chosen,
            // so a chosen row keeps its highlight even when marked.
            if (longState.get(i) == 1) {
                longChoise(i);
            }
        }
    }

    /**
     * 自动进入下一题
     */
    private void autoNext() {
        // Pending posts are dropped first, so several quick taps lead to one move to the next
        // question, 300 ms after the last tap.
        nextHandler.removeCallbacksAndMessages(null);
        nextHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The move is skipped if the fragment was detached during the delay; otherwise the
                // host must be a BaseTestActivity or the cast throws.
                if (getActivity() != null) {
                    ((BaseTestActivity) getActivity()).next();
                }
            }
        }, 300);
    }

    /**
     * 长选
     *
     * @param index
     */
    private void longChoise(int index) {
        SubjectInfo.AnswerInfo answer;
        boolean isOn = false;
        // A chosen option is left as it is, so a long press never hides a current choice.
        answer = subjectInfo.selections.get(index);
        if (answer != null && answerCardData.choseAnswers.contains(answer.itemId)) {
            isOn = true;
        }

        if (!isOn) {
            rl_answers.get(index).setBackgroundColor(getResources().getColor(R.color.white_ffffff));
            tv_answers.get(index).setTextColor(getResources().getColor(R.color.gray_E5E5E5));
            // OR-ing the flag into the paint keeps its other flags; longChoiseUp later clears only
            // this bit with AND NOT.
            tv_answers.get(index).getPaint().setFlags(tv_answers.get(index).getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //中间横线
            iv_answers.get(index).setImageResource(grayItem[index]);
            if (subjectInfo.subjectType.equals("1")) {
                answerCircles.get(index).setBackgroundResource(R.drawable.icon_answer_long_choise);
            } else {
                answerCircles.get(index).setBackgroundResource(R.drawable.icon_answer_long_choise2);
            }
        }
    }

    /**
     * 长选后进行判断
     *
     * @param i
     * @param curType
     * @param answer
     */
    private void longChoiseUp(int i, String curType, SubjectInfo.AnswerInfo answer) {
        // A tap on a marked option that is not chosen only clears the mark and restores the normal
        // look, so selecting it takes a second tap. A marked option that is already chosen, or any
        // unmarked option, goes straight to next.
        if (longState.get(i) == 1) {
            SubjectInfo.AnswerInfo answer1 = subjectInfo.selections.get(i);
            if (answer1 != null && answerCardData.choseAnswers.contains(answer1.itemId)) {
                next(curType, answer);
            } else {
                longState.set(i, 0);

                rl_answers.get(i).setBackgroundColor(getResources().getColor(R.color.white_ffffff));
                tv_answers.get(i).setTextColor(getResources().getColor(R.color.gray_333333));
                tv_answers.get(i).getPaint().setFlags(tv_answers.get(i).getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG); //取消中间横线
                iv_answers.get(i).setImageResource(blackItem[i]);
                if (subjectInfo.subjectType.equals("1")) {
                    answerCircles.get(i).setBackgroundResource(R.drawable.circle_subject_choise);
                } else {
                    answerCircles.get(i).setBackgroundResource(R.drawable.circle_subject_choise2);
                }
            }
        } else {
            next(curType, answer);
        }
    }

    /**
     * 翻页
     *
     * @param curType
     * @param answer
     */
    private void next(String curType, SubjectInfo.AnswerInfo answer) {
        // For type "1" the list is cleared first, so afterwards it holds only the tapped id and
        // the question moves on. Other types toggle the id: with choseAnswers [A], tapping B gives
        // [A, B], and tapping A then gives [B].
        if (answer != null) {
            if ("1".equals(curType)) {
                answerCardData.choseAnswers.clear();
                answerCardData.choseAnswers.add(answer.itemId);
                autoNext();
            } else {
                //选中后再次点击取消选中
                List<String> choseAnswers = answerCardData.choseAnswers;
                if (choseAnswers.contains(answer.itemId)) {
                    choseAnswers.remove(answer.itemId);
                } else {
                    choseAnswers.add(answer.itemId);
                }
            }
            // Every change redraws all four rows, so only the current choices stay highlighted.
            refreshChose();
        }
    }

    /**
     * 设置数据
     */
    private void setData() {
        //初始化
        for (int i = 0; i < rl_answers.size(); i++) {
            rl_answers.get(i).setBackgroundColor(getResources().getColor(R.color.white_ffffff));
        }

        // With no question handed in, nothing is filled and the layout keeps its defaults.
        if (subjectInfo != null) {
            //第一步：判断是不是复合题，决定材料内容是不是可见
            if (!TextUtils.isEmpty(subjectInfo.materialDecript)) {
                // The shared material area is shown only when material text is present; a null or
                // empty value hides the area.
                sv_subject_data.setVisibility(View.VISIBLE);
                wv_subject_data.setHtml(subjectInfo.materialDecript);
            } else {
                sv_subject_data.setVisibility(View.GONE);
            }

            //设置内容
            if (!TextUtils.isEmpty(subjectInfo.subjectType)) {
                // Type "1" hides the next button because choosing moves on by itself. Type "2"
                // shows the button, since it is the only way forward. Any other non-empty type
                // only sets the true/false label and leaves the tips text and button as the layout
                // defines them.
                if (subjectInfo.subjectType.equals("1")) {
                    tv_subject_type.setText("单选题");
                    tv_radioSubject_tips.setText("哪一个是正确答案？");
                    tv_radioSubject_next.setVisibility(View.GONE);
                } else if (subjectInfo.subjectType.equals("2")) {
                    tv_subject_type.setText("不定项选择");
                    tv_radioSubject_tips.setText("那些是正确答案？");
                    tv_radioSubject_next.setVisibility(View.VISIBLE);
                } else {
                    tv_subject_type.setText("判断题");
                }
            }
            tv_subject_title.setHtml(subjectInfo.subjectDes);
            // Fills the four option texts by position, so each of the first four selections must
            // also be non-null here.
            for (int i = 0; i < tv_answers.size(); i++) {
                tv_answers.get(i).setHtml(subjectInfo.selections.get(i).itemDecript);
            }
            // setItemsType runs before refreshChose, which then replaces the circles with the
            // styles for this type and for chosen rows.
            setItemsType(subjectInfo.subjectType);
            refreshChose();
        }
    }

    /**
     * 选项圈圈样式
     *
     * @param subjectType
     */
    private void setItemsType(String subjectType) {
        // Both branches put the same plain circle drawable on all four rows, so a type-specific
        // circle appears only after refreshChose runs.
        for (int i = 0; i < 4; i++) {
            if (subjectType.equals("1")) {
                answerCircles.get(i).setBackgroundResource(R.drawable.circle_subject_choise);
            } else {
                answerCircles.get(i).setBackgroundResource(R.drawable.circle_subject_choise);
            }
        }
    }
}
