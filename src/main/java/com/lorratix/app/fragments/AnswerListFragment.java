/*
 * Lists questions from the url given to the constructor, 20 per page, with pull to refresh, paging
 * and three kinds of item click. The first page comes from loadData through the inherited helper
 * and callBack. initSuccessView then turns the inherited tData into the list and adapter, using
 * the widgets that getSuccessView looks up. Later, getList(true) reloads page 1 and swaps in a new
 * adapter, while getList(false) appends the next page to questionInfoList; swipe, refresh() and
 * any String posted on CommentBus trigger the reload. questionInfoList is shared by the adapter,
 * the page number and the click handlers.
 */
package com.lorratix.app.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.squareup.otto.Subscribe;
import com.lorratix.app.R;
import com.lorratix.app.activity.AnalysisActivity;
import com.lorratix.app.activity.AnswerInfoActivity;
import com.lorratix.app.bean.Answer;
import com.lorratix.app.bus.CommentBus;
import com.lorratix.app.utils.CheckUtils;
import com.lorratix.app.utils.CommonUtil;
import com.lorratix.app.utils.NetUtils;
import com.lorratix.app.views.CustomToast;
import com.lorratix.app.views.adapters.AnswerList2Adapter;
import com.lorratix.baselib.base.BaseThreadFragment;
import com.lorratix.baselib.http.HttpHelper;
import com.lorratix.baselib.protocal.DataMode;
import com.lorratix.baselib.protocal.HasMoreStatus;
import com.lorratix.baselib.protocal.HttpMethod;
import com.lorratix.baselib.protocal.RequestCallBack;
import com.lorratix.baselib.protocal.ThreadType;
import com.lorratix.baselib.ui.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.Map;

/**
 * Lint's ValidFragment check is off because the class has a constructor that takes the url.
 */
@SuppressLint("ValidFragment")
public class AnswerListFragment extends BaseThreadFragment<Answer>{

    private View view;
    private SwipeRefreshLayout srl_answer_refresh;
    public RecyclerView rv_answer_list;
    private AnswerList2Adapter answerListAdapter;
    /**
     * List given to the adapter: replaced on refresh and appended to on load more, and its size
     * gives the next page number.
     */
    private ArrayList<Answer.AnswerData.AnswerInfo> questionInfoList;
    /**
     * Endpoint for every request. It also decides which field is read from the result: the fixed
     * question URL reads questionInfoList, and any other URL reads myQuestionInfo.
     */
    private String url;
    private CommentBus commentBus;

    /**
     * The url must be non-null, since initSuccessView and the callbacks call url.equals; the
     * no-argument constructor leaves it null.
     */
    public AnswerListFragment(String url) {
        this.url = url;
    }

    public AnswerListFragment(){
    }

    /**
     * Registering here and unregistering in onDestroyView bracket each view's lifetime, so
     * onDataChange only runs while the view exists.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        commentBus = CommentBus.getInstance();//!注册
        commentBus.register(this);
    }

    @Override
    public void onDestroyView() {
        // Guards the case where the view is destroyed before onViewCreated has set the bus.
        if (commentBus != null) {
            commentBus.unregister(this);
        }
        super.onDestroyView();
    }

    @Override
    protected void onLoginStatusFailed() {

    }

    /**
     * Public entry point that reloads page 1 in the same way as a swipe.
     */
    public void refresh(){
        getList(true);
    }

    /**
     * Requests page 1 of 20 through the inherited helper; the inherited callBack handles the
     * reply.
     */
    @Override
    protected void loadData() {
        Map<String, String> params = NetUtils.getCommonParamsMap();
        params.put("pageSize", "20");
        params.put("pageNum", "1");
        getHttpHelper().clazz(Answer.class).url(url).params(params).callback(callBack).build().execute();
    }

    @Override
    public void initSuccessWidget() {

    }

