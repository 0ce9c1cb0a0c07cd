/*
 * Lists the courses the user watched recently. onCreate builds the views and asks the server for
 * the record list, and each pull-to-refresh repeats the request. The POST carries NetUtils' common
 * parameters, and the reply, parsed as RecentLesson, arrives on the main thread. onSuccess stores
 * result.recentCourseRecordList in lessonInfos, and loadData then sets either a new
 * LessonListAdapter or the empty-state view. Every outcome of the request turns the refresh
 * spinner off.
 */
package com.lorratix.app.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorratix.app.R;
import com.lorratix.app.bean.LessonInfo;
import com.lorratix.app.bean.RecentLesson;
import com.lorratix.app.utils.CheckUtils;
import com.lorratix.app.utils.NetUtils;
import com.lorratix.app.utils.ViewUtils;
import com.lorratix.app.views.CustomToast;
import com.lorratix.app.views.adapters.LessonListAdapter;
import com.lorratix.baselib.http.HttpHelper;
import com.lorratix.baselib.protocal.DataMode;
import com.lorratix.baselib.protocal.HttpMethod;
import com.lorratix.baselib.protocal.RequestCallBack;
import com.lorratix.baselib.protocal.ThreadType;

import java.util.ArrayList;
import java.util.Map;

/**
 * 最近观看界面
 */
public class RecentWatchActivity extends AppCompatActivity {
    private SwipeRefreshLayout srl_recentWatch;
    private RecyclerView rv_recentWatch_list;
    private ArrayList<LessonInfo> lessonInfos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_watch);
        initView();
        // initView must run first, because getRecentList turns on the refresh spinner that
        // initView finds.
        getRecentList();
    }

    private void initView() {
        ViewUtils.titleInit(this, "最近观看");
        srl_recentWatch = (SwipeRefreshLayout) findViewById(R.id.srl_recentWatch);
        srl_recentWatch.setColorSchemeColors(getResources().getColor(R.color.yellow_FFBC42));
        srl_recentWatch.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getRecentList();
            }
        });
        rv_recentWatch_list = (RecyclerView) findViewById(R.id.rv_recentWatch_list);
        ViewUtils.recyclerViewInit(getApplicationContext(), rv_recentWatch_list, 1);
    }

    /**
     * 获得最近观看的课程
     */
    private void getRecentList() {
        srl_recentWatch.setRefreshing(true);
        Map<String, String> commonParamsMap = NetUtils.getCommonParamsMap();
        HttpHelper.newTaskBuilder(getApplicationContext())
                .url("http://i2.lessons.example/api/bskgk/course/record/list")
                .params(commonParamsMap)
                .clazz(RecentLesson.class)
                .method(HttpMethod.POST)
                .threadType(ThreadType.MAIN_THREAD)
                .dataMode(DataMode.DATA_FROM_NET)
                .callback(new RequestCallBack<RecentLesson>() {
                    @Override
                    public void onSuccess(RecentLesson recentLesson) {
                        srl_recentWatch.setRefreshing(false);
                        // A reply without a result leaves lessonInfos null, which loadData treats
                        // like an empty list.
                        lessonInfos = recentLesson.result != null ? recentLesson.result.recentCourseRecordList : null;
                        loadData();
                    }

                    @Override
                    public void onFail(int errorCode, String msg) {
                        // Error code 100 goes to NetUtils.loginError, and every failure also
                        // toasts the server's message.
                        if (errorCode == 100) {
                            NetUtils.loginError(RecentWatchActivity.this);
                        }
                        CustomToast.showToast(msg);
                        srl_recentWatch.setRefreshing(false);
                    }

                    @Override
                    public void onNetError() {
                        // A network error only stops the spinner; the list on screen stays as it
                        // was and nothing is shown to the user.
                        srl_recentWatch.setRefreshing(false);
                    }
                })
                .build()
                .execute();
    }

    private void loadData() {
        // A fresh adapter is set on each successful reply. Its click handler reads the lessonInfos
        // field, which holds the same list the adapter shows.
        if (lessonInfos != null && lessonInfos.size() > 0) {
            LessonListAdapter adapter = new LessonListAdapter(RecentWatchActivity.this, lessonInfos);
            adapter.setOnItemClickLitener(new LessonListAdapter.OnItemClickLitener() {
                @Override
                public void onItemClick(View view, int position) {
                    // A course whose isSubscribed is 1 is passed with state 0 and any other value
                    // with state 2, so isSubscribed 0 gives 2.
                    CheckUtils.checkLessonState(RecentWatchActivity.this, lessonInfos.get(position),
                            lessonInfos.get(position).isSubscribed != 1 ? 2 : 0);
                }
            });
            rv_recentWatch_list.setAdapter(adapter);
        } else {
            // With no records, ViewUtils.nodataInit gets the refresh layout and a note that no
            // course has been watched yet.
            ViewUtils.nodataInit(RecentWatchActivity.this, "还没有观看过课程哦！", srl_recentWatch);
        }
    }
}
