/*
 * Shows the logged-in user's orders as a list and opens an order's details when one is tapped.
 * onCreate builds the views and then calls getOrderList, which is also the swipe-to-refresh
 * action. getOrderList posts the common parameters through HttpHelper, has the reply parsed into
 * Order, and gets its callback on the main thread. On success, orderInfos is replaced and loadData
 * either builds a fresh adapter or shows a placeholder when the list is null or empty.
 */
package com.lorratix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorratix.app.R;
import com.lorratix.app.bean.Order;
import com.lorratix.app.utils.NetUtils;
import com.lorratix.app.utils.ViewUtils;
import com.lorratix.app.views.CustomToast;
import com.lorratix.app.views.adapters.MyOrderListAdapter;
import com.lorratix.baselib.http.HttpHelper;
import com.lorratix.baselib.protocal.DataMode;
import com.lorratix.baselib.protocal.HttpMethod;
import com.lorratix.baselib.protocal.RequestCallBack;
import com.lorratix.baselib.protocal.ThreadType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * 我的订单界面
 *
 */
public class MyOrderActivity extends AppCompatActivity {
    private SwipeRefreshLayout srl_myOrder;
    private RecyclerView rv_myOrder_list;
    /**
     * Replaced by the response's list on success, so it can become null; loadData checks for that
     * before building rows.
     */
    private ArrayList<Order.OrderInfo> orderInfos= new ArrayList<>();
    private MyOrderListAdapter myOrderListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        // initView must come first because getOrderList immediately sets the refreshing state on
        // srl_myOrder.
        initView();
        getOrderList();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        ViewUtils.titleInit(this, getResources().getString(R.string.my_order));//设置标题
        srl_myOrder = (SwipeRefreshLayout) findViewById(R.id.srl_myOrder);
        srl_myOrder.setColorSchemeColors(getResources().getColor(R.color.yellow_FFBC42));
        srl_myOrder.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 联网获取数据
                getOrderList();
            }
        });
        rv_myOrder_list = (RecyclerView) findViewById(R.id.rv_myOrder_list);
        ViewUtils.recyclerViewInit(getApplicationContext(),rv_myOrder_list,1);
    }

    /**
     * 获得订单列表
     */
    private void getOrderList() {
        // Each callback branch below sets refreshing back to false, so the spinner stops however
        // the request ends.
        srl_myOrder.setRefreshing(true);// 设置刷新状态
        // Only the common parameter map is sent; no order-specific parameters are added.
        Map<String, String> commonParamsMap = NetUtils.getCommonParamsMap();
        HttpHelper.newTaskBuilder(getApplicationContext())
                .url("http://i2.app-host.example/api/app/user/my_order")
                .params(commonParamsMap)
                .clazz(Order.class)
                .method(HttpMethod.POST)
                .threadType(ThreadType.MAIN_THREAD)
                .dataMode(DataMode.DATA_FROM_NET)
                .callback(new RequestCallBack<Order>() {
                    @Override
                    public void onSuccess(Order order) {
                        srl_myOrder.setRefreshing(false);
                        // The field now refers to the response's list, so the adapter built in
                        // loadData and the click listener both index this same list.
                        orderInfos = order.myOrderList;
                        loadData();
                    }

                    @Override
                    public void onFail(int errorCode, String msg) {
                        // Error code 100 is additionally routed to NetUtils.loginError; the toast
                        // with msg is shown for every failure.
                        if (errorCode == 100){
                            NetUtils.loginError(MyOrderActivity.this);
                        }
                        CustomToast.showToast(getApplicationContext(),msg);
                        srl_myOrder.setRefreshing(false);
                    }

                    @Override
                    public void onNetError() {
                        // A network error only stops the spinner: no message is shown and the
                        // current list stays on screen.
                        srl_myOrder.setRefreshing(false);
                    }
                })
                .build()
                .execute();
    }

    /**
     * 加载订单数据，显示出来
     */
    private void loadData() {
        if (orderInfos != null&&orderInfos.size()>0){
            // A new adapter is created on each load, and a click's position maps directly into
            // orderInfos.
            myOrderListAdapter = new MyOrderListAdapter(MyOrderActivity.this,orderInfos);
            rv_myOrder_list.setAdapter(myOrderListAdapter);
            myOrderListAdapter.setOnItemClickLitener(new MyOrderListAdapter.OnItemClickLitener() {
                @Override
                public void onItemClick(View view, int position) {
                    Intent intent = new Intent(getApplicationContext(), OrderInfoActivity.class);
                    Bundle bundle = new Bundle();
                    // The order goes to OrderInfoActivity under the key orderInfo, which that
                    // activity reads back with getSerializableExtra.
                    bundle.putSerializable("orderInfo", (Serializable) orderInfos.get(position));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }else{
            ViewUtils.nodataInit(MyOrderActivity.this, "快去购买几门课程吧！", srl_myOrder);
        }
    }
}