    @Override
    public void initListener() {
        srl_answer_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getList(true);

            }
        });
    }

    @Override
    public void initSuccessView() {
        // The same URL test as in getList picks which field of the result becomes the list.
        if (url.equals("http://i2.studyhub.example/api/bskgk/v2/question")) {
             questionInfoList = tData.result.questionInfoList;
        } else {
            questionInfoList = tData.result.myQuestionInfo;
        }
        srl_answer_refresh.setColorSchemeColors(getResources().getColor(R.color.yellow_FFBC42));
        rv_answer_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter runs in HAS_MORE mode and calls this callback when more rows are wanted.
        answerListAdapter = new AnswerList2Adapter(getActivity(), BaseRecyclerAdapter.MODE.HAS_MORE, new BaseRecyclerAdapter.OnLoadMoreCallBack() {
            @Override
            public void onLoadMore() {

                // A size of 0, or one that is not a multiple of 20, means the last page came back
                // short, so paging stops. For example, 37 rows stops, while 40 asks for page 3,
                // and if that page is empty onSuccess sets NO_MORE.
                if (questionInfoList.size() == 0 || questionInfoList.size() % 20 != 0) {
                    answerListAdapter.refreshLoadMoreStatus(HasMoreStatus.NO_MORE);
                } else {
                    getList(false);// 加载更多数据
                }
            }
        });
        answerListAdapter.setData(questionInfoList);
        rv_answer_list.setAdapter(answerListAdapter);
        // Listeners are attached to the adapter just created, so this call must follow it; the
        // refresh path does the same for each new adapter.
        setLinstener();
    }

    @Override
    public View getSuccessView() {
        view = CommonUtil.inflateView(getActivity(), R.layout.fragment_answer_list);
        srl_answer_refresh =(SwipeRefreshLayout) view.findViewById(R.id.srl_answer_refresh);


        rv_answer_list =(RecyclerView) view.findViewById(R.id.rv_answer_list);
        return view;
    }

    /**
     * refreshState true reloads page 1 with the spinner shown and replaces the list; false fetches
     * the next page and appends it.
     */
    private void getList(boolean refreshState) {
        //!刷新
        if(refreshState&&srl_answer_refresh!=null){
            srl_answer_refresh.setRefreshing(true);
        }

        Map<String, String> params = NetUtils.getCommonParamsMap();
        params.put("pageSize", "20");
        // On load more the page is size / 20 + 1, e.g. 40 rows loaded gives page 3;
        // questionInfoList must already exist.
        if (refreshState)
            params.put("pageNum", "1");
        else
            params.put("pageNum", String.valueOf(questionInfoList.size() / 20 + 1));

        HttpHelper.newTaskBuilder(getContext())
                .url(url)
                .params(params)
                .clazz(Answer.class)
                .method(HttpMethod.POST)
                .threadType(ThreadType.MAIN_THREAD)
                .dataMode(DataMode.DATA_FROM_NET)
                .callback(new RequestCallBack<Answer>() {
                    @Override
                    public void onSuccess(Answer answer) {
                        //！刷新
                        if(refreshState){
                            // A refresh builds a new adapter rather than updating the old one, so
                            // the click listeners are set again on it.
                            if(srl_answer_refresh!=null){
                                srl_answer_refresh.setRefreshing(false);
                            }
                            //!全部或者我的问答
                            if (url.equals("http://i2.studyhub.example/api/bskgk/v2/question")) {
                                questionInfoList = answer.result.questionInfoList;
                            } else {
                                questionInfoList = answer.result.myQuestionInfo;
                            }

                            answerListAdapter = new AnswerList2Adapter(getActivity(), BaseRecyclerAdapter.MODE.HAS_MORE, new BaseRecyclerAdapter.OnLoadMoreCallBack() {
                                @Override
                                public void onLoadMore() {

                                    if (questionInfoList.size() == 0 || questionInfoList.size() % 20 != 0) {
                                        answerListAdapter.refreshLoadMoreStatus(HasMoreStatus.NO_MORE);
                                    } else {
                                        getList(false);// 加载更多数据
                                    }
                                }
                            });
                            answerListAdapter.setData(questionInfoList);

                            if (answerListAdapter != null) {
                                rv_answer_list.setAdapter(answerListAdapter);
                                setLinstener();
                            }
                        }else {  //！加载更多
                            // A load more is dropped when no list exists yet, and an empty page
                            // marks NO_MORE instead of appending.
                            if(questionInfoList!=null){
                                if (url.equals("http://i2.studyhub.example/api/bskgk/v2/question")) {
                                    if (answer.result.questionInfoList.size() > 0) {
                                        questionInfoList.addAll(answer.result.questionInfoList);
                                    }else {
                                        answerListAdapter.refreshLoadMoreStatus(HasMoreStatus.NO_MORE);
                                    }

                                }else {
                                    if (answer.result.myQuestionInfo.size() > 0) {
                                        questionInfoList.addAll(answer.result.myQuestionInfo);
                                    }else {
                                        answerListAdapter.refreshLoadMoreStatus(HasMoreStatus.NO_MORE);
                                    }
                                }

                                // The list is passed again and every row is redrawn.
                                answerListAdapter.setData(questionInfoList);
                                answerListAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String msg) {
                        if (errorCode == 100) {   //!token失效
                            NetUtils.loginError(getActivity());
                        }
                        // Error 100 triggers NetUtils.loginError, and a toast with the message
                        // follows for every failure.
                        CustomToast.showToast(getContext(), msg);

                        // A failed refresh only stops the spinner; a failed load more sets the
                        // LOAD_FAILED status on the adapter.
                        if(refreshState) {
                            srl_answer_refresh.setRefreshing(false);
                        }else{
                            answerListAdapter.refreshLoadMoreStatus(HasMoreStatus.LOAD_FAILED);
                        }
                    }

                    @Override
                    public void onNetError() {
                        // Same recovery as onFail, but without a message.
                        if(refreshState) {
                            srl_answer_refresh.setRefreshing(false);
                        }else{
                            answerListAdapter.refreshLoadMoreStatus(HasMoreStatus.LOAD_FAILED);
                        }
                    }

                }).build().execute();
    }

    /**
     * Sets the three click handlers; each reads questionInfoList at the clicked position, so
     * positions must match that list.
     */
    private void setLinstener() {
        //  点击跳转问答详情
        answerListAdapter.setOnItemClickLitener(new AnswerList2Adapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getContext(), AnswerInfoActivity.class);
                intent.putExtra("commentId", questionInfoList.get(position).commentId);
                // commentSource is sent as a String through String.valueOf.
                intent.putExtra("commentSource", String.valueOf(questionInfoList.get(position).commentSource));//类型判断
                startActivity(intent);
            }
        });
        //  点击跳转题目解析
        answerListAdapter.setOnSubjectClickLitener(new AnswerList2Adapter.OnSubjectClickLitener() {
            @Override
            public void onItemClick(View view, int position) {

                ArrayList<String> subjectIds = new ArrayList<>();
                // An empty subjectId shows a toast saying the question has expired and opens
                // nothing; otherwise a one-element list goes to AnalysisActivity as "subjectIds".
                if (TextUtils.isEmpty(questionInfoList.get(position).subjectInfo.subjectId)) {
                    CustomToast.showToast("该题目已过期！");
                } else {
                    subjectIds.add(questionInfoList.get(position).subjectInfo.subjectId);
                    Intent intent3 = new Intent(getContext(), AnalysisActivity.class);
                    intent3.putStringArrayListExtra("subjectIds", subjectIds);
                    startActivity(intent3);
                }
            }
        });

        answerListAdapter.setLessonClickLitener(new AnswerList2Adapter.OnLessonClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // Passes the row's courseInfo with the constant 2 to CheckUtils.checkLessonState.
                CheckUtils.checkLessonState(getActivity(), questionInfoList.get(position).courseInfo, 2);
            }
        });
    }

    /**
     * Any String posted on CommentBus triggers a full reload of page 1; the content itself is
     * ignored.
     */
    @Subscribe
    public void onDataChange(String data){
        getList(true);
    }
}
