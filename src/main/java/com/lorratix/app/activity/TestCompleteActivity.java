/*
 * Shows the result of a finished quick test from three intent extras. "result" is JSON parsed into
 * QuickTest, "states" holds one string per question where "0" means correct, and "recLen" is the
 * elapsed time passed to Utils.change. onCreate counts correct answers into number, stores the
 * indices of wrong ones in errorPos, and fills a QuickTestShare for the share popup. initView then
 * draws the score, and getLessonList loads recommended courses. The grid and the two analysis
 * buttons open AnalysisActivity with subject ids from quickTest.result.subjectList, which is
 * indexed in the same order as states.
 */
package com.lorratix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorratix.app.R;
import com.lorratix.app.bean.Lesson;
import com.lorratix.app.bean.LessonInfo;
import com.lorratix.app.bean.QuickTest;
import com.lorratix.app.bean.QuickTestShare;
import com.lorratix.app.utils.CacheUtils;
import com.lorratix.app.utils.LogUtils;
import com.lorratix.app.utils.OkHttpUtils;
import com.lorratix.app.utils.Utils;
import com.lorratix.app.views.CircleProgressBar;
import com.lorratix.app.views.MyGridView;
import com.lorratix.app.views.MyListView;
import com.lorratix.app.views.adapters.QuickTestCompleteListAdapter;
import com.lorratix.app.views.adapters.TureSubjectRecommendListAdapter;
import com.lorratix.app.window.SharePopwindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 测试完成界面
 *
 */
public class TestCompleteActivity extends AppCompatActivity implements View.OnClickListener {

    private RelativeLayout rl_testComplete_back;//返回键
    private RelativeLayout rl_testComplete_share;//分享
    private CircleProgressBar cpb_testComplete_progress;//动态图
    private TextView tv_exam_predictScore;//答对题数
    private TextView tv_testComplete_subNumber;//总题数
    private TextView tv_testComplete_time;//总用时
    private TextView btn_testComplete_errorAnalysis;//错题解析
    private TextView btn_testComplete_analysis;//全部解析
    private TextView btn_testComplete_continue;//继续测试
    private MyGridView gv_testComplete_list;

    private Intent intent;

    private QuickTest quickTest;
    private QuickTestShare quickTestShare = new QuickTestShare();
    private QuickTestCompleteListAdapter quickTestCompleteListAdapter;
    /**
     * Indices into states, and so into subjectList, of the questions not marked "0".
     */
    private ArrayList<Integer> errorPos = new ArrayList<>();//错误题目下标

    //推荐课程
    private MyListView lv_tureReport_recommend;
    private TureSubjectRecommendListAdapter lessonListAdapter;
    private ArrayList<LessonInfo> lessonInfos;
    private Lesson lesson;

    /**
     * Per-question state strings from the intent, in question order.
     */
    private ArrayList<String> states = new ArrayList<>();

