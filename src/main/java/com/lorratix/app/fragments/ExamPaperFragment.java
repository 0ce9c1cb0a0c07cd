/*
 * Shows the user's exam practice progress: a predicted score with the next target band and the
 * practice count still needed, plus up to five subject categories. Each category has a name, a
 * done/total label and a progress ring. Loading is a two-step chain, started after view creation
 * and on each pull-to-refresh: getUserStudyInfo fills the score panel and, on success, calls
 * getExamInfo, which stores the category tree in the exam field and fills the rings. onClick reads
 * that stored tree to open QuickTestActivity for the tapped category, so category taps do nothing
 * until the second request has returned entries.
 */
package com.lorratix.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lorratix.app.R;
import com.lorratix.app.activity.QuickTestActivity;
import com.lorratix.app.bean.Exam;
import com.lorratix.app.bean.Study;
import com.lorratix.app.utils.NetUtils;
import com.lorratix.app.utils.ViewUtils;
import com.lorratix.app.views.CircleProgressBar;
import com.lorratix.app.views.CustomToast;
import com.lorratix.baselib.http.HttpHelper;
import com.lorratix.baselib.protocal.DataMode;
import com.lorratix.baselib.protocal.HttpMethod;
import com.lorratix.baselib.protocal.RequestCallBack;
import com.lorratix.baselib.protocal.ThreadType;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Map;

