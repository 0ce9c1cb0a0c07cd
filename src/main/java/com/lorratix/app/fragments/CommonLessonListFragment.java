/*
 * Shows a swipe-to-refresh list of lessons loaded from the URL given to the constructor. The first
 * load goes through loadData with the inherited callBack, and initSuccessView builds the adapter
 * from the parsed tData. Later reloads go through getLessonList, which is triggered by
 * pull-to-refresh, the public refresh(), or any String event posted on PayBus; each reload swaps
 * the adapter's list and rebinds the click handlers. Clicks either pass the lesson to
 * CheckUtils.checkLessonState or open PayActivity for an unsubscribed lesson with a non-zero
 * price. getSuccessView registers with PayBus, and onDestroyView undoes that registration.
 */
package com.lorratix.app.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.squareup.otto.Subscribe;
import com.lorratix.app.R;
import com.lorratix.app.activity.PayActivity;
import com.lorratix.app.bean.Lesson;
import com.lorratix.app.bean.LessonInfo;
import com.lorratix.app.bus.PayBus;
import com.lorratix.app.utils.CheckUtils;
import com.lorratix.app.utils.CommonUtil;
import com.lorratix.app.utils.NetUtils;
import com.lorratix.app.views.CustomToast;
import com.lorratix.app.views.adapters.LessonListAdapter;
import com.lorratix.baselib.base.BaseThreadFragment;
import com.lorratix.baselib.protocal.RequestCallBack;

import java.util.ArrayList;
import java.util.Map;

@SuppressLint("ValidFragment")
public class CommonLessonListFragment extends BaseThreadFragment<Lesson> {

    /**
     * 后台地址
     */
    private String url;
    public RecyclerView rv_commonLessonList_list;
    private LessonListAdapter adapter;
    private View view;
    private SwipeRefreshLayout refreshLayout;
    /**
     * EventBus
     */
    private PayBus payBus;
    /**
     * 列表内容
     */
    private ArrayList<LessonInfo> lessonInfos;

    /**
     * Only this constructor sets url, and both loadData and getLessonList send their request to
     * it. The empty constructor leaves url null.
     */
    public CommonLessonListFragment(String url) {
        this.url = url;
    }

    public CommonLessonListFragment() {
    }

    /**
     * 对外提供刷新方法
     */
    public void refresh() {
        // Passes isFresh as true, so the refresh spinner is shown while the request runs.
        getLessonList(true);
    }

    @Override
    protected void onLoginStatusFailed() {

    }

    @Override
    protected void loadData() {
        Map<String, String> params = NetUtils.getCommonParamsMap();
        // The limit of 50 matches the one used by getLessonList, so a reload asks for the same
        // page size as the first load.
        params.put("limit", "50");
        getHttpHelper().clazz(Lesson.class).url(url).params(params).callback(callBack).build().execute();
    }

    @Override
    public void initSuccessWidget() {

    }

