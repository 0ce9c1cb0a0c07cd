/*
 * Shows practice progress for one fixed paper type: a predicted score with the next target band,
 * and five progress rings with labels for subject categories. Loading is a two-step chain on the
 * swipe-refresh spinner: getUserStudyInfo fetches the score, and only when that returns usable
 * data does getExamInfo fetch the category tree that fills the rings and enables them. The loaded
 * Exam is kept in a field and passed to TopicActivity when a ring is tapped. The quick-test button
 * opens QuickTestActivity with the same paper type id the requests use.
 */
package com.lorratix.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lorratix.app.R;
import com.lorratix.app.activity.QuickTestActivity;
import com.lorratix.app.activity.TopicActivity;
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

public class ExamTestFragment1 extends Fragment implements View.OnClickListener {

    private View view;
    /**
     * Three parallel lists filled in initView; index i in each belongs to the widgets with suffix
     * i+1, and getExamInfo writes tree entry i into index i of all three.
     */
    private ArrayList<CircleProgressBar> progressBars = new ArrayList<>();
    private ArrayList<TextView> types = new ArrayList<>();
    private ArrayList<TextView> numbers = new ArrayList<>();
    private NumberFormat numberFormat;
    private TextView tv_exam_predictScore;
    private TextView tv_exam_needNumber;
    private SwipeRefreshLayout srl_exam_refresh;
    /**
     * Set by getExamInfo's success callback and serialised into the intent by toTopic.
     */
    private Exam exam;
    private TextView tv_exam1_targetScore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_exam_test1, container, false);
        // With zero fraction digits the ring label shows whole percentages, for example 2 of 3
        // done gives 66.67, shown as "67".
        numberFormat = NumberFormat.getInstance();
        //设置保留位数
        numberFormat.setMaximumFractionDigits(0);

        initView();
        // Data is fetched every time the view is created, not only on the first creation of the
        // fragment.
        getUserStudyInfo();
        return view;
    }

    private void initView() {
        // The fragment instance and these lists survive view recreation, so without clearing a
        // second initView would append five new widgets after the stale ones and indices 0 to 4
        // would still point to the old views.
        progressBars.clear();
        types.clear();
        numbers.clear();
        tv_exam_predictScore = (TextView) view.findViewById(R.id.tv_exam1_predictScore);
        tv_exam_needNumber = (TextView) view.findViewById(R.id.tv_exam_needNumber);
        tv_exam1_targetScore = (TextView) view.findViewById(R.id.tv_exam1_targetScore);

        srl_exam_refresh = (SwipeRefreshLayout) view.findViewById(R.id.srl_exam_refresh);
        srl_exam_refresh.setColorSchemeColors(getResources().getColor(R.color.yellow_FFBC42));
        // Pull-to-refresh reruns the whole chain, starting with the score request.
        srl_exam_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getUserStudyInfo();
            }
        });

        // i runs 1 to 5 to match the numbering of the widget names, so list index i-1 holds widget
        // i.
        for (int i = 1; i <= 5; i++) {
            //按名称(如cbp_exam_progressX)获取控件的资源id
            progressBars.add((CircleProgressBar) view.findViewById(ViewUtils.getResource(getContext(), "cbp_exam_progress" + String.valueOf(i))));
            progressBars.get(i - 1).setOnClickListener(this);
            // Rings stay unclickable until getExamInfo has data for them.
            progressBars.get(i - 1).setEnabled(false);
            types.add((TextView) view.findViewById(ViewUtils.getResource(getContext(), "tv_exam_type" + String.valueOf(i))));
            numbers.add((TextView) view.findViewById(ViewUtils.getResource(getContext(), "tv_exam_typeNumber" + String.valueOf(i))));
        }

        Button btn_examTest_quickTest = (Button) view.findViewById(R.id.btn_examTest_quickTest);
        btn_examTest_quickTest.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Ring n opens the topic page with type n-1, from "0" for the first ring to "4" for the
        // fifth.
        switch (view.getId()) {
            case R.id.cbp_exam_progress1:
                toTopic("0");
                break;
            case R.id.cbp_exam_progress2:
                toTopic("1");
                break;
            case R.id.cbp_exam_progress3:
                toTopic("2");
                break;
            case R.id.cbp_exam_progress4:
                toTopic("3");
                break;
            case R.id.cbp_exam_progress5:
                toTopic("4");
                break;
            case R.id.btn_examTest_quickTest:
                Intent intent = new Intent(new Intent(getContext(), QuickTestActivity.class));
                intent.putExtra("paperTypeId", "201607301639232601224301");
                getContext().startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 跳到题目页面
     */
    private void toTopic(String type) {
        // The ring's type string goes in under the paperTypeId key, and the whole Exam goes along
        // as a Serializable extra.
        Intent intent = new Intent(getContext(), TopicActivity.class);
        intent.putExtra("paperTypeId", type);
        Bundle bundle = new Bundle();
        bundle.putSerializable("exam", exam);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void getUserStudyInfo() {
        // The spinner is switched on here and is switched off by whichever callback ends the
        // chain; on full success that is getExamInfo, not this request.
        srl_exam_refresh.setRefreshing(true);
        Map<String, String> commonParamsMap = NetUtils.getCommonParamsMap();
        // Both requests in the chain send this same paper type id on top of the common parameters.
        commonParamsMap.put("paperTypeId", "201607301639232601224301");
        HttpHelper.newTaskBuilder(getContext())
                .url("https://i2.lessons-api.example/api/bskgk/subject/practice_info")
                .params(commonParamsMap)
                .clazz(Study.class)
                .method(HttpMethod.POST)
                .threadType(ThreadType.MAIN_THREAD)
                .dataMode(DataMode.DATA_FROM_NET)
                .callback(new RequestCallBack<Study>() {
                    @Override
                    public void onSuccess(Study study) {
                        // Each level of the response is checked, because any missing level means
                        // there is nothing to show; the category request is then skipped.
                        if (study != null && study.result != null && study.result.userStudyInfo != null) {
                            tv_exam_predictScore.setText(String.valueOf(study.result.userStudyInfo.calculateNum));
                            // The score picks the next target band. For example 65 fails the first
                            // test and passes the second, so the target becomes "70" with
                            // needPractiseNumB. Scores above 80 match no branch and leave both
                            // views with their previous text.
                            if (study.result.userStudyInfo.calculateNum <= 60) {
                                tv_exam1_targetScore.setText("60");
                                tv_exam_needNumber.setText(String.valueOf(study.result.userStudyInfo.needPractiseNumC));
                            } else if (study.result.userStudyInfo.calculateNum <= 70 && study.result.userStudyInfo.calculateNum > 60) {
                                tv_exam1_targetScore.setText("70");
                                tv_exam_needNumber.setText(String.valueOf(study.result.userStudyInfo.needPractiseNumB));
                            } else if (study.result.userStudyInfo.calculateNum <= 80 && study.result.userStudyInfo.calculateNum > 70) {
                                tv_exam1_targetScore.setText("80");
                                tv_exam_needNumber.setText(String.valueOf(study.result.userStudyInfo.needPractiseNumA));
                            }
                            // The spinner stays on here and is handed to the category request.
                            getExamInfo();
                        } else {
                            // With no usable data the chain stops, so the spinner must be stopped
                            // here.
                            if (srl_exam_refresh != null) {
                                srl_exam_refresh.setRefreshing(false);
                            }
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String msg) {
                        // Code 100 triggers the login-error handling, and the server message is
                        // still shown as a toast.
                        if (errorCode == 100) {
                            NetUtils.loginError(getActivity());
                        }
                        CustomToast.showToast(getContext(), msg);
                        srl_exam_refresh.setRefreshing(false);
                    }

                    @Override
                    public void onNetError() {
                        // A network error only stops the spinner and shows no message.
                        srl_exam_refresh.setRefreshing(false);
                    }
                })
                .build()
                .execute();
    }

    private void getExamInfo() {
        // Called from the chain with the spinner already on, so this only keeps it running.
        srl_exam_refresh.setRefreshing(true);
        Map<String, String> commonParamsMap = NetUtils.getCommonParamsMap();
        commonParamsMap.put("paperTypeId", "201607301639232601224301");
        HttpHelper.newTaskBuilder(getContext())
                .url("https://i2.lessons-api.example/api/bskgk/subject/classify_info")
                .params(commonParamsMap)
                .clazz(Exam.class)
                .method(HttpMethod.POST)
                .threadType(ThreadType.MAIN_THREAD)
                .dataMode(DataMode.DATA_FROM_NET)
                .callback(new RequestCallBack<Exam>() {
                    @Override
                    public void onSuccess(Exam examInfo) {
                        // The response is stored before its contents are checked, so a later
                        // toTopic sends this latest response even when its tree is missing.
                        exam = examInfo;
                        if (examInfo.result != null && examInfo.result.userSubjectTree != null) {
                            // Tree entry i fills label, count text and ring i, so the tree size
                            // sets how many rings get data and become enabled.
                            for (int i = 0; i < exam.result.userSubjectTree.size(); i++) {
                                types.get(i).setText(exam.result.userSubjectTree.get(i).subTypeName);
                                numbers.get(i).setText(String.valueOf(exam.result.userSubjectTree.get(i).doNums) + "/" + String.valueOf(exam.result.userSubjectTree.get(i).subjectNums));
                                // A subjectNums of zero shows "0%". Otherwise, for example, 2 done
                                // of 3 shows "67%" after rounding by numberFormat.
                                progressBars.get(i).setLoadingText(numberFormat.format(exam.result.userSubjectTree.get(i).subjectNums == 0 ? 0 : (float) exam.result.userSubjectTree.get(i).doNums / (float) exam.result.userSubjectTree.get(i).subjectNums * 100) + "%");
                                // The int cast truncates, so the same 2 of 3 animates the ring
                                // from 0 to 66, one below the rounded label.
                                progressBars.get(i).animationToProgress(0, (int) ((double) exam.result.userSubjectTree.get(i).doNums / exam.result.userSubjectTree.get(i).subjectNums * 100));
                                // Only rings with a tree entry are enabled, since toTopic opens
                                // the entry at the ring's index.
                                progressBars.get(i).setEnabled(true);
                            }
                        }

                        // End of the chain: the spinner started in getUserStudyInfo stops here.
                        if (srl_exam_refresh != null) {
                            srl_exam_refresh.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String msg) {
                        // Unlike the first request, the spinner stops before the login check and
                        // the toast.
                        srl_exam_refresh.setRefreshing(false);
                        if (errorCode == 100) {
                            NetUtils.loginError(getActivity());
                        }
                        CustomToast.showToast(getContext(), msg);
                    }

                    @Override
                    public void onNetError() {
                        srl_exam_refresh.setRefreshing(false);
                    }
                })
                .build()
                .execute();
    }
}
