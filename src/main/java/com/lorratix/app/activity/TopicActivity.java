/*
 * Shows an exam's subject tree in two panes: a vertical RecyclerView of top-level sections and an
 * ExpandableListView of the selected section's children. onCreate reads the serialized Exam extra
 * and builds the views only when it is present. initView wires up the section list, then calls
 * loadType to create the child adapter for the section whose index comes from the "paperTypeId"
 * extra. Tapping a section's progress control re-points that same child adapter through
 * setTypeList. Tapping the section item itself opens QuickTestActivity for that section.
 */
package com.lorratix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;

import com.lorratix.app.R;
import com.lorratix.app.bean.Exam;
import com.lorratix.app.utils.ViewUtils;
import com.lorratix.app.views.adapters.TopicSubjectListAdapter;
import com.lorratix.app.views.adapters.TopicTypeListAdapter;

import java.util.ArrayList;

public class TopicActivity extends AppCompatActivity {
    private TopicTypeListAdapter topicTypeListAdapter;
    private TopicSubjectListAdapter topicSubjectListAdapter;
    private ExpandableListView elv_topic_subject;
    /**
     * Set only when the intent carries it; every later method reads exam.result.userSubjectTree
     * and so depends on this field being non-null.
     */
    private Exam exam;
    private ArrayList<int[]> colors = new ArrayList<>();
    private ArrayList<int[]> tipColors = new ArrayList<>();
    private final int docColor1[] = {R.drawable.dot_topic, R.drawable.circle_subject_f};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);
        // Without the extra, initView never runs, so not even the back button gets a listener.
        if (getIntent().getSerializableExtra("exam") != null) {
            exam = (Exam) getIntent().getSerializableExtra("exam");
            initView();
        }
    }

    private void initView() {
        findViewById(R.id.rl_topic_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView rv_topic_type = (RecyclerView) findViewById(R.id.rv_topic_type);
        int color[] = {getResources().getColor(R.color.orange_FFBC42)};
        colors.add(color);
        // Entry 0 of tipColors is what loadType and setTypeList read, so it must be added before
        // loadType is called below.
        tipColors.add(docColor1);
        topicTypeListAdapter = new TopicTypeListAdapter(
                this, exam.result.userSubjectTree);
        ViewUtils.recyclerViewInit(this, rv_topic_type, LinearLayoutManager.VERTICAL);
        rv_topic_type.setAdapter(topicTypeListAdapter);

        elv_topic_subject = (ExpandableListView) findViewById(R.id.elv_topic_subject);
        // The extra is parsed as an index into userSubjectTree; a missing or non-numeric value
        // throws here. loadType must run before setAdapter, because topicSubjectListAdapter stays
        // null until loadType creates it.
        loadType(Integer.valueOf(getIntent().getStringExtra("paperTypeId")));
        elv_topic_subject.setAdapter(topicSubjectListAdapter);
        elv_topic_subject.setAdapter(topicSubjectListAdapter);
        // A progress tap only swaps the data inside the existing child adapter, so the
        // ExpandableListView keeps the same adapter instance.
        topicTypeListAdapter.setOnProgressClickLitener(new TopicTypeListAdapter.OnProgressClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                setTypeList(position);
            }
        });
        topicTypeListAdapter.setOnItemClickLitener(new TopicTypeListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent quiz = new Intent(new Intent(getApplicationContext(), QuickTestActivity.class));
                // The quiz gets a fixed paper type id plus the tapped section's section_code.
                quiz.putExtra("paperTypeId", "201607301639232601224301");
                quiz.putExtra("sectionCode", exam.result.userSubjectTree.get(position).section_code);
                startActivity(quiz);
            }
        });
    }

    /**
     * Highlights the position in the section list and builds the child adapter from that section's
     * children; the last argument is one-based, so position 0 passes 1.
     */
    private void loadType(int postition) {
        topicTypeListAdapter.select(postition);
        topicSubjectListAdapter = new TopicSubjectListAdapter(this, exam.result.userSubjectTree.get(postition).children, tipColors.get(0), postition + 1);
    }

    /**
     * Works like loadType but feeds the existing adapter through setData; it relies on loadType
     * having created that adapter first.
     */
    private void setTypeList(int postition) {
        topicTypeListAdapter.select(postition);
        topicSubjectListAdapter.setData(exam.result.userSubjectTree.get(postition).children, tipColors.get(0), postition + 1);
    }
}
