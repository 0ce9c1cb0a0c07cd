/*
 * Loads two lists of practice exams from the server, the available papers and the learner's own
 * attempts, and binds each list to its RecyclerView along with click handlers. Loading runs when
 * the view is created and again on each swipe refresh. The own-attempts request is sent only after
 * the paper list has loaded successfully. Row clicks either start a test, show a "stay tuned"
 * toast, or fetch a paper's report and open it in a report screen.
 */
package com.lorratix.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorratix.app.R;
import com.lorratix.app.activity.MyApplication;
import com.lorratix.app.activity.SimulateReportActivity;
import com.lorratix.app.activity.TureTestActivity;
import com.lorratix.app.bean.MySimulate;
import com.lorratix.app.bean.Simulate;
import com.lorratix.app.bean.SimulateReport;
import com.lorratix.app.utils.OkHttpUtils;
import com.lorratix.app.utils.ViewUtils;
import com.lorratix.app.views.CustomToast;
import com.lorratix.app.views.adapters.MySimulateTestListAdapter;
import com.lorratix.app.views.adapters.SimulateTestListAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * 模拟考试
 */
public class SimulateTestFragment extends Fragment {

    private View view;
    private RecyclerView rv_simulateTest_list, rv_simulateTest_myTestList;
    private SwipeRefreshLayout srl_simulateTest_refresh;

    //数据
    private Simulate simulate;
    private MySimulate mySimulate;

    //适配器
    private SimulateTestListAdapter simulateTestListAdapter;
    private MySimulateTestListAdapter mySimulateTestListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_simulate_test, container, false);
        initView();
        // The first request starts before the view is returned, using the refresh layout that
        // initView has just bound.
        getSimulateTestList();
        return view;
    }

    /**
     * 初始化View
     */
    private void initView() {
        rv_simulateTest_list = (RecyclerView) view.findViewById(R.id.rv_simulateTest_list);
        ViewUtils.recyclerViewInit(getContext(), rv_simulateTest_list, 4);
        rv_simulateTest_myTestList = (RecyclerView) view.findViewById(R.id.rv_simulateTest_myTestList);
        ViewUtils.recyclerViewInit(getContext(), rv_simulateTest_myTestList, 4);

        srl_simulateTest_refresh = (SwipeRefreshLayout) view.findViewById(R.id.srl_simulateTest_refresh);
        srl_simulateTest_refresh.setColorSchemeColors(getResources().getColor(R.color.yellow_FFBC42));
        // A pull reloads both lists, because getSimulateTestList chains into getMySimulateTestList
        // on success.
        srl_simulateTest_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getSimulateTestList();
            }
        });
    }

    /**
     * 获取模考列表
     */
    private void getSimulateTestList() {
        Map<String, Object> params = new HashMap<>();
        // The same fixed paper type id is also sent by getReport; limit is sent as the number 50.
        params.put("paperTypeId", "201607301639232601224301");
        params.put("limit", 50);
        new OkHttpUtils(getActivity()).post("getSimulateTestList", "https://i2.study-hub.example/api/bskgk/v2/exam/practice", params, true, srl_simulateTest_refresh, new OkHttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                simulate = MyApplication.gson.fromJson(result, Simulate.class);
                // Each successful load builds a new adapter that replaces the old one, so the
                // listeners below are attached again every time.
                simulateTestListAdapter = new SimulateTestListAdapter(getActivity(), simulate.result.practiceExamList);
                rv_simulateTest_list.setAdapter(simulateTestListAdapter);

                simulateTestListAdapter.setOnItemClickLitener(new SimulateTestListAdapter.OnItemClickLitener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Only papers with hasJoin 0 open a new test; any other value shows the
                        // toast. The question count is put in as a String extra, so the test
                        // screen must read it as a String.
                        if (simulate.result.practiceExamList.get(position).hasJoin == 0) {
                            Intent intent = new Intent(getContext(), TureTestActivity.class);
                            intent.putExtra("title", "模考");
                            intent.putExtra("paperName", simulate.result.practiceExamList.get(position).paperName);
                            intent.putExtra("paperId", simulate.result.practiceExamList.get(position).paperId);
                            intent.putExtra("subjectNum", String.valueOf(simulate.result.practiceExamList.get(position).subjectNum));
                            startActivity(intent);
                        } else {
                            CustomToast.showToast(getContext(), "敬请期待！");
                        }
                    }
                });

                simulateTestListAdapter.setOnLeftItemClickLitener(new SimulateTestListAdapter.OnLeftItemClickLitener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        CustomToast.showToast(getContext(), "敬请期待！");
                    }
                });

                simulateTestListAdapter.setOnRightItemClickLitener(new SimulateTestListAdapter.OnRightItemClickLitener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        getReport(simulate.result.practiceExamList.get(position).paperId);
                    }
                });

                // Called from here, so the own-attempts list is requested only after the paper
                // list has been parsed and bound.
                getMySimulateTestList();
            }
        });
    }

    /**
     * 获取我的模拟列表
     */
    private void getMySimulateTestList() {
        Map<String, Object> params = new HashMap<>();
        params.put("limit", 50);
        new OkHttpUtils(getActivity()).post("getMySimulateTestList", "https://i2.study-hub.example/api/bskgk/v2/exam/practice/mine", params, true, srl_simulateTest_refresh, new OkHttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                mySimulate = MyApplication.gson.fromJson(result, MySimulate.class);
                mySimulateTestListAdapter = new MySimulateTestListAdapter(getActivity(), mySimulate.result.MyPracticeExamList);
                rv_simulateTest_myTestList.setAdapter(mySimulateTestListAdapter);

                mySimulateTestListAdapter.setOnLeftItemClickLitener(new MySimulateTestListAdapter.OnLeftItemClickLitener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        CustomToast.showToast(getContext(), "敬请期待！");
                    }
                });

                mySimulateTestListAdapter.setOnRightItemClickLitener(new MySimulateTestListAdapter.OnRightItemClickLitener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        getReport(mySimulate.result.MyPracticeExamList.get(position).paperId);
                    }
                });
            }
        });
        // This runs as soon as the request is handed off, before its response arrives.
        srl_simulateTest_refresh.setRefreshing(false);
    }

    /**
     * 获取解析
     *
     * @param paperId
     */
    private void getReport(final String paperId) {
        Map<String, Object> params = new HashMap<>();
        // The report request sends submitType 2 and paperType 2 with the chosen paper id, and
        // passes null where the list requests pass the refresh layout.
        params.put("submitType", 2);
        params.put("paperTypeId", "201607301639232601224301");
        params.put("paperId", paperId);
        params.put("paperType", 2);
        new OkHttpUtils(getActivity()).post("getReport", "https://i2.study-hub.example/api/bskgk/subject/exam/result", params, true, null, new OkHttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                Intent intent = new Intent(getContext(), SimulateReportActivity.class);
                intent.putExtra("paperId", paperId);
                intent.putExtra("title", "模考");
                // The parsed report travels as a Serializable extra under "result" next to the
                // paper id and title, so SimulateReport must stay Serializable for putSerializable
                // to compile.
                SimulateReport simulateReport = MyApplication.gson.fromJson(result, SimulateReport.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("result", simulateReport);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }
}
