/*
 * Shows a paged list of subjects in one of two modes, picked by comparing the "title" intent extra
 * with the error_note string. One mode lists wrong-answer notes with six filter tabs; the other
 * lists collected subjects with the tab bar hidden. onCreate builds the views and loads page one,
 * and later loads start from the SwipeToLoadLayout callbacks: pull-to-refresh resets pageNum to 1
 * and replaces the list, while load-more increments pageNum and appends. getNoteList and
 * getCollectionList share pageNum, subjectInfos and subjectListAdapter, and getNoteList also reads
 * the paperTypeId and sectionCode filters that getNoteType sets. Tapping a row opens
 * AnalysisActivity for that one subject.
 */
package com.lorratix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.lorratix.app.R;
import com.lorratix.app.bean.CollectionSub;
import com.lorratix.app.bean.ErrorNote;
import com.lorratix.app.bean.SubjectInfo;
import com.lorratix.app.utils.OkHttpUtils;
import com.lorratix.app.utils.ViewUtils;
import com.lorratix.app.views.adapters.SubjectListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 错题列表 / 收藏题目列表
 *
 */
public class SubjectListActivity extends AppCompatActivity implements View.OnClickListener {

    private RelativeLayout rl_title_back;
    private TextView tv_title_title;
    private RecyclerView rv_subjectList;
    private SwipeToLoadLayout swipeToLoadLayout;

    private ErrorNote errorNote;
    /**
     * Section filter sent with note requests. "00" matches the first tab, which initView
     * highlights at start, and null means the parameter is left out of the request.
     */
    private String sectionCode = "00";
    /**
     * Paper type sent with note requests; getNoteType sets it to this value for tabs 0 to 4 and to
     * a second value for tab 5.
     */
    private String paperTypeId = "201607301639232601224301";
    private SubjectListAdapter subjectListAdapter;
    /**
     * Index i in circles, imageViews and textViews is the tab whose view ids end in i + 1, so
     * getNoteType can style a tab by its position. The lists stay empty in collection mode.
     */
    private ArrayList<ImageView> circles = new ArrayList<>();
    private ArrayList<ImageView> imageViews = new ArrayList<>();
    private ArrayList<TextView> textViews = new ArrayList<>();
    /**
     * Pop-in scale played on the selected tab's icon; it is built only in error-note mode.
     */
    private ScaleAnimation scaleAnimation1;

