/*
 * Shows the user's messages and sends a tapped message to a follow-up screen. getNotifyList(0)
 * runs once after onCreate and on every swipe, and builds a new adapter. getNotifyList(1) runs
 * after updateStatus succeeds and only refreshes the existing adapter with the new list. Tapping a
 * message that has an id first sends updateStatus. Business messages then open the answer detail
 * screen, fetch course detail through getLessonInfo for CheckUtils.checkLessonState, or open
 * WebActivity. The latest non-empty response is kept in the message field, so clicks read current
 * data.
 */
package com.lorratix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorratix.app.R;
import com.lorratix.app.bean.Course;
import com.lorratix.app.bean.LessonInfo;
import com.lorratix.app.bean.Message;
import com.lorratix.app.utils.CheckUtils;
import com.lorratix.app.utils.NetUtils;
import com.lorratix.app.utils.ViewUtils;
import com.lorratix.app.views.CustomToast;
import com.lorratix.app.views.adapters.NotifyListAdapter;
import com.lorratix.baselib.domain.BaseResponseData;
import com.lorratix.baselib.http.HttpHelper;
import com.lorratix.baselib.protocal.DataMode;
import com.lorratix.baselib.protocal.HttpMethod;
import com.lorratix.baselib.protocal.RequestCallBack;
import com.lorratix.baselib.protocal.ThreadType;

import java.util.Map;

/**
 * 消息界面
 *
 */
public class NotifyActivity extends AppCompatActivity {

