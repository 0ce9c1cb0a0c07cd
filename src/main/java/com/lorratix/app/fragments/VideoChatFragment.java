/*
 * Shows a course's live discussion and keeps it current by polling through handlerTest.
 * onCreateView queues getList2 after 10 ms. That message loads the list once with type 0, which
 * creates the adapter, and then schedules getList. Each getList refreshes with type 1 and
 * reschedules itself 2000 ms later. A message sent from ChatDialog goes to addComment, which posts
 * it, refreshes the list, closes the dialog and blocks further sends until the cold message
 * arrives 3000 ms later. onPause and onResume stop and restart the polling. sendState, chatList
 * and the adapter are shared between the handler and the HTTP callbacks.
 */
package com.lorratix.app.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorratix.app.R;
import com.lorratix.app.activity.LessonVideoActivity;
import com.lorratix.app.activity.MyApplication;
import com.lorratix.app.bean.Chat;
import com.lorratix.app.bean.Lesson2;
import com.lorratix.app.dialog.ChatDialog;
import com.lorratix.app.utils.CacheUtils;
import com.lorratix.app.utils.OkHttpUtils;
import com.lorratix.app.utils.ViewUtils;
import com.lorratix.app.views.adapters.LessonLiveChatListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The ValidFragment lint check is suppressed because the fragment has a constructor that takes
 * arguments.
 */
@SuppressLint("ValidFragment")
public class VideoChatFragment extends Fragment {
    //控件
    private RecyclerView rv_videoChat_list;//评论列表
    public  ChatDialog chatDialog;//评论窗口

    //网络数据
    private Chat chat;//讨论信息
    private ArrayList<Chat.ChatData.ChatInfo> chatList;//讨论列表

    //变量
    private Lesson2.LessonData2.LessonInfo lessonInfo;
    private LessonLiveChatListAdapter lessonLiveChatListAdapter;//讨论列表的适配器
    private View view;
    private LessonVideoActivity activity;
    /**
     * The three final ints are handler message codes: getList is a periodic refresh, getList2 is
     * the first load and cold ends the send cooldown. The cooldown length itself is the literal
     * 3000 passed as the delay.
     */
    private final int getList = 1000;
    private final int getList2 = 2000;
    private final int cold = 3000;//连续评论提交冷却时间
    /**
     * true means a comment may be sent. It is false from a successful send until the cold message
     * arrives.
     */
    private boolean sendState = true;//连续发送消息状态监控

    /**
     * This is the only place lessonInfo is set. Through the no-argument constructor it stays null,
     * and getLessonChatList then returns without a request.
     */
    public VideoChatFragment(Lesson2.LessonData2.LessonInfo lessonInfo) {
        this.lessonInfo = lessonInfo;
    }

    public VideoChatFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //初始化View
        view = inflater.inflate(R.layout.fragment_video_chat,container,false);
        //初始化评论Dialog窗口
        chatDialog = new ChatDialog(getContext());
        //初始化view
        initView();
        //初始化数据
        handlerTest.sendEmptyMessageDelayed(getList2,10);
        //返回view
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host activity to be a LessonVideoActivity.
        activity = (LessonVideoActivity) getActivity();
    }

    private void initView() {
        //初始化控件
        rv_videoChat_list = (RecyclerView) view.findViewById(R.id.rv_videoChat_list);
        //初始化评论列表
        ViewUtils.recyclerViewInit(getContext(), rv_videoChat_list, 1);
        //初始化评论窗口
        chatDialog.setSendMsgCallback(new ChatDialog.SendMsgCallback() {
            @Override
            public void sendMsg(String msg, String rich) {
                //发表评论
                addComment(msg);
            }

            @Override
            public void onDismiss() {

            }
        });
        //设置评论按钮的监听
        view.findViewById(R.id.rl_videoChat_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //显示评论窗口
                if(chatDialog != null){
                    chatDialog.show();
                }
            }
        });
    }

    /**
     * 获取讨论列表
     * @param type 0 首次加载并设置适配器，其他值刷新已有列表
     */
    private void getLessonChatList(final int type) {
        // With no lessonInfo nothing is requested, but the handler still reschedules getList, so
        // the polling keeps running.
        if (lessonInfo == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("courseId", lessonInfo.courseId);
        new OkHttpUtils(getActivity())
                .post("getLessonChatList", "http://i2.study-api.example/api/bskgk/chat", map, true, null, new OkHttpUtils.HttpCallback() {
                    @Override
                    public void onSuccess(String result) {
                        //获取讨论列表信息数据
                        chat = MyApplication.gson.fromJson(result, Chat.class);
                        if (chat != null && chat.result != null && chat.result.chatList != null) {
                            //讨论数据不为空
                            //获取到讨论列表
                            chatList = chat.result.chatList;
                            //将讨论列表进行反序
                            Collections.reverse(chatList);
                            //判断是第一次加载还是刷新列表
                            if (type == 0) {
                                lessonLiveChatListAdapter = new LessonLiveChatListAdapter(getActivity(), chatList);
                                rv_videoChat_list.setAdapter(lessonLiveChatListAdapter);

                            } else {
                                // An empty response, or a refresh arriving before any adapter
                                // exists, leaves the list as it was.
                                if (chatList.size() > 0 && lessonLiveChatListAdapter != null) {
                                    lessonLiveChatListAdapter.reFresh(chatList);
                                    rv_videoChat_list.smoothScrollToPosition(chatList.size());
                                }
                            }


                        }
                    }
                });
    }

    private Handler handlerTest = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Timeline example: the first load runs at about 10 ms, the first refresh at about
                // 2010 ms, and further refreshes follow every 2000 ms.
                case getList2:
                    getLessonChatList(0);
                    handlerTest.sendEmptyMessageDelayed(getList, 2000);
                    break;
                case getList:
                    getLessonChatList(1);
                    handlerTest.sendEmptyMessageDelayed(getList, 2000);
                    break;
                // The end of the cooldown reopens sending. The check sits in addComment, so
                // nothing is queued while sending is blocked.
                case cold:
                    //设置冷却时间结束，可以发送评论
                    sendState = true;
                    break;
            }
            // Returning false lets the Handler go on with its default message handling.
            return false;
        }
    });

    /**
     * 发表评论
     * @param content 要发表的评论内容
     */
    private void addComment(String content) {
        // While the cooldown runs, a send is dropped silently and the dialog stays open.
        if (!sendState) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("courseId", lessonInfo.courseId);
        map.put("content", content);
        // The cached Teacher_State flag chooses chatType "2" for a teacher and "1" for anyone
        // else.
        if (CacheUtils.getBoolean(getContext(), "Teacher_State", false)) {
            map.put("chatType", "2");
        } else {
            map.put("chatType", "1");
        }
        new OkHttpUtils(getActivity())
                .post("addComment", "http://i2.study-api.example/api/bskgk/chat/release", map, true, null, new OkHttpUtils.HttpCallback() {
                    @Override
                    public void onSuccess(String result) {
                        //获取到评论成功
                        //刷新评论列表
                        getLessonChatList(1);
                        //设置评论频率
                        sendState = false;
                        //收起评论窗口
                        chatDialog.dismiss();
                        //开始计时
                        handlerTest.sendEmptyMessageDelayed(cold,3000);
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        //停止刷新列表
        handlerTest.removeMessages(getList);
    }

    @Override
    public void onResume() {
        super.onResume();
        //恢复刷新列表
        if (!handlerTest.hasMessages(getList) && !handlerTest.hasMessages(getList2)) {
            handlerTest.sendEmptyMessageDelayed(getList, 2000);
        }
    }
}
