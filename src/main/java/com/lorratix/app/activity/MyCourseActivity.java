/*
 * Lists the courses the user has bought. onCreate builds the views and asks the server for the
 * list, and each pull-to-refresh repeats the request. The POST carries NetUtils' common
 * parameters, and the reply, parsed as MyLesson, arrives on the main thread. onSuccess stores
 * result.myCourseList in lessonInfos, and loadData then sets either a new LessonListAdapter or the
 * empty-state view. Every outcome of the request turns the refresh spinner off.
 */
package com.lorratix.app.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorratix.app.R;
import com.lorratix.app.bean.LessonInfo;
import com.lorratix.app.bean.MyLesson;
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
 * 我的课程界面
 */
public class MyCourseActivity extends AppCompatActivity {
    private SwipeRefreshLayout srl_myCourse;
    private RecyclerView rv_myCourse_list;
    private ArrayList<LessonInfo> lessonInfos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_course);
        initView();
        // initView must run first, because getCourseList turns on the refresh spinner that
        // initView finds.
        getCourseList();
    }

    private void initView() {
        ViewUtils.titleInit(this, "我的课程");
        srl_myCourse = (SwipeRefreshLayout) findViewById(R.id.srl_myCourse);
        srl_myCourse.setColorSchemeColors(getResources().getColor(R.color.yellow_FFBC42));
        srl_myCourse.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getCourseList();
            }
        });
        rv_myCourse_list = (RecyclerView) findViewById(R.id.rv_myCourse_list);
        ViewUtils.recyclerViewInit(getApplicationContext(), rv_myCourse_list, 1);
    }

    /**
     * 获得已购买的课程
     */
    private void getCourseList() {
        srl_myCourse.setRefreshing(true);
        Map<String, String> commonParamsMap = NetUtils.getCommonParamsMap();
        HttpHelper.newTaskBuilder(getApplicationContext())
                .url("http://i2.lessons.example/api/bskgk/user/my_course")
                .params(commonParamsMap)
                .clazz(MyLesson.class)
                .method(HttpMethod.POST)
                .threadType(ThreadType.MAIN_THREAD)
                .dataMode(DataMode.DATA_FROM_NET)
                .callback(new RequestCallBack<MyLesson>() {
                    @Override
                    public void onSuccess(MyLesson myLesson) {
                        srl_myCourse.setRefreshing(false);
                        // A reply without a result leaves lessonInfos null, which loadData treats
                        // like an empty list.
                        lessonInfos = myLesson.result != null ? myLesson.result.myCourseList : null;
                        loadData();
                    }

                    @Override
                    public void onFail(int errorCode, String msg) {
                        // Error code 100 goes to NetUtils.loginError, and every failure also
                        // toasts the server's message.
                        if (errorCode == 100) {
                            NetUtils.loginError(MyCourseActivity.this);
                        }
                        CustomToast.showToast(msg);
                        srl_myCourse.setRefreshing(false);
                    }

                    @Override
                    public void onNetError() {
                        // A network error only stops the spinner; the list on screen stays as it
                        // was and nothing is shown to the user.
                        srl_myCourse.setRefreshing(false);
                    }
                })
                .build()
                .execute();
    }

    private void loadData() {
        // A fresh adapter is set on each successful reply. Its click handler reads the lessonInfos
        // field, which holds the same list the adapter shows.
        if (lessonInfos != null && lessonInfos.size() > 0) {
            LessonListAdapter adapter = new LessonListAdapter(MyCourseActivity.this, lessonInfos);
            adapter.setOnItemClickLitener(new LessonListAdapter.OnItemClickLitener() {
                @Override
                public void onItemClick(View view, int position) {
                    // A course whose isSubscribed is 1 is passed with state 0 and any other value
                    // with state 2, so isSubscribed 0 gives 2.
                    CheckUtils.checkLessonState(MyCourseActivity.this, lessonInfos.get(position),
                            lessonInfos.get(position).isSubscribed != 1 ? 2 : 0);
                }
            });
            rv_myCourse_list.setAdapter(adapter);
        } else {
            // With no courses, ViewUtils.nodataInit gets the refresh layout and a prompt to go and
            // buy some courses.
            ViewUtils.nodataInit(MyCourseActivity.this, "快去购买几门课程吧！", srl_myCourse);
        }
    }
}