    private SwipeRefreshLayout srl_myNotify;
    private RecyclerView rv_notify_list;
    private NotifyListAdapter notifyListAdapter;
    /**
     * Holds the latest non-empty response; it is set before any adapter is built, so the click
     * listener always finds it non-null.
     */
    private Message message;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify);

        initView();

        // The first load is posted to this thread's Handler, so it runs after onCreate has
        // returned rather than inside it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                getNotifyList(0);
            }
        });

    }

    /**
     * 初始化视图
     */
    private void initView() {
        ViewUtils.titleInit(this, "我的消息");// 设置标题

        srl_myNotify = (SwipeRefreshLayout) findViewById(R.id.srl_myNotify);
        srl_myNotify.setColorSchemeColors(getResources().getColor(R.color.yellow_FFBC42));
        srl_myNotify.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 联网获取数据
                getNotifyList(0);
            }
        });
        rv_notify_list = (RecyclerView) findViewById(R.id.rv_notify_list);
        ViewUtils.recyclerViewInit(this, rv_notify_list, 1);
    }

    /**
     * 获得通知消息列表
     */
    private void getNotifyList(final int type) {
        srl_myNotify.setRefreshing(true);// 设置刷新状态
        Map<String, String> commonParamsMap = NetUtils.getCommonParamsMap();
        HttpHelper.newTaskBuilder(getApplicationContext())
                .url("http://i2.app-host.example/api/app/message")
                .params(commonParamsMap)
                .clazz(Message.class)
                .method(HttpMethod.POST)
                .threadType(ThreadType.MAIN_THREAD)
                .dataMode(DataMode.DATA_FROM_NET)
                .callback(new RequestCallBack<Message>() {
                    @Override
                    public void onSuccess(final Message message) {
                        // A null or empty list shows the placeholder in both modes and leaves the
                        // message field unchanged.
                        if (message.result.msgList != null && message.result.msgList.size() > 0) {// 有数据是显示
                            // This is stored on the activity because the click listener reads
                            // NotifyActivity.this.message, so after a type 1 refresh it sees the
                            // new list even though it was attached with an older one.
                            NotifyActivity.this.message = message;
                            if (type == 0) {
                                notifyListAdapter = new NotifyListAdapter(NotifyActivity.this, message.result.msgList);
                                rv_notify_list.setAdapter(notifyListAdapter);
                                notifyListAdapter.setOnItemClickLitener(new NotifyListAdapter.OnItemClickLitener() {
                                    @Override
                                    public void onItemClick(View view, int position) {
                                        // The click reads the field, not the callback parameter,
                                        // so a click after a later refresh indexes the newest
                                        // list.
                                        Message message = NotifyActivity.this.message;
                                        if (message.result.msgList.get(position).msgId != null) {
                                            // The read-status request is sent before any
                                            // navigation, and its success triggers
                                            // getNotifyList(1) to redraw the list.
                                            updateStatus(message.result.msgList.get(position).msgId);// 将未读修改为已读，刷新

                                            if (message.result.msgList.get(position).msgType == 2) {//业务类消息，需要跳转
                                                if (message.result.msgList.get(position).objectType == 1) {//跳转问答详情
                                                    Intent intent = new Intent(getApplicationContext(), AnswerInfoActivity.class);
                                                    // Nothing starts without a non-empty objectId,
                                                    // though the status update above has already been
                                                    // sent.
                                                    if (message.result.msgList.get(position).objectId != null && message.result.msgList.get(position).objectId.length() > 0) {
                                                        intent.putExtra("commentId", message.result.msgList.get(position).objectId);
                                                        startActivity(intent);
                                                    }
                                                } else if (message.result.msgList.get(position).objectType == 2) {//跳转到视频播放界面
                                                    if (message.result.msgList.get(position).objectId != null && message.result.msgList.get(position).objectId.length() > 0) {
                                                        // For this type, where to go is decided only after
                                                        // the course-detail request returns, in
                                                        // getLessonInfo.
                                                        getLessonInfo(message.result.msgList.get(position).objectId);
                                                    }
                                                } else if (message.result.msgList.get(position).objectType == 3) {//跳转到网页
                                                    // Because this starts from the application context
                                                    // rather than an activity, FLAG_ACTIVITY_NEW_TASK is
                                                    // required by Android.
                                                    Intent intent = new Intent(MyApplication.getContext(), WebActivity.class);
                                                    intent.putExtra("url", message.result.msgList.get(position).url);
                                                    intent.putExtra("title", "在线学堂");
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                                    MyApplication.getContext().startActivity(intent);
                                                }
                                            }
                                        }
                                    }
                                });
                            } else {
                                // Keeps the existing adapter and its click listener and only swaps
                                // in the new list.
                                notifyListAdapter.refresh(message.result.msgList);
                            }
                        } else {//没数据是显示没数据界面
                            ViewUtils.nodataInit(NotifyActivity.this, "还没有消息哦！", srl_myNotify);
                        }
                        // This runs after both branches, so the spinner stops whether or not any
                        // data arrived.
                        srl_myNotify.setRefreshing(false);
                    }

                    @Override
                    public void onFail(int errorCode, String msg) {
                        srl_myNotify.setRefreshing(false);
                        if (errorCode == 100) {
                            NetUtils.loginError(NotifyActivity.this);
                        }
                        CustomToast.showToast(getApplicationContext(), msg);
                    }

                    @Override
                    public void onNetError() {

                        srl_myNotify.setRefreshing(false);
                    }
                })
                .build()
                .execute();
    }

    /**
     * 将未读修改为已读
     *
     * @param msgId
     */
    private void updateStatus(String msgId) {
        Map<String, String> commonParamsMap = NetUtils.getCommonParamsMap();
        // msgId is the only parameter added to the common ones.
        commonParamsMap.put("msgId", msgId);
        HttpHelper.newTaskBuilder(getApplicationContext())
                .url("http://i2.app-host.example/api/app/message/status/update")
                .params(commonParamsMap)
                .clazz(BaseResponseData.class)
                .method(HttpMethod.POST)
                .threadType(ThreadType.MAIN_THREAD)
                .dataMode(DataMode.DATA_FROM_NET)
                .callback(new RequestCallBack<BaseResponseData>() {
                    @Override
                    public void onSuccess(BaseResponseData baseResponseData) {
                        // Success reloads with type 1, which updates the existing adapter instead
                        // of replacing it.
                        getNotifyList(1);
                    }

                    @Override
                    public void onFail(int errorCode, String msg) {
                        if (errorCode == 100) {
                            NetUtils.loginError(NotifyActivity.this);
                        }
                        CustomToast.showToast(getApplicationContext(), msg);
                    }

                    // A network error on the status update is ignored; the message stays as it was
                    // until the next load.
                    @Override
                    public void onNetError() {

                    }
                })
                .build()
                .execute();
    }

    /**
     * 获取课程信息
     */
    private void getLessonInfo(String objectId) {
        Map<String, String> commonParamsMap = NetUtils.getCommonParamsMap();
        // The message's objectId is sent as the courseId.
        commonParamsMap.put("courseId", objectId);
        HttpHelper.newTaskBuilder(getApplicationContext())
                .url("http://i2.app-host.example/api/app/course/detail")
                .params(commonParamsMap)
                .clazz(Course.class)
                .method(HttpMethod.POST)
                .threadType(ThreadType.MAIN_THREAD)
                .dataMode(DataMode.DATA_FROM_NET)
                .callback(new RequestCallBack<Course>() {
                    @Override
                    public void onSuccess(Course course) {
                        // Only the first entry of courseInfo is used; a null or empty list does
                        // nothing.
                        if (course.result.courseInfo != null && course.result.courseInfo.size() > 0) {
                            LessonInfo lessonInfo = course.result.courseInfo.get(0);
                            CheckUtils.checkLessonState(NotifyActivity.this, lessonInfo, 1);
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String msg) {
                        if (errorCode == 100) {
                            NetUtils.loginError(NotifyActivity.this);
                        }
                        CustomToast.showToast(getApplicationContext(), msg);
                    }

                    @Override
                    public void onNetError() {
                        // Of the three requests here, only this one shows a toast on a network
                        // failure.
                        CustomToast.showToast(getApplicationContext(), "网络连接失败！");
                    }
                })
                .build()
                .execute();
    }
}
