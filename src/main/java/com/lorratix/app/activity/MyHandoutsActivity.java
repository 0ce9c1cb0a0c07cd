/*
 * Lists the handouts that come with the user's bought courses, and opens one in PDFActivity when
 * it is tapped. The list is fetched by a POST with NetUtils' common parameters in onCreate and on
 * each pull-to-refresh. The Handouts reply arrives on the main thread, its result.handoutsList
 * replaces handoutsList, and loadData then sets either a new MyHandoutsListAdapter or the
 * empty-state view. Every outcome of the request turns the refresh spinner off.
 */
package com.lorratix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorratix.app.R;
import com.lorratix.app.bean.Handouts;
import com.lorratix.app.utils.NetUtils;
import com.lorratix.app.utils.ViewUtils;
import com.lorratix.app.views.CustomToast;
import com.lorratix.app.views.adapters.MyHandoutsListAdapter;
import com.lorratix.baselib.http.HttpHelper;
import com.lorratix.baselib.protocal.DataMode;
import com.lorratix.baselib.protocal.HttpMethod;
import com.lorratix.baselib.protocal.RequestCallBack;
import com.lorratix.baselib.protocal.ThreadType;

import java.util.ArrayList;
import java.util.Map;

/**
 * 我的讲义界面
 */
public class MyHandoutsActivity extends AppCompatActivity {
    private SwipeRefreshLayout srl_myHandouts;
    private RecyclerView rv_myHandouts_list;
    private ArrayList<Handouts.HandoutsData.HandoutsInfo> handoutsList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_handouts);
        initView();
        // initView must come first, because getHandoutsList uses the refresh layout that initView
        // finds.
        getHandoutsList();
    }

    private void initView() {
        ViewUtils.titleInit(this, "我的讲义");
        srl_myHandouts = (SwipeRefreshLayout) findViewById(R.id.srl_myHandouts);
        srl_myHandouts.setColorSchemeColors(getResources().getColor(R.color.yellow_FFBC42));
        srl_myHandouts.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getHandoutsList();
            }
        });
        rv_myHandouts_list = (RecyclerView) findViewById(R.id.rv_myHandouts_list);
        ViewUtils.recyclerViewInit(getApplicationContext(), rv_myHandouts_list, 1);
    }

    /**
     * 获得讲义列表
     */
    private void getHandoutsList() {
        srl_myHandouts.setRefreshing(true);
        Map<String, String> commonParamsMap = NetUtils.getCommonParamsMap();
        HttpHelper.newTaskBuilder(getApplicationContext())
                .url("http://i2.lessons.example/api/bskgk/user/my_handouts")
                .params(commonParamsMap)
                .clazz(Handouts.class)
                .method(HttpMethod.POST)
                .threadType(ThreadType.MAIN_THREAD)
                .dataMode(DataMode.DATA_FROM_NET)
                .callback(new RequestCallBack<Handouts>() {
                    @Override
                    public void onSuccess(Handouts handouts) {
                        srl_myHandouts.setRefreshing(false);
                        // A reply without a result leaves handoutsList null, which loadData
                        // handles like an empty list.
                        handoutsList = handouts.result != null ? handouts.result.handoutsList : null;
                        loadData();
                    }

                    @Override
                    public void onFail(int errorCode, String msg) {
                        // Error code 100 goes to NetUtils.loginError, and every failure also
                        // toasts the server's message.
                        if (errorCode == 100) {
                            NetUtils.loginError(MyHandoutsActivity.this);
                        }
                        CustomToast.showToast(msg);
                        srl_myHandouts.setRefreshing(false);
                    }

                    @Override
                    public void onNetError() {
                        // A network error only stops the spinner; the list on screen stays as it
                        // was and nothing is shown to the user.
                        srl_myHandouts.setRefreshing(false);
                    }
                })
                .build()
                .execute();
    }

    private void loadData() {
        // A fresh adapter is set on each successful reply. Its click handler reads the
        // handoutsList field, which holds the same list the adapter shows.
        if (handoutsList != null && handoutsList.size() > 0) {
            MyHandoutsListAdapter adapter = new MyHandoutsListAdapter(MyHandoutsActivity.this, handoutsList);
            adapter.setOnItemClickLitener(new MyHandoutsListAdapter.OnItemClickLitener() {
                @Override
                public void onItemClick(View view, int position) {
                    Handouts.HandoutsData.HandoutsInfo info = handoutsList.get(position);
                    // PDFActivity gets three values from the tapped item: the course name as
                    // title, the handout url as fileUrl and the handout name as pdfName.
                    Intent intent = new Intent(getApplicationContext(), PDFActivity.class);
                    intent.putExtra("title", info.courseName);
                    intent.putExtra("fileUrl", info.handoutsUrl);
                    intent.putExtra("pdfName", info.handoutsName);
                    startActivity(intent);
                }
            });
            rv_myHandouts_list.setAdapter(adapter);
        } else {
            // With no handouts, ViewUtils.nodataInit gets the refresh layout and a note that
            // handouts come with bought courses.
            ViewUtils.nodataInit(MyHandoutsActivity.this, "购买课程以后就有讲义了哦！", srl_myHandouts);
        }
    }
}