public class ExamPaperFragment extends Fragment implements View.OnClickListener{
        private View view;
        /**
         * Position i in each of these lists belongs to the same category slot, filled in initView
         * from views whose ids end in i + 1.
         */
        private ArrayList<CircleProgressBar> progressBars = new ArrayList<>();
        private ArrayList<TextView> types = new ArrayList<>();
        private ArrayList<TextView> numbers = new ArrayList<>();
        private ArrayList<Button> buttons = new ArrayList<>();
        private TextView tv_examTest_predictScore;
        private TextView tv_examTest_needNumber;
        private SwipeRefreshLayout srl_examTest_refresh;
        /**
         * Category tree from the latest getExamInfo response, read by onClick; null before the
         * first response.
         */
        private Exam exam;
        /**
         * Formats the ring percentage text with no fraction digits; configured in onCreateView.
         */
        private NumberFormat numberFormat;
        private TextView tv_exam2_target;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_exam_pager, container, false);
        numberFormat = numberFormat.getInstance();
        // 设置精确到小数点后0位
        numberFormat.setMaximumFractionDigits(0);
        initView();
        // Posting defers the first request until after onCreateView returns, so the request starts
        // once the view hierarchy is in place.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                getUserStudyInfo();
            }
        });

        return view;
    }

        private void initView() {
                // Clearing the three lists keeps a repeated call from appending a second set of
                // views.
                progressBars.clear();
                types.clear();
                numbers.clear();
                tv_examTest_predictScore = (TextView)view. findViewById(R.id.tv_examTest_predictScore);
                tv_examTest_needNumber = (TextView) view.findViewById(R.id.tv_examTest_needNumber);
                tv_exam2_target = (TextView) view.findViewById(R.id.tv_exam2_target);
                srl_examTest_refresh = (SwipeRefreshLayout) view.findViewById(R.id.srl_examTest_refresh);
                srl_examTest_refresh.setColorSchemeColors(getResources().getColor(R.color.yellow_FFBC42));
                // Pull-to-refresh reruns the whole chain, starting with the study info.
                srl_examTest_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                getUserStudyInfo();
                }
                });
                // Looks up five sets of views by building resource names; for example, i = 3 gives
                // cbp_examTest_progress3, tv_examTest_type3, tv_examTest_typeNumber3 and
                // btn_examTest_typeNumber3.
                for (int i = 1; i <= 5; i++) {
                CircleProgressBar progressBar = (CircleProgressBar)view
                .findViewById(ViewUtils.getResource(getContext(), "cbp_examTest_progress" + String.valueOf(i)));
                progressBars.add(progressBar);
                progressBars.get(i - 1).setOnClickListener(this);
                // Rings stay disabled until getExamInfo has data. The buttons are clickable at
                // once, but onClick checks the tree size first.
                progressBars.get(i - 1).setEnabled(false);
                TextView type = (TextView) view.findViewById(ViewUtils.getResource(getContext(), "tv_examTest_type" + String.valueOf(i)));
                types.add(type);
                TextView number = (TextView) view.findViewById(ViewUtils.getResource(getContext(), "tv_examTest_typeNumber" + String.valueOf(i)));
                numbers.add(number);
                Button button = (Button) view.findViewById(ViewUtils.getResource(getContext(), "btn_examTest_typeNumber" + String.valueOf(i)));
                buttons.add(button);
                button.setOnClickListener(this);

                }
                Button btn_examTest_start = (Button) view.findViewById(R.id.btn_examTest_start);
                btn_examTest_start.setOnClickListener(this);

        }

    @Override
    public void onClick(View v) {
        // Ring i and button i share a case and open the category at index i - 1, but only when the
        // tree has that many entries. The start button opens a test with only the paper type and
        // no section code.
        switch (v.getId()) {
                case R.id.cbp_examTest_progress1:
                case R.id.btn_examTest_typeNumber1:
                if (exam != null && exam.result != null && exam.result.userSubjectTree != null
        && exam.result.userSubjectTree.size() > 0) {
                quickTest(exam.result.userSubjectTree.get(0).section_code);
                }
                break;
                case R.id.cbp_examTest_progress2:
                case R.id.btn_examTest_typeNumber2:
                if (exam != null && exam.result != null && exam.result.userSubjectTree != null
        && exam.result.userSubjectTree.size() > 1) {
                quickTest(exam.result.userSubjectTree.get(1).section_code);
                }
                break;
                case R.id.cbp_examTest_progress3:
                case R.id.btn_examTest_typeNumber3:
                if (exam != null && exam.result != null && exam.result.userSubjectTree != null
        && exam.result.userSubjectTree.size() > 2) {
                quickTest(exam.result.userSubjectTree.get(2).section_code);
                }
                break;
                case R.id.cbp_examTest_progress4:
                case R.id.btn_examTest_typeNumber4:
                if (exam != null && exam.result != null && exam.result.userSubjectTree != null
        && exam.result.userSubjectTree.size() > 3) {
                quickTest(exam.result.userSubjectTree.get(3).section_code);
                }
                break;
                case R.id.btn_examTest_start:
                Intent intent = new Intent(new Intent(getContext(), QuickTestActivity.class));
                intent.putExtra("paperTypeId", "201609271721417481770429");
                getContext().startActivity(intent);
                break;
                case R.id.cbp_examTest_progress5:
                case R.id.btn_examTest_typeNumber5:
                if (exam != null && exam.result != null && exam.result.userSubjectTree != null
        && exam.result.userSubjectTree.size() > 4) {
                quickTest(exam.result.userSubjectTree.get(4).section_code);
                }
                break;
        }
        }

    /**
     * Opens QuickTestActivity for one category, passing the same paper type id used by the
     * requests plus the section code.
     */
    private void quickTest(String section_code) {
        Intent intent = new Intent(new Intent(getContext(), QuickTestActivity.class));
        intent.putExtra("paperTypeId", "201609271721417481770429");
        intent.putExtra("sectionCode", section_code);
        getContext().startActivity(intent);
        }

    /**
     * Shows the spinner, then posts the common parameters plus the paper type id. On success it
     * fills the score panel and chains to getExamInfo, which clears the spinner. On failure, on
     * network error, or when the response has no study info, the spinner is cleared here.
     */
    private void getUserStudyInfo() {
        srl_examTest_refresh.setRefreshing(true);
        Map<String, String> params = NetUtils.getCommonParamsMap();
        params.put("paperTypeId", "201609271721417481770429");
        HttpHelper.newTaskBuilder(getContext()).url("https://api.edu-app.example/api/bskgk/subject/practice_info")
                .params(params).clazz(Study.class).method(HttpMethod.POST).threadType(ThreadType.MAIN_THREAD)
                .dataMode(DataMode.DATA_FROM_NET).callback(new RequestCallBack<Study>() {
    @Override
    public void onSuccess(Study study) {
            if (study.result != null && study.result.userStudyInfo != null) {
            tv_examTest_predictScore.setText(String.valueOf(study.result.userStudyInfo.calculateNum));
            // Picks the target band from the predicted score: up to 60 targets 60 with
            // needPractiseNumC, above 60 up to 70 targets 70 with needPractiseNumB, and above 70
            // up to 80 targets 80 with needPractiseNumA. For example, 65 shows target 70. Above 80
            // neither label is changed, so both keep their previous text.
            if (study.result.userStudyInfo.calculateNum <= 60) {
            tv_exam2_target.setText("60");
            tv_examTest_needNumber.setText(String.valueOf(study.result.userStudyInfo.needPractiseNumC));
            } else if (study.result.userStudyInfo.calculateNum <= 70 && study.result.userStudyInfo.calculateNum > 60) {
            tv_exam2_target.setText("70");
            tv_examTest_needNumber.setText(String.valueOf(study.result.userStudyInfo.needPractiseNumB));
            } else if (study.result.userStudyInfo.calculateNum <= 80 && study.result.userStudyInfo.calculateNum > 70) {
            tv_exam2_target.setText("80");
            tv_examTest_needNumber.setText(String.valueOf(study.result.userStudyInfo.needPractiseNumA));
            }
            // The category request starts only after the study info has arrived.
            getExamInfo();
            }else if (srl_examTest_refresh!=null){
            srl_examTest_refresh.setRefreshing(false);
            }
            }

    @Override
    public void onFail(int errorNo, String strMsg) {
            srl_examTest_refresh.setRefreshing(false);
            // Error code 100 sends the user through NetUtils.loginError before the message toast
            // is shown.
            if(errorNo==100){
            NetUtils.loginError(getActivity());
            }
            CustomToast.showToast(getContext(),strMsg);
            }

    @Override
    public void onNetError() {
            srl_examTest_refresh.setRefreshing(false);
            }
            }).build().execute();
            }

    /**
     * Fetches the category tree and keeps it in the exam field for onClick. For each entry it sets
     * the name, a done/total label such as 3/8, and the ring's text and animated progress. The
     * rings are enabled only when the tree has at least one entry, and the spinner is cleared on
     * every outcome.
     */
    private void getExamInfo() {
        Map<String, String> params = NetUtils.getCommonParamsMap();
        params.put("paperTypeId", "201609271721417481770429");
        HttpHelper.newTaskBuilder(getContext()).url("https://api.edu-app.example/api/bskgk/subject/classify_info")
                .params(params).clazz(Exam.class).method(HttpMethod.POST).threadType(ThreadType.MAIN_THREAD)
                .dataMode(DataMode.DATA_FROM_NET).callback(new RequestCallBack<Exam>() {
    @Override
    public void onSuccess(Exam exam) {
            // Stored before the null checks, so a null or empty response also empties what onClick
            // can open.
            ExamPaperFragment.this.exam = exam;
            if (exam != null && exam.result != null && exam.result.userSubjectTree != null
            && exam.result.userSubjectTree.size() > 0) {
            for (int i = 0; i < ExamPaperFragment.this.exam.result.userSubjectTree.size(); i++) {
            types.get(i).setText(ExamPaperFragment.this.exam.result.userSubjectTree.get(i).subTypeName);
            numbers.get(i).setText(String.valueOf(ExamPaperFragment.this.exam.result.userSubjectTree.get(i).doNums) + "/"
            + String.valueOf(ExamPaperFragment.this.exam.result.userSubjectTree.get(i).subjectNums));
            // For example, doNums 3 and subjectNums 8 give 37.5, which shows as "38%" with no
            // fraction digits, while the int cast below gives the ring 37. A subjectNums of 0
            // shows 0%.
            if (ExamPaperFragment.this.exam.result.userSubjectTree.get(i).subjectNums != 0) {
            progressBars.get(i).setLoadingText(numberFormat.format((float) ExamPaperFragment.this.exam.result.userSubjectTree.get(i).doNums
            / (float) ExamPaperFragment.this.exam.result.userSubjectTree.get(i).subjectNums * 100) + "%");
            progressBars.get(i).animationToProgress(0, (int) ((double)ExamPaperFragment.this.exam.result.userSubjectTree.get(i).doNums
            / (double)ExamPaperFragment.this.exam.result.userSubjectTree.get(i).subjectNums * 100));
            } else {
            progressBars.get(i).setLoadingText(numberFormat.format(0) + "%");
            progressBars.get(i).animationToProgress(0, 0);
            }
            }
            // Enables every ring, including slots beyond the tree's size; onClick's size checks
            // keep taps on those slots from doing anything.
            for (int i = 0; i < progressBars.size(); i++) {
            progressBars.get(i).setEnabled(true);
            }
            }
            if(srl_examTest_refresh!=null){
            srl_examTest_refresh.setRefreshing(false);
            }
            }

    @Override
    public void onFail(int errorNo, String strMsg) {
            srl_examTest_refresh.setRefreshing(false);
            if(errorNo==100){
            NetUtils.loginError(getActivity());
            }
            CustomToast.showToast(getContext(),strMsg);
            }

    @Override
    public void onNetError() {
            srl_examTest_refresh.setRefreshing(false);
            }
            }).build().execute();
            }
}
