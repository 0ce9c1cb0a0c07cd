/*
 * Lists the questions asked about a course and lets users who are not teachers open the question
 * form. onCreateView registers on the shared CommentBus, initView binds the views only when
 * lessonInfo exists, and getLessonCommentList loads up to 150 questions for the course. Each load
 * replaces the adapter, or shows a no-data view when the list comes back empty. Any String posted
 * on the bus reloads the list through onDataChange. Tapping a row opens AnswerInfoActivity for
 * that question.
 */
package com.lorratix.app.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Subscribe;
import com.lorratix.app.R;
import com.lorratix.app.activity.AnswerInfoActivity;
import com.lorratix.app.activity.LessonVideoActivity;
import com.lorratix.app.activity.MyApplication;
import com.lorratix.app.activity.ReleaseActivity;
import com.lorratix.app.bean.Answer;
import com.lorratix.app.bean.Lesson2;
import com.lorratix.app.bus.CommentBus;
import com.lorratix.app.utils.CacheUtils;
import com.lorratix.app.utils.OkHttpUtils;
import com.lorratix.app.utils.ViewUtils;
import com.lorratix.app.views.adapters.AnswerListAdapter;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("ValidFragment")
public class VideoCommentFragment extends Fragment {

    //控件
    private SwipeRefreshLayout srl_videoComment;//下拉刷新
    private RecyclerView rv_videoComment_list;//列表展示

    //适配器
    private AnswerListAdapter answerListAdapter;//评论列表适配器

    //网络信息
    private Answer answer;//评论列表信息实体

    //变量
    private Lesson2.LessonData2.LessonInfo lessonInfo;
    private View view;
    /**
     * Registered in onCreateView and unregistered in onDestroyView, so each view lifetime has
     * exactly one registration.
     */
    private CommentBus commentBus;
    private LessonVideoActivity activity;

    //构造函数
    public VideoCommentFragment(Lesson2.LessonData2.LessonInfo lessonInfo) {
        this.lessonInfo = lessonInfo;
    }
    public VideoCommentFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //初始化View
        view = inflater.inflate(R.layout.fragment_video_comment,container,false);
        //初始化Buss
        commentBus = CommentBus.getInstance();
        //注册bus
        commentBus.register(this);
        //初始化控件
        initView();
        //初始化数据
        getLessonCommentList();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (LessonVideoActivity) getActivity();
    }

    @Override
    public void onDestroyView() {
        //注销bus
        if (commentBus != null) {
            // Unregistering when the view goes away stops bus posts from reaching a fragment that
            // no longer has a list to refresh.
            commentBus.unregister(this);
        }
        super.onDestroyView();
    }


    private void initView() {
        // All binding is inside this check. Without lessonInfo, rv_videoComment_list and
        // srl_videoComment stay null and no listeners are set.
        if(lessonInfo != null){
            //初始化控件
            rv_videoComment_list = (RecyclerView) view.findViewById(R.id.rv_videoComment_list);
            //初始化滚动
            initListScroll();
            //初始化评论列表
            ViewUtils.recyclerViewInit(getContext(), rv_videoComment_list, 1);
            //初始化下拉刷新
            srl_videoComment = (SwipeRefreshLayout) view.findViewById(R.id.srl_videoComment);
            srl_videoComment.setColorSchemeColors(getResources().getColor(R.color.yellow_FFBC42));
            srl_videoComment.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    getLessonCommentList();
                }
            });

            //判断是否是登录教师，是，设置隐藏提问按钮；不是，设置显示提问按钮
            if(CacheUtils.getBoolean(getContext(), "Teacher_State",false)){
                //该用户为登录教师
                view.findViewById(R.id.btn_videoComment_commit).setVisibility(View.GONE);
            }else{
                //设置提问按钮的监听
                view.findViewById(R.id.btn_videoComment_commit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //跳转提交问题页面
                        Intent intent = new Intent(getContext(), ReleaseActivity.class);
                        // The extras describe the course for ReleaseActivity. The evaluation count
                        // and the average score are sent as strings, the teacher is the first
                        // entry in teacherInfo, and type is fixed at "2".
                        intent.putExtra("lessonId", lessonInfo.courseId);
                        intent.putExtra("lessonImg", lessonInfo.courseCover);
                        intent.putExtra("lessonName", lessonInfo.courseName);
                        intent.putExtra("lessonNumber", String.valueOf(lessonInfo.evaluateNum));
                        intent.putExtra("lessonStar", String.valueOf(lessonInfo.averageScore));
                        intent.putExtra("lessonTeacher", String.valueOf(lessonInfo.teacherInfo.get(0).teacherName));
                        intent.putExtra("type", "2");
                        startActivity(intent);
                    }
                });
                view.findViewById(R.id.btn_videoComment_commit).setVisibility(View.VISIBLE);
            }
        }
    }

    private void initListScroll() {

    }

    /**
     * 获取评论列表
     */
    private void getLessonCommentList() {
        if (lessonInfo == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        // The request asks for a limit of 150 questions for this course id, with commentSource 4.
        map.put("limit", 150);
        map.put("customId", lessonInfo.courseId);
        map.put("commentSource", 4);
        new OkHttpUtils(getActivity())
                .post("getLessonCommentList", "http://i2.study-api.example/api/bskgk/v2/question", map, true, srl_videoComment, new OkHttpUtils.HttpCallback() {
                    @Override
                    public void onSuccess(String result) {
                        //获取评论信息的JavaBean
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            answer = MyApplication.gson.fromJson(result, Answer.class);
                            if (answer != null && answer.result != null && answer.result.questionInfoList != null) {
                                //有评论则设置列表，否则显示无数据提示
                                if (answer.result.questionInfoList.size() > 0) {
                                    answerListAdapter = new AnswerListAdapter(getActivity(), answer.result.questionInfoList,false);
                                    rv_videoComment_list.setAdapter(answerListAdapter);
                                    // The click handler reads the answer field when the click
                                    // happens, so after a reload it uses the newest list.
                                    answerListAdapter.setOnItemClickLitener(new AnswerListAdapter.OnItemClickLitener() {
                                        @Override
                                        public void onItemClick(View view, int position) {
                                            Intent intent = new Intent(getContext(), AnswerInfoActivity.class);
                                            intent.putExtra("commentId", answer.result.questionInfoList.get(position).commentId);
                                            // commentSource is converted with String.valueOf, so
                                            // the extra is a String.
                                            intent.putExtra("commentSource", String.valueOf(answer.result.questionInfoList.get(position).commentSource));
                                            startActivity(intent);
                                        }
                                    });
                                } else {

                                    ViewUtils.nodataInit(getActivity(), "还没有人对这门课程进行提问，快来做第一个提问的人吧！", srl_videoComment);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * otto订阅者,获取通知
     */
    @Subscribe
    public void onDataChange(String data) {
        //刷新列表
        getLessonCommentList();
    }

}
