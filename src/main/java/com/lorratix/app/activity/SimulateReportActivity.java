/*
 * Shows a mock exam report passed in as the serializable "result" extra. It fills in the score,
 * highest, average and rank figures, an expandable per-question list, and a list of recommended
 * courses fetched over HTTP. Only one group of the expandable list is kept open at a time, tracked
 * in sign. The two analysis buttons flatten the report's sub-type question lists into subject ids,
 * either all of them or only the wrongly answered ones, and open AnalysisActivity with those ids.
 * The share button builds a popup from the paperId and title extras.
 */
package com.lorratix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorratix.app.R;
import com.lorratix.app.bean.Lesson;
import com.lorratix.app.bean.LessonInfo;
import com.lorratix.app.bean.SimulateReport;
import com.lorratix.app.utils.LogUtils;
import com.lorratix.app.utils.OkHttpUtils;
import com.lorratix.app.views.MyExpandableListView;
import com.lorratix.app.views.MyListView;
import com.lorratix.app.views.adapters.SimulateReportListAdapter;
import com.lorratix.app.views.adapters.TureSubjectRecommendListAdapter;
import com.lorratix.app.window.SharePopwindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 模拟考分析报告
 */
public class SimulateReportActivity extends AppCompatActivity implements View.OnClickListener {

    // 返回
    private RelativeLayout rl_tureReport_back;
    // 分享
    private RelativeLayout rl_tureReport_share;
    // 分数评价
    private TextView rv_report_score;
    // 错题分析
    private TextView btn_report_errorAnalysis;
    // 答题分析
    private TextView btn_report_analysis;
    // 最高分
    private TextView rv_report_high;
    // 平均分
    private TextView tv_report_pingjun;
    // 总排名
    private TextView tv_report_total;

    // 解析列表
    private MyExpandableListView elv_tureReport_list;
    /**
     * Built in initView from the report's result object, which the adapter reads to build the
     * groups.
     */
    private SimulateReportListAdapter simulateReportListAdapter;
    // 默认为-1  打开分组后存储分组值为sign
    private int sign = -1;
    // 用户报告
    private SimulateReport simulateReport;

    // 推荐课程列表
    private MyListView lv_tureReport_recommend;
    private TureSubjectRecommendListAdapter lessonListAdapter;