    @Override
    public void initListener() {
        // adapter exists only after initSuccessView found a non-null result. setAdapter
        // dereferences adapter, so it is skipped when adapter is null.
        if (adapter != null) {
            setAdapter(lessonInfos);
        }
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getLessonList(true);
            }
        });
    }

    @Override
    public void initSuccessView() {
        rv_commonLessonList_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Takes the first non-null list in a fixed order: course, special, live, system,
        // interview. For example, a result holding both liveCourseList and systemCourseList uses
        // liveCourseList. If all five lists are null, the adapter is built with whatever
        // lessonInfos already held. If result itself is null, no adapter is created.
        if (tData.result != null) {
            if (tData.result.courseList != null) {
                lessonInfos = tData.result.courseList;
            } else if (tData.result.specialCourseList != null) {
                lessonInfos = tData.result.specialCourseList;
            } else if (tData.result.liveCourseList != null) {
                lessonInfos = tData.result.liveCourseList;
            } else if (tData.result.systemCourseList != null) {
                lessonInfos = tData.result.systemCourseList;
            } else if (tData.result.interviewCourseList != null) {
                lessonInfos = tData.result.interviewCourseList;
            }
            adapter = new LessonListAdapter(getActivity(), lessonInfos);
            rv_commonLessonList_list.setAdapter(adapter);
        }
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.yellow_FFBC42));
    }

    @Override
    public View getSuccessView() {
        view = CommonUtil.inflateView(R.layout.fragment_common_lesson_list);
        rv_commonLessonList_list = (RecyclerView) view.findViewById(R.id.rv_commonLessonList_list);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_commonLessonList_refresh);
        // This registration is paired with the unregister call in onDestroyView.
        payBus = PayBus.getInstance();
        payBus.register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        // payBus is nulled after unregistering, so a second call to onDestroyView does not
        // unregister again.
        if (payBus != null) {
            payBus.unregister(this);
            payBus = null;
        }
        super.onDestroyView();
    }

    /**
     * isFresh only controls the spinner. Bus-triggered reloads pass false and update the list
     * without showing it.
     */
    private void getLessonList(final boolean isFresh) {
        if (isFresh) {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(true);
            }
        }
        Map<String, String> params = NetUtils.getCommonParamsMap();
        params.put("limit", "50");
        getHttpHelper().clazz(Lesson.class).url(url).params(params).callback(new RequestCallBack<Lesson>() {
            @Override
            public void onSuccess(Lesson lesson) {
                if (isFresh) {
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                }
                // Each branch needs both the URL suffix and the matching list to be present. For
                // example, a URL ending in "/v2/study/system" with a non-null systemCourseList
                // refreshes from that list. A URL that matches none of the four suffixes leaves
                // the adapter untouched, although the list still scrolls to the top.
                if (lesson != null && lesson.result != null) {
                    rv_commonLessonList_list.smoothScrollToPosition(0);
                    if (!TextUtils.isEmpty(url) && lesson.result.liveCourseList != null && url.endsWith("/v2/study/live")) {
                        // refreshList replaces the rows. setAdapter then rebinds the click
                        // listeners so that positions index the new list instead of the previous
                        // one.
                        adapter.refreshList(lesson.result.liveCourseList);
                        setAdapter(lesson.result.liveCourseList);
                    } else if (!TextUtils.isEmpty(url) && lesson.result.systemCourseList != null && url.endsWith("/v2/study/system")) {
                        adapter.refreshList(lesson.result.systemCourseList);
                        setAdapter(lesson.result.systemCourseList);
                    } else if (!TextUtils.isEmpty(url) && lesson.result.specialCourseList != null && url.endsWith("/v2/study/special")) {
                        adapter.refreshList(lesson.result.specialCourseList);
                        setAdapter(lesson.result.specialCourseList);
                    } else if (!TextUtils.isEmpty(url) && lesson.result.interviewCourseList != null && url.endsWith("/v2/study/interview")) {
                        adapter.refreshList(lesson.result.interviewCourseList);
                        setAdapter(lesson.result.interviewCourseList);
                    }
                }
            }

            @Override
            public void onFail(int statusCode, String msg) {
                if (isFresh) {
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                }
                // The server message is always toasted. Status 100 additionally goes through
                // NetUtils.loginError.
                CustomToast.showToast(getContext(), msg);
                // 100：登录状态失效
                if (statusCode == 100) {
                    NetUtils.loginError(getActivity());
                }
            }

            @Override
            public void onNetError() {
                // A network error only stops the spinner; no message is shown.
                if (isFresh) {
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                }
            }
        }).build().execute();
    }

    /**
     * Otto delivers any String posted on PayBus here. The payload is ignored and the list reloads
     * without the spinner.
     */
    @Subscribe
    public void onDataChange(String change) {
        getLessonList(false);
    }

    /**
     * The parameter shadows the lessonInfos field. Both listeners capture this list, so click
     * positions are resolved against it.
     */
    private void setAdapter(final ArrayList<LessonInfo> lessonInfos) {
        // Any isSubscribed value other than 1 checks the lesson with mode 2. Exactly 1 checks it
        // with mode 0.
        adapter.setOnItemClickLitener(new LessonListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                //验证所选课程是否可以播放
                if (lessonInfos.get(position).isSubscribed != 1) {
                    //未订阅课程  验证课程状态
                    CheckUtils.checkLessonState(getActivity(), lessonInfos.get(position), 2);
                } else {
                    CheckUtils.checkLessonState(getActivity(), lessonInfos.get(position), 0);
                }
            }
        });

        adapter.setOnPriceClickLitener(new LessonListAdapter.OnPriceClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // Payment opens only when isSubscribed is exactly 0 and the price is non-zero. For
                // example, an unsubscribed lesson priced 0 falls to the check with mode 0. This
                // test differs from the item click, which tests against 1.
                if (lessonInfos.get(position).isSubscribed == 0 && lessonInfos.get(position).coursePrice != 0) {
                    //订阅课程 商品
                    Intent payIntent = new Intent(getContext(), PayActivity.class);
                    // needAddress and price are sent as Strings, while id, name and isSubscribed
                    // are sent as their field values.
                    payIntent.putExtra("needAddress",String.valueOf(lessonInfos.get(position).needAddress));
                    payIntent.putExtra("id", lessonInfos.get(position).courseId);
                    payIntent.putExtra("name", lessonInfos.get(position).courseName);
                    payIntent.putExtra("price", String.valueOf(lessonInfos.get(position).coursePrice));
                    payIntent.putExtra("isSubscribed", lessonInfos.get(position).isSubscribed);
                    getContext().startActivity(payIntent);

                } else {
                    CheckUtils.checkLessonState(getActivity(), lessonInfos.get(position), 0);
                }
            }
        });
    }
}
