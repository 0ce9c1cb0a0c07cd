/*
 * Shows exam papers grouped in an expandable list, with pull-to-refresh. onCreateView inflates the
 * layout, initView binds the widgets and the refresh listener, and only then is getTureSubjectList
 * called, since that method uses the refresh layout. Each request posts a fixed paperTypeId and,
 * on success, replaces the list's adapter with one built from result.examListInfo. Tapping a child
 * row opens TureTestActivity for that paper. Every callback path turns the refresh spinner off.
 */
package com.lorratix.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.lorratix.app.R;
import com.lorratix.app.activity.TureTestActivity;
import com.lorratix.app.bean.TureSubject;
import com.lorratix.app.utils.NetUtils;
import com.lorratix.app.views.CustomToast;
import com.lorratix.app.views.adapters.TureSubjectListAdapter;
import com.lorratix.baselib.http.HttpHelper;
import com.lorratix.baselib.protocal.DataMode;
import com.lorratix.baselib.protocal.HttpMethod;
import com.lorratix.baselib.protocal.RequestCallBack;
import com.lorratix.baselib.protocal.ThreadType;

import java.util.Map;

public class TureSubjectFragment extends Fragment {
    //控件
    private SwipeRefreshLayout srl_tureSubject_refresh;
    private ExpandableListView elv_tureSubject_list;

    //变量
    private TureSubjectListAdapter subjectListAdapter;

    private View view;




    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_ture_subject,container,false);
        //初始化控件
        initView();
        //初始化数据
        getTureSubjectList();
        return view;
    }

    private void initView() {
        //初始化控件
        elv_tureSubject_list = (ExpandableListView) view.findViewById(R.id.elv_tureSubject_list);
        srl_tureSubject_refresh = (SwipeRefreshLayout) view.findViewById(R.id.srl_tureSubject_refresh);
        //设置刷新样式
        srl_tureSubject_refresh.setColorSchemeColors(getResources().getColor(R.color.yellow_FFBC42));
        //设置刷新事件
        srl_tureSubject_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull re-runs the full request, which builds a fresh adapter rather than
                // merging into the old one.
                getTureSubjectList();
            }
        });
    }


    private void getTureSubjectList() {
        // The spinner is switched on by hand so the first load shows it too, not only a user pull.
        srl_tureSubject_refresh.setRefreshing(true);
        //配置请求参数
        Map<String, String> tempMap = NetUtils.getCommonParamsMap();
        // The fixed paper type id is added on top of the shared parameters from
        // NetUtils.getCommonParamsMap.
        tempMap.put("paperTypeId","201607301639232601224301");

        // MAIN_THREAD delivery lets every callback below touch the views directly, and
        // DATA_FROM_NET requests the data from the network.
        HttpHelper.newTaskBuilder(getContext())
                //配置请求地址
                .url("http://i2.study-api.example/api/bskgk/subject/exam")
                //配置请求参数
                .params(tempMap)
                //配置请求接收到的数据的javabean类型
                .clazz(TureSubject.class)
                //配置请求的网络方法
                .method(HttpMethod.POST)
                //配置回调所在的线程
                .threadType(ThreadType.MAIN_THREAD)
                //配置数据来源
                .dataMode(DataMode.DATA_FROM_NET)
                //配置回调接口
                .callback(new RequestCallBack<TureSubject>() {

                    @Override
                    public void onSuccess(final TureSubject tureSubject) {
                        // If the body, its result or examListInfo is null, the list keeps whatever
                        // adapter it had and only the spinner is stopped.
                        if(tureSubject != null &&tureSubject.result != null && tureSubject.result.examListInfo != null){
                            //试卷列表不为空，则设置适配器
                            subjectListAdapter = new TureSubjectListAdapter(getActivity(), tureSubject.result.examListInfo);
                            elv_tureSubject_list.setAdapter(subjectListAdapter);
                            //默认展开第一项试卷列表
                            elv_tureSubject_list.expandGroup(0);

                            // The listener is set again on each success, replacing the previous
                            // one, so clicks always read the tureSubject captured by the latest
                            // response.
                            elv_tureSubject_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                                @Override
                                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                                    Intent intent = new Intent(getContext(),TureTestActivity.class);
                                    intent.putExtra("title","真题");
                                    // groupPosition selects the entry in examListInfo and
                                    // childPosition selects the paper within that entry's exams.
                                    // For example, group 1, child 2 reads
                                    // examListInfo.get(1).exams.get(2).
                                    intent.putExtra("paperName",tureSubject.result.examListInfo.get(groupPosition).exams.get(childPosition).paperName);
                                    intent.putExtra("paperId",tureSubject.result.examListInfo.get(groupPosition).exams.get(childPosition).paperId);
                                    // subjectNum is converted with String.valueOf, so the extra is
                                    // sent as a String.
                                    intent.putExtra("subjectNum",String.valueOf(tureSubject.result.examListInfo.get(groupPosition).exams.get(childPosition).subjectNum));
                                    startActivity(intent);
                                    // Returning false reports the click as not consumed, even
                                    // though the activity has already been started.
                                    return false;
                                }
                            });

                        }
                        //隐藏刷新动画
                        srl_tureSubject_refresh.setRefreshing(false);
                    }

                    @Override
                    public void onFail(int errorCode, String msg) {
                        //请求失败
                        if( errorCode == 100){
                            //登录状态失败
                            NetUtils.loginError(getActivity());
                        }
                        CustomToast.showToast(getContext(), msg);
                        //隐藏刷新动画
                        srl_tureSubject_refresh.setRefreshing(false);
                    }

                    @Override
                    public void onNetError() {
                        //隐藏刷新动画
                        srl_tureSubject_refresh.setRefreshing(false);
                    }
                }).build()
                .execute();

    }



}