    private Lesson lesson;
    private ArrayList<LessonInfo> lessonInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simulate_report);
        // Without the result extra, no views are wired and no courses are requested.
        if (getIntent().getSerializableExtra("result")!=null) {
            simulateReport = (SimulateReport)getIntent().getSerializableExtra("result");
            initView();
            // Runs after initView, because its callback sets an adapter on
            // lv_tureReport_recommend, which initView looks up.
            getLessonList();
        }
    }

    /**
     * 获取推荐课程列表
     * limit: 只显示前N条数据.
     */
    private void getLessonList() {
        Map<String, Object> params = new HashMap<>();
        // A limit of 50 asks the server for at most 50 recommended courses.
        params.put("limit", 50);
        // 请求数据
        new OkHttpUtils(this).post("getLessonList", "http://i2.courseapp.example/api/bskgk/v2/course/recomment", params, true, null, new OkHttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                LogUtils.LogPrint("getLessonList", result);
                // The raw JSON is parsed with the shared Gson instance from MyApplication. The
                // course list inside it becomes the adapter data.
                lesson = MyApplication.gson.fromJson(result, Lesson.class);
                lessonInfos = lesson.result.courseList;
                lessonListAdapter = new TureSubjectRecommendListAdapter(SimulateReportActivity.this, lessonInfos);
                lv_tureReport_recommend.setAdapter(lessonListAdapter);
            }
        });
    }

    private void initView() {

        // 返回
        rl_tureReport_back = (RelativeLayout) this.findViewById(R.id.rl_tureReport_back);
        rl_tureReport_back.setOnClickListener(this);
        // 分享
        rl_tureReport_share = (RelativeLayout) this.findViewById(R.id.rl_tureReport_share);
        rl_tureReport_share.setOnClickListener(this);
        // 分数评价
        rv_report_score = (TextView) this.findViewById(R.id.rv_report_score);
        // Numeric report fields are shown through String.valueOf, so they appear exactly as
        // stored; for example, 72.5 shows as "72.5".
        rv_report_score.setText(String.valueOf(simulateReport.result.score));
        // 错题分析
        btn_report_errorAnalysis = (TextView) this.findViewById(R.id.btn_report_errorAnalysis);
        btn_report_errorAnalysis.setOnClickListener(this);
        // 答题分析
        btn_report_analysis = (TextView) this.findViewById(R.id.btn_report_analysis);
        btn_report_analysis.setOnClickListener(this);
        // 最高分
        rv_report_high = (TextView) this.findViewById(R.id.rv_report_high);
        rv_report_high.setText(String.valueOf(simulateReport.result.wholeScoreInfo.highestScore));
        // 平均分
        tv_report_pingjun = (TextView) this.findViewById(R.id.tv_report_pingjun);
        tv_report_pingjun.setText(String.valueOf(simulateReport.result.wholeScoreInfo.averageScore));
        // 总排名
        tv_report_total = (TextView) this.findViewById(R.id.tv_report_total);
        tv_report_total.setText(String.valueOf(simulateReport.result.wholeScoreInfo.myRank));
        // 推荐列表
        lv_tureReport_recommend = (MyListView) this.findViewById(R.id.lv_tureReport_recommend);

        // 逐题解析
        elv_tureReport_list = (MyExpandableListView) this.findViewById(R.id.elv_tureReport_list);
        // The adapter receives the whole result object rather than a prepared list.
        simulateReportListAdapter = new SimulateReportListAdapter(this, simulateReport.result);
        elv_tureReport_list.setAdapter(simulateReportListAdapter);
        //只让一个分组项展开
        elv_tureReport_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Worked example: with sign at -1, tapping group 2 expands it and sets sign to 2.
                // Tapping 2 again collapses it and resets sign to -1. Tapping 4 while 2 is open
                // collapses 2, expands 4 and sets sign to 4.
                if (sign == -1) {
                    //像往常操作一样展开
                    elv_tureReport_list.expandGroup(groupPosition);
                    // 设置点击点后list在屏幕最上方
                    elv_tureReport_list.setSelectedGroup(groupPosition);
                    sign = groupPosition;
                } else if (sign == groupPosition) {
                    //像往常操作一样收缩
                    elv_tureReport_list.collapseGroup(sign);
                    sign = -1;
                } else {
                    //像往常操作一样收缩，展开.
                    elv_tureReport_list.collapseGroup(sign);
                    elv_tureReport_list.expandGroup(groupPosition);
                    elv_tureReport_list.setSelectedGroup(groupPosition);
                    sign = groupPosition;
                }
                // Returning true marks the click as handled, so ExpandableListView does not also
                // run its default toggle on top of the manual expand and collapse.
                return true;
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.rl_tureReport_back:
                finish();
                break;
            // 分享
            case R.id.rl_tureReport_share:
                // The popup is built from the paperId and title extras and shown at the top of the
                // window that contains the clicked view.
                SharePopwindow sharePopwindow = new SharePopwindow(this, getIntent().getStringExtra("paperId"),getIntent().getStringExtra("title"));
                sharePopwindow.showAtLocation(v, Gravity.TOP, 0, 0);

                break;
            // 错题分析
            case R.id.btn_report_errorAnalysis:
                // Type 2 collects only the wrongly answered questions; type 1 collects every
                // question.
                toAnalysis(2);
                break;
            // 答题解析
            case R.id.btn_report_analysis:
                toAnalysis(1);
                break;
            default:
                break;
        }
    }

    // 点击解析后，根据type的不同 传不同的subjectIds
    // type  1 全部解析 、 2 错题解析
    private void toAnalysis(int type) {
        // subjectIds and errorPos grow in step in error mode: entry k of errorPos is the
        // paper-wide position of the question in entry k of subjectIds.
        ArrayList<String> subjectIds = new ArrayList<>();
        ArrayList<Integer> errorPos = new ArrayList<>();
        int offset = 0;
        // Sub-types are walked in list order, and their questions in list order too, so the ids
        // come out in paper order.
        for (int i = 0; i < simulateReport.result.subTypeResultList.size(); i++) {
            for (int j = 0; j < simulateReport.result.subTypeResultList.get(i).subjectList.size(); j++) {
                if (type == 1) {
                    subjectIds.add(simulateReport.result.subTypeResultList.get(i).subjectList.get(j).subjectId);
                } else {
                    // A question counts as wrong when choseItem does not equal correctItem under
                    // String.equals, with choseItem as the receiver.
                    if (!simulateReport.result.subTypeResultList.get(i).subjectList.get(j).choseItem.equals(simulateReport.result.subTypeResultList.get(i).subjectList.get(j).correctItem)) {
                        subjectIds.add(simulateReport.result.subTypeResultList.get(i).subjectList.get(j).subjectId);
                        // The index across the whole paper: offset counts the questions of the
                        // sub-types before this one.
                        errorPos.add(offset + j);
                    }
                }
            }
            // Example: with sub-types of 5 and 3 questions, a wrong third question in the second
            // sub-type gives errorPos 5 + 2 = 7. The offset also advances in type 1 mode, where it
            // goes unused.
            offset += simulateReport.result.subTypeResultList.get(i).subjectList.size();
        }
        Intent intent = new Intent(getApplicationContext(), AnalysisActivity.class);
        intent.putStringArrayListExtra("subjectIds", subjectIds);
        // Only error mode sends positions; type 1 sends just the ids.
        if (type != 1) {
            intent.putIntegerArrayListExtra("errorPos", errorPos);
        }
        startActivity(intent);
    }
}