    /**
     * Count of "0" entries in states.
     */
    private int number = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete);

        intent = getIntent();
        quickTest = MyApplication.gson.fromJson(intent.getStringExtra("result"), QuickTest.class);
        states = intent.getStringArrayListExtra("states");
        // Example: states ["0","1","0","2"] gives number 2 and errorPos [1, 3].
        for (int i = 0; i < states.size(); i++) {
            if (states.get(i).equals("0")) {
                number = number + 1;
            } else {
                errorPos.add(i);
            }
        }

        // PaperInfo and UserInfo are inner classes, so they are created through the quickTestShare
        // instance.
        QuickTestShare.PaperInfo paperInfo = quickTestShare.new PaperInfo();
        paperInfo.paperName = "快速练习";
        paperInfo.rightNum = number;
        paperInfo.totalNum = states.size();
        // recLen must hold a decimal integer string here, because it is parsed before any null
        // check. The result of Utils.change is what gets shared.
        paperInfo.totalTime = Utils.change(Integer.parseInt(intent.getStringExtra("recLen")));

        QuickTestShare.UserInfo userInfo = quickTestShare.new UserInfo();
        // Avatar and nickname come from values cached under these keys, or null when absent.
        userInfo.imageUrl = CacheUtils.getString(getApplicationContext(), "Head_Img", null);
        userInfo.nickName = CacheUtils.getString(getApplicationContext(), "Nick_Name", null);

        quickTestShare.paperInfo = paperInfo;
        quickTestShare.userInfo = userInfo;

        initView();
        getLessonList();
    }

    private void initView() {
        rl_testComplete_back = (RelativeLayout) findViewById(R.id.rl_testComplete_back);
        rl_testComplete_back.setOnClickListener(this);

        rl_testComplete_share = (RelativeLayout) findViewById(R.id.rl_testComplete_share);
        rl_testComplete_share.setOnClickListener(this);

        cpb_testComplete_progress = (CircleProgressBar) findViewById(R.id.cpb_testComplete_progress);
        // Animates from 0 to the percent correct, truncated: 2 of 3 gives 66. An empty states list
        // gives NaN, which the int cast turns into 0.
        cpb_testComplete_progress.animationToProgress(0, (int) (((double) number / states.size()) * 100));

        tv_exam_predictScore = (TextView) findViewById(R.id.tv_exam_predictScore);
        String textNumber = String.valueOf(number);
        // Pads single digits, so 7 shows as "07" while 12 is unchanged.
        if (textNumber.length() == 1) {
            textNumber = "0" + textNumber;
        }
        tv_exam_predictScore.setText(textNumber);

        tv_testComplete_subNumber = (TextView) findViewById(R.id.tv_testComplete_subNumber);
        tv_testComplete_subNumber.setText(String.valueOf(states.size()));

        tv_testComplete_time = (TextView) findViewById(R.id.tv_testComplete_time);
        // The time is shown only when the recLen extra is present.
        if (intent.getStringExtra("recLen") != null) {
            tv_testComplete_time.setText(Utils.change(Integer.parseInt(intent.getStringExtra("recLen"))));
        }

        btn_testComplete_errorAnalysis = (TextView) findViewById(R.id.btn_testComplete_errorAnalysis);
        btn_testComplete_errorAnalysis.setOnClickListener(this);
        btn_testComplete_analysis = (TextView) findViewById(R.id.btn_testComplete_analysis);
        btn_testComplete_analysis.setOnClickListener(this);
        btn_testComplete_continue = (TextView) findViewById(R.id.btn_testComplete_continue);
        btn_testComplete_continue.setOnClickListener(this);

        gv_testComplete_list = (MyGridView) findViewById(R.id.gv_testComplete_list);

        // The grid shows one cell per state. Tapping cell n opens the subject at index n of
        // subjectList, so both lists must share their order.
        if (intent.getStringExtra("result") != null) {
            quickTest = MyApplication.gson.fromJson(intent.getStringExtra("result"), QuickTest.class);

            quickTestCompleteListAdapter = new QuickTestCompleteListAdapter(TestCompleteActivity.this, states);
            gv_testComplete_list.setAdapter(quickTestCompleteListAdapter);
            gv_testComplete_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    toAnalysis(quickTest.result.subjectList.get(position).subjectId);
                }
            });
        }

        lv_tureReport_recommend = (MyListView) findViewById(R.id.lv_tureReport_recommend);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_testComplete_back:
                finish();
                break;
            case R.id.rl_testComplete_share:
                // Shows the popup at the top of the window with the share data built in onCreate.
                SharePopwindow pop = new SharePopwindow(TestCompleteActivity.this, quickTestShare);
                pop.showAtLocation(v, Gravity.TOP, 0, 0);
                break;
            case R.id.btn_testComplete_errorAnalysis:
                toAnalysis(2);
                break;
            case R.id.btn_testComplete_analysis:
                toAnalysis(1);
                break;
            case R.id.btn_testComplete_continue:
                // Starts a new quick test with the same paperTypeId, plus sectionCode only when it
                // is present. It then finishes, so this result screen is not left on the back
                // stack.
                Intent newIntent = new Intent(new Intent(getApplicationContext(), QuickTestActivity.class));
                newIntent.putExtra("paperTypeId", intent.getStringExtra("paperTypeId"));
                if (intent.getStringExtra("sectionCode") != null) {
                    newIntent.putExtra("sectionCode", intent.getStringExtra("sectionCode"));
                }
                startActivity(newIntent);
                finish();
                break;
        }
    }

    /**
     * Mode 1 sends every subject id; any other value sends only the wrong ones.
     */
    private void toAnalysis(int i) {
        ArrayList<String> subjectIds = new ArrayList<>();
        if (i == 1) {
            for (int j = 0; j < quickTest.result.subjectList.size(); j++) {
                subjectIds.add(quickTest.result.subjectList.get(j).subjectId);
            }
        } else {
            // Indices past the end of subjectList are skipped. For example, errorPos [1, 5] with
            // four subjects sends only the id at index 1.
            for (int j = 0; j < errorPos.size(); j++) {
                if (errorPos.get(j) < quickTest.result.subjectList.size()) {
                    subjectIds.add(quickTest.result.subjectList.get(errorPos.get(j)).subjectId);
                }
            }
        }
        Intent intent = new Intent(getApplicationContext(), AnalysisActivity.class);
        intent.putStringArrayListExtra("subjectIds", subjectIds);
        // The full errorPos list goes along, unfiltered, only in the wrong-only mode.
        if (i != 1) {
            intent.putIntegerArrayListExtra("errorPos", errorPos);
        }
        startActivity(intent);
    }

    /**
     * Requests up to 50 recommended courses and binds them to the list view. This callback
     * overrides only onSuccess.
     */
    private void getLessonList() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("limit", 50);
        new OkHttpUtils(TestCompleteActivity.this).post("getLessonList", "https://api.example/api/bskgk/v2/course/recomment", map, true, null, new OkHttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                LogUtils.LogPrint("getLessonList", result);

                lesson = MyApplication.gson.fromJson(result, Lesson.class);

                lessonInfos = lesson.result.courseList;
                lessonListAdapter = new TureSubjectRecommendListAdapter(TestCompleteActivity.this, lessonInfos);
                lv_tureReport_recommend.setAdapter(lessonListAdapter);
            }
        });
    }

    /**
     * Single-subject form used by grid taps.
     */
    private void toAnalysis(String subjectId) {
        Intent intent = new Intent(getApplicationContext(), AnalysisActivity.class);
        ArrayList<String> subjectIds = new ArrayList<>();
        subjectIds.add(subjectId);
        intent.putStringArrayListExtra("subjectIds", subjectIds);
        startActivity(intent);
    }
}
