/*
 * Shows an answer card as a bottom sheet over one of two test screens, where the user sees which
 * questions are answered, jumps to one, submits, or opens the pause dialog. The constructor that
 * built the card decides everything. The paper constructor fills a grid with one section per
 * question type, while the quick-test constructor fills a flat grid from its AnswerCard. The host
 * activity is reached directly through fields, and the data arrives only through constructors.
 * onCreate sets the style, onCreateView builds the grid, and onStart sizes and anchors the window.
 */
package com.lorratix.app.dialog;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorratix.app.R;
import com.lorratix.app.activity.QuickTestActivity;
import com.lorratix.app.activity.TureTestActivity;
import com.lorratix.app.bean.AnswerCard;
import com.lorratix.app.bean.TureTest;
import com.lorratix.app.utils.ScreenUtils;
import com.lorratix.app.views.SpaceItemDecoration;
import com.lorratix.app.views.adapters.QuickTestAnswerCardAdapter;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.ArrayList;

/**
 * Lint is silenced for the non-default constructors; what they pass is held in plain fields, not
 * fragment arguments, so it does not survive recreation by the system.
 */
@SuppressLint("ValidFragment")
public class AnswerCardDialog extends DialogFragment implements View.OnClickListener {

    private View view;
    /**
     * Built only for the paper card; the span lookup reads it to tell headers from question cells.
     */
    private SectionedRecyclerViewAdapter sectionAdapter;

    private QuickTestActivity quickTestActivity;
    private AnswerCard answerCard;
    private QuickTestAnswerCardAdapter quickTestAnswerCardAdapter;

    private ArrayList<TureTest> tureTests;
    /**
     * Per section, the zero-based index of that section's first question in the whole paper; read
     * in step with tureTests by index.
     */
    private ArrayList<Integer> postions;
    private TureTestActivity tureTestActivity;
    /**
     * Section titles, used in order; index i pairs with tureTests.get(i) and postions.get(i), so
     * both lists need at least five entries.
     */
    private String[] types = {"常识判断", "言语理解", "资料分析", "数量关系", "判断推理"};

    //试题状态控件
    private LinearLayout ll_test_pause;
    private TextView iv_answerCardDialog_number;
    public TextView tv_answerDialog_time;

    public AnswerCardDialog() {

    }

    public AnswerCardDialog(QuickTestActivity quickTestActivity, AnswerCard answerCard) {
        this.quickTestActivity = quickTestActivity;
        this.answerCard = answerCard;
    }

    public AnswerCardDialog(TureTestActivity tureTestActivity, ArrayList<TureTest> tureTests, ArrayList<Integer> postions){
        this.tureTestActivity=tureTestActivity;
        this.tureTests=tureTests;
        this.postions=postions;
    }


    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Re-created by the system (the empty constructor): host and card data are gone, so the
        // card closes; the bottom bar opens a new one.
        if (tureTestActivity == null && quickTestActivity == null) {
            dismiss();
            return null;
        }
        view = inflater.inflate(R.layout.dialog_answer_card, null);
        initView();
        // A transparent background lets the layout's own drawable form the visible sheet.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    private void initView() {

        tv_answerDialog_time = (TextView) view.findViewById(R.id.tv_answerDialog_time);

        iv_answerCardDialog_number = (TextView) view.findViewById(R.id.iv_answerCardDialog_number);