    /**
     * Rows shown by the adapter. A first-page load replaces it with the server list, load-more
     * appends to it, and row clicks read it to find the tapped subject.
     */
    private ArrayList<SubjectInfo> subjectInfos = new ArrayList<>();
    /**
     * Page requested next: 1 after a refresh or a tab change, then 2, 3 and so on with each
     * load-more.
     */
    private int pageNum = 1;
    private CollectionSub collectionSub;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_list);

        // initView must run first because the load callbacks use rv_subjectList and
        // swipeToLoadLayout.
        initView();
        // Mode check for the first load. Type 0 stops the refresh indicator, and refresh false
        // replaces the list rather than appending to it.
        if (getIntent().getStringExtra("title").equals(getResources().getString(R.string.error_note))) {
            getNoteList(0, false);
        } else {
            getCollectionList(0, false);
        }
    }

    private void initView() {
        rl_title_back = (RelativeLayout) findViewById(R.id.rl_title_back);
        rl_title_back.setOnClickListener(this);

        tv_title_title = (TextView) findViewById(R.id.tv_title_title);

        if (getIntent().getStringExtra("title").equals(getResources().getString(R.string.error_note))) {
            tv_title_title.setText(getResources().getString(R.string.error_note));

            // View ids are built from names, so i = 3 gives ll_subjectList_type3,
            // iv_subjectList_circle3 and so on. Each tab container gets this activity as its click
            // listener.
            for (int i = 1; i <= 6; i++) {
                findViewById(ViewUtils.getResource(SubjectListActivity.this, "ll_subjectList_type" + String.valueOf(i))).setOnClickListener(this);
                circles.add((ImageView) findViewById(ViewUtils.getResource(SubjectListActivity.this, "iv_subjectList_circle" + String.valueOf(i))));
                imageViews.add((ImageView) findViewById(ViewUtils.getResource(SubjectListActivity.this, "iv_subjectList_type" + String.valueOf(i))));
                textViews.add((TextView) findViewById(ViewUtils.getResource(SubjectListActivity.this, "tv_subjectList_type" + String.valueOf(i))));
            }
            // Scales from zero to full size about the view's center in 50 ms.
            scaleAnimation1 = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation1.setDuration(50);

            // Starts with the first tab selected, to match the default sectionCode and
            // paperTypeId.
            circles.get(0).setImageResource(R.drawable.circle_subject_type_on);
            imageViews.get(0).startAnimation(scaleAnimation1);
            imageViews.get(0).setVisibility(View.VISIBLE);
            textViews.get(0).setTextColor(getResources().getColor(R.color.gray_666666));
        } else {
            tv_title_title.setText(getResources().getString(R.string.subject_collection));

            findViewById(R.id.ll_subjectList_typeLayout).setVisibility(View.GONE);
        }


        rv_subjectList = (RecyclerView) findViewById(R.id.swipe_target);
        ViewUtils.recyclerViewInit(getApplication(), rv_subjectList, 1);

        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload is posted to this thread's message queue instead of running inside
                // the callback. It resets paging and reloads page one in replace mode.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        pageNum = 1;
                        if (getIntent().getStringExtra("title").equals(getResources().getString(R.string.error_note))) {
                            getNoteList(0, false);
                        } else {
                            getCollectionList(0, false);
                        }
                    }
                });
            }
        });
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Advances the page before the request. Type 1 stops the load-more
                        // indicator, and refresh true appends the new rows.
                        pageNum++;
                        if (getIntent().getStringExtra("title").equals(getResources().getString(R.string.error_note))) {
                            getNoteList(1, true);
                        } else {
                            getCollectionList(1, true);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_title_back:
                finish();
                break;
            // Tabs 1 to 6 map to positions 0 to 5.
            case R.id.ll_subjectList_type1:
                getNoteType(0);
                break;
            case R.id.ll_subjectList_type2:
                getNoteType(1);
                break;
            case R.id.ll_subjectList_type3:
                getNoteType(2);
                break;
            case R.id.ll_subjectList_type4:
                getNoteType(3);
                break;
            case R.id.ll_subjectList_type5:
                getNoteType(4);
                break;
            case R.id.ll_subjectList_type6:
                getNoteType(5);
                break;
        }
    }

    /**
     * Selects a note filter tab: it resets paging, sets the request filters, restyles every tab,
     * then shows the refresh indicator. No request is sent here, so the new filters take effect on
     * the load that the refresh listener in initView starts.
     */
    private void getNoteType(int position) {
        pageNum = 1;
        // Example: position 2 gives sectionCode "02" with the first paper type. Position 5
        // switches the paper type and clears sectionCode, so getNoteList omits it.
        if (position == 5) {
            paperTypeId = "201609271721417481770429";
            sectionCode = null;
        } else {
            paperTypeId = "201607301639232601224301";
            sectionCode = "0" + String.valueOf(position);
        }
        // The chosen tab gets the on circle, an animated visible icon and dark text; every other
        // tab gets the plain circle, a hidden icon and light text.
        for (int i = 0; i < imageViews.size(); i++) {
            if (i == position) {
                circles.get(i).setImageResource(R.drawable.circle_subject_type_on);
                imageViews.get(i).startAnimation(scaleAnimation1);
                imageViews.get(i).setVisibility(View.VISIBLE);
                textViews.get(i).setTextColor(getResources().getColor(R.color.gray_666666));
            } else {
                circles.get(i).setImageResource(R.drawable.circle_subject_type);
                imageViews.get(i).setVisibility(View.GONE);
                textViews.get(i).setTextColor(getResources().getColor(R.color.gray_CCCCCC));
            }
        }

        swipeToLoadLayout.setRefreshing(true);
    }

    /**
     * Requests one page of wrong-answer notes at 20 per page with the current filters. type picks
     * which indicator to stop, and refresh chooses append (true) or replace (false).
     */
    private void getNoteList(final int type, final boolean refresh) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("paperTypeId", paperTypeId);
        map.put("pageNum", pageNum);
        map.put("pageSize", 20);
        if (sectionCode != null) {
            map.put("sectionCode", sectionCode);
        }
        new OkHttpUtils(SubjectListActivity.this).post("getNoteList", "https://api.example/api/bskgk/user/my_wrong_book", map, true, null, new OkHttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                errorNote = MyApplication.gson.fromJson(result, ErrorNote.class);

                // Null and empty lists both take this branch. The adapter is still updated, so a
                // replace load clears the old rows.
                if (errorNote.result.myWrongSubjectList == null || errorNote.result.myWrongSubjectList.size() <= 0) {

                    // Append path: creates the adapter if none exists yet, adds any returned rows
                    // and redraws.
                    if (refresh) {
                        if (subjectListAdapter == null) {
                            subjectListAdapter = new SubjectListAdapter(SubjectListActivity.this, subjectInfos);
                            rv_subjectList.setAdapter(subjectListAdapter);
                        }
                        if (errorNote.result.myWrongSubjectList != null) {
                            subjectInfos.addAll(errorNote.result.myWrongSubjectList);
                        }
                        subjectListAdapter.refresh(subjectInfos);
                    } else {
                        // Replace path: a null list becomes a new empty list, so subjectInfos
                        // stays non-null and the adapter shows nothing.
                        subjectInfos = errorNote.result.myWrongSubjectList == null ? new ArrayList<SubjectInfo>() : errorNote.result.myWrongSubjectList;
                        subjectListAdapter = new SubjectListAdapter(SubjectListActivity.this, subjectInfos);
                        rv_subjectList.setAdapter(subjectListAdapter);
                    }

                    // Shows the empty-state message. It runs whenever the returned page is empty,
                    // including a load-more page past the end.
                    ViewUtils.nodataInit(SubjectListActivity.this, "一道错题也没有，学霸就是你了！", null);
                } else {
                    if (refresh) {
                        if (subjectListAdapter == null) {
                            subjectListAdapter = new SubjectListAdapter(SubjectListActivity.this, subjectInfos);
                            rv_subjectList.setAdapter(subjectListAdapter);
                        }
                        subjectInfos.addAll(errorNote.result.myWrongSubjectList);
                        subjectListAdapter.refresh(subjectInfos);
                    } else {
                        // The parsed list itself becomes subjectInfos and goes to a new adapter,
                        // so later appends change the list that adapter holds.
                        subjectInfos = errorNote.result.myWrongSubjectList;
                        subjectListAdapter = new SubjectListAdapter(SubjectListActivity.this, subjectInfos);
                        rv_subjectList.setAdapter(subjectListAdapter);
                    }
                    // Set after every non-empty load. It reads subjectInfos at tap time, so the
                    // position indexes whichever list is current.
                    subjectListAdapter.setOnItemClickLitener(new SubjectListAdapter.OnItemClickLitener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            toAnalysis(subjectInfos.get(position).subjectId);
                        }
                    });

                }

                // Stops the indicator the caller started: type 0 for pull refresh, any other value
                // for load-more.
                if (type == 0) {
                    swipeToLoadLayout.setRefreshing(false);
                } else {
                    swipeToLoadLayout.setLoadingMore(false);
                }
            }

            @Override
            public void onFailed() {
                super.onFailed();
                // On failure only the indicator is stopped; pageNum keeps any increment that
                // load-more made.
                if (type == 0) {
                    swipeToLoadLayout.setRefreshing(false);
                } else {
                    swipeToLoadLayout.setLoadingMore(false);
                }
            }
        });
    }

    /**
     * Same paging scheme as getNoteList, but for collected subjects. Only pageNum is sent, with no
     * page size and no filters.
     */
    private void getCollectionList(final int type, final boolean refresh) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("pageNum", pageNum);
        new OkHttpUtils(SubjectListActivity.this).post("getCollectionList", "https://api.example/api/bskgk/user/my_item", map, true, null, new OkHttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                // Unlike getNoteList, this stops the indicator before parsing the response.
                if (type == 0) {
                    swipeToLoadLayout.setRefreshing(false);
                } else {
                    swipeToLoadLayout.setLoadingMore(false);
                }

                collectionSub = MyApplication.gson.fromJson(result, CollectionSub.class);
                // An empty or null list gets the same append and replace handling as in
                // getNoteList, followed by the collection empty-state message.
                if (collectionSub.result.myCollectedSubjectList == null || collectionSub.result.myCollectedSubjectList.size() <= 0) {
                    if (refresh) {
                        if (subjectListAdapter == null) {
                            subjectListAdapter = new SubjectListAdapter(SubjectListActivity.this, subjectInfos);
                            rv_subjectList.setAdapter(subjectListAdapter);
                        }

                        if (collectionSub.result.myCollectedSubjectList != null) {
                            subjectInfos.addAll(collectionSub.result.myCollectedSubjectList);
                        }
                        subjectListAdapter.refresh(subjectInfos);
                    } else {
                        subjectInfos = collectionSub.result.myCollectedSubjectList == null ? new ArrayList<SubjectInfo>() : collectionSub.result.myCollectedSubjectList;
                        subjectListAdapter = new SubjectListAdapter(SubjectListActivity.this, subjectInfos);
                        rv_subjectList.setAdapter(subjectListAdapter);
                    }

                    ViewUtils.nodataInit(SubjectListActivity.this, "快去收藏几道题目吧！", null);
                } else {
                    if (refresh) {
                        if (subjectListAdapter == null) {
                            subjectListAdapter = new SubjectListAdapter(SubjectListActivity.this, subjectInfos);
                            rv_subjectList.setAdapter(subjectListAdapter);
                        }
                        subjectInfos.addAll(collectionSub.result.myCollectedSubjectList);
                        subjectListAdapter.refresh(subjectInfos);
                    } else {
                        subjectInfos = collectionSub.result.myCollectedSubjectList;
                        subjectListAdapter = new SubjectListAdapter(SubjectListActivity.this, subjectInfos);
                        rv_subjectList.setAdapter(subjectListAdapter);
                    }
                    // As with notes, the click handler looks up the tapped row in the current
                    // subjectInfos.
                    subjectListAdapter.setOnItemClickLitener(new SubjectListAdapter.OnItemClickLitener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            toAnalysis(subjectInfos.get(position).subjectId);
                        }
                    });
                }
            }

            @Override
            public void onFailed() {
                super.onFailed();
                if (type == 0) {
                    swipeToLoadLayout.setRefreshing(false);
                } else {
                    swipeToLoadLayout.setLoadingMore(false);
                }
            }
        });
    }

    /**
     * Opens AnalysisActivity with a one-item "subjectIds" list, the same extra that
     * TestCompleteActivity fills with many ids.
     */
    private void toAnalysis(String subjectId) {
        Intent intent = new Intent(getApplicationContext(), AnalysisActivity.class);
        ArrayList<String> subjectIds = new ArrayList<>();
        subjectIds.add(subjectId);
        intent.putStringArrayListExtra("subjectIds", subjectIds);
        startActivity(intent);
    }

}
