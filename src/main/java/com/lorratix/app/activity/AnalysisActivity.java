/*
 * Pages through question analyses. onCreate reads the subjectIds and errorPos extras, gives the
 * ids to an AnalysisFragmentAdapter on a ViewPager, and keeps the number label in step with the
 * selected page through showNumber. After onCreate, subjectIds is never null, while errorPos may
 * stay null; showNumber reads both.
 */
package com.lorratix.app.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.lorratix.app.R;
import com.lorratix.app.views.adapters.AnalysisFragmentAdapter;

import java.util.ArrayList;

/**
 * Question analysis: one AnalysisFragment page per id of the "subjectIds" extra. The optional
 * "errorPos" extra holds the paper index of each page's question, shown as its number.
 */
public class AnalysisActivity extends AppCompatActivity {

    private ArrayList<String> subjectIds;
    private ArrayList<Integer> errorPos;
    private TextView tv_analysis_number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analysis);
        subjectIds = getIntent().getStringArrayListExtra("subjectIds");
        // A missing extra becomes an empty list, so the adapter and showNumber can call size()
        // without a null check.
        if (subjectIds == null) {
            subjectIds = new ArrayList<>();
        }
        errorPos = getIntent().getIntegerArrayListExtra("errorPos");

        findViewById(R.id.rl_analysis_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_analysis_number = (TextView) findViewById(R.id.tv_analysis_number);
        ViewPager vp_analysis = (ViewPager) findViewById(R.id.vp_analysis);
        vp_analysis.setAdapter(new AnalysisFragmentAdapter(getSupportFragmentManager(), subjectIds));
        vp_analysis.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showNumber(position);
            }
        });
        // ViewPager does not call onPageSelected for the page it starts on, so the first label is
        // set here.
        showNumber(0);
    }

    private void showNumber(int position) {
        if (subjectIds.size() == 0) {
            tv_analysis_number.setText("0/0");
        } else if (errorPos != null && position < errorPos.size()) {
            // errorPos is zero-based: at position 0 with errorPos [4, 9] and 3 ids this shows "第5题
            // 1/3". Pages past the end of errorPos fall back to the plain count.
            tv_analysis_number.setText("第" + (errorPos.get(position) + 1) + "题  " + (position + 1) + "/" + subjectIds.size());
        } else {
            tv_analysis_number.setText((position + 1) + "/" + subjectIds.size());
        }
    }
}