        // The paper host is checked first; the case with both hosts null has already returned
        // above.
        if (tureTestActivity != null) {
            iv_answerCardDialog_number.setText(tureTestActivity.getPagerNumber());
        } else {
            iv_answerCardDialog_number.setText(quickTestActivity.getPagerNumber());
        }
        RecyclerView gv_answerCardDialog_list = (RecyclerView) view.findViewById(R.id.gv_answerCardDialog_list);
        if (tureTestActivity != null) {
            //加载试卷答题卡
            sectionAdapter = new SectionedRecyclerViewAdapter();
            for (int i = 0; i < 5; i++) {
                // Each section gets its title, its TureTest for the question count, and its
                // starting offset in the whole paper.
                sectionAdapter.addSection(new MovieSection(types[i], tureTests.get(i), postions.get(i)));
            }
            GridLayoutManager glm = new GridLayoutManager(getContext(), 5);
            // Headers span all five columns, so each section starts on a new row; for example, a
            // section of 12 questions takes a header row and then rows of 5, 5 and 2 cells.
            glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    switch (sectionAdapter.getSectionItemViewType(position)) {
                        case SectionedRecyclerViewAdapter.VIEW_TYPE_HEADER:
                            return 5;

                        default:
                            return 1;
                    }
                }
            });
            gv_answerCardDialog_list.setLayoutManager(glm);
            gv_answerCardDialog_list.addItemDecoration(new SpaceItemDecoration(ScreenUtils.dp2px(getContext(), 20)));
            gv_answerCardDialog_list.setAdapter(sectionAdapter);
        } else {
            //加载限时答题卡
            GridLayoutManager mgr = new GridLayoutManager(getContext(), 5);
            gv_answerCardDialog_list.setLayoutManager(mgr);
            quickTestAnswerCardAdapter = new QuickTestAnswerCardAdapter(getActivity(), answerCard);
            gv_answerCardDialog_list.setAdapter(quickTestAnswerCardAdapter);
            // In quick mode the grid position is used directly as the pager page, then the card
            // closes.
            quickTestAnswerCardAdapter.setOnItemClickLitener(new QuickTestAnswerCardAdapter.OnItemClickLitener() {
                @Override
                public void onItemClick(View view, int position) {
                    quickTestActivity.vp_quickTest.setCurrentItem(position);
                    dismiss();
                }
            });
        }
        Button btn_answerCardDialog_commit = (Button) view.findViewById(R.id.btn_answerCardDialog_commit);
        btn_answerCardDialog_commit.setOnClickListener(this);

        ll_test_pause = (LinearLayout) view.findViewById(R.id.ll_test_pause);
        // Tapping the status area opens the host's pause dialog without closing this card.
        ll_test_pause.setOnClickListener(this);

    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        // super.onStart has already shown the dialog, so the window exists here; it is pinned to
        // the bottom at full width and 70% of screen height, for example 1344 px on a 1920 px
        // display.
        WindowManager.LayoutParams wlp = getDialog().getWindow().getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        getDialog().getWindow().setLayout(dm.widthPixels, (int) (dm.heightPixels * 0.7));
        getDialog().getWindow().setAttributes(wlp);
        getDialog().setCanceledOnTouchOutside(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is created, which is why it sits in onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomDialog);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_answerCardDialog_commit:
                //交卷，结束
                if (tureTestActivity != null) {
                    tureTestActivity.commit();
                } else {
                    // Quick mode submits through the host's onBack with argument 2 rather than a
                    // commit method.
                    quickTestActivity.onBack(2);
                }
                break;
            case R.id.ll_test_pause:
                //试题状态，暂停、继续、结束
                if (tureTestActivity != null) {
                    tureTestActivity.subjectPauseDialog.show(tureTestActivity.getSupportFragmentManager(), null);
                } else {
                    quickTestActivity.subjectPauseDialog.show(quickTestActivity.getSupportFragmentManager(), null);
                }
                break;
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;

        public HeaderViewHolder(View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.tv_answer_type);
        }
    }

    /**
     * rootView is kept so the whole cell, not just the number, takes taps.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        private final View rootView;
        private final TextView answer;

        public ItemViewHolder(View view) {
            super(view);
            this.rootView = view;
            this.answer = (TextView) view.findViewById(R.id.tv_answerCardItem);
        }

    }

    /**
     * One question type of the paper: a header with the type's title, then one numbered cell per
     * question in its TureTest.
     */
    class MovieSection extends StatelessSection {

        String title;
        TureTest tureTest;
        /**
         * Global index of this section's first question, added to the in-section position for
         * numbering, answer lookup and navigation.
         */
        int pos;

        public MovieSection(String title, TureTest tureTest, int pos) {
            super(R.layout.list_item_answer_type, R.layout.list_item_answer);

            this.title = title;
            this.tureTest = tureTest;
            this.pos = pos;
        }

        @Override
        public int getContentItemsTotal() {
            // Cell count equals the number of question details in this section's TureTest.
            return tureTest.result.examDetailInfo.size();
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View view) {
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;

            // Numbers are global and one-based: with pos 20, the first cell (position 0) reads 21.
            itemHolder.answer.setText(String.valueOf(pos + position + 1));
            // Answer state comes from the host's answer card at the global index, so answerInfo
            // needs an entry for every question of all five sections; an empty choseAnswers list
            // marks the question unanswered.
            if (tureTestActivity.answerCard.answerInfo.get(pos + position).choseAnswers.size() <= 0) {
                itemHolder.answer.setBackgroundResource(R.drawable.circle_answer);
            } else {
                itemHolder.answer.setBackgroundResource(R.drawable.circle_yewllow);
            }
            itemHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moves the host to the tapped question by its global index, then closes the
                    // card.
                    tureTestActivity.setCurrentPosition(pos + position);
                    dismiss();
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
            return new HeaderViewHolder(view);
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;

            headerHolder.title.setText(title);
        }

        }

    }
