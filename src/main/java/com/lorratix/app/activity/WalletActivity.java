/*
 * Shows a wallet summary, a list plus four totals, filled from four separate HTTP GET requests.
 * onCreate builds the views and calls getLessonList, which a swipe-to-refresh gesture also calls.
 * It turns on the refresh indicator and starts getLessonListData, getBalance, getBill and getCost
 * without waiting for one another. Each request sends the cached token and IMEI. Each callback
 * first parses the JSON into Common to read its code, and on 1000 parses the same text again into
 * its own bean and updates its view. The callbacks share the mCommon field and the refresh
 * indicator, which any of them may switch off.
 */
package com.lorratix.app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorratix.app.R;
import com.lorratix.app.adapter.WalletListAdapter;
import com.lorratix.app.bean.Balance;
import com.lorratix.app.bean.Bill;
import com.lorratix.app.bean.Common;
import com.lorratix.app.bean.Cost;
import com.lorratix.app.bean.WalletList;
import com.lorratix.app.utils.CacheUtils;
import com.lorratix.app.util.InitUtils;
import com.lorratix.app.utils.NetUtils;
import com.lorratix.baselib.http.ApiBase;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 钱包界面
 */

public class WalletActivity extends AppCompatActivity {

    /**
     * Summary TextViews: number1 and number2 are filled by getBill, number3 by getBalance and
     * number4 by getCost.
     */
    private TextView tv_wallet_number1;
    private TextView tv_wallet_number2;
    private TextView tv_wallet_number3;
    private TextView tv_wallet_number4;
    private RecyclerView rv_wallet_list;
    private SwipeRefreshLayout srl_wallet;
    /**
     * Latest list response; it is replaced together with the adapter on each successful list
     * request.
     */
    private WalletList mWalletList;
    private WalletListAdapter mWalletListAdapter;
    /**
     * Overwritten by whichever request callback runs; each callback reads it only right after
     * assigning it, so the four requests do not see one another's code.
     */
    private Common mCommon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        initView();
        getLessonList();
    }

    private void initView() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tl_wallet);
        assert mToolbar != null;
        setSupportActionBar(mToolbar);

        tv_wallet_number1 = (TextView) findViewById(R.id.tv_wallet_number1);
        tv_wallet_number2 = (TextView) findViewById(R.id.tv_wallet_number2);
        tv_wallet_number3 = (TextView) findViewById(R.id.tv_wallet_number3);
        tv_wallet_number4 = (TextView) findViewById(R.id.tv_wallet_number4);

        srl_wallet = (SwipeRefreshLayout) findViewById(R.id.srl_wallet);
        srl_wallet.setColorSchemeColors(getResources().getColor(R.color.toolBar));
        // A pull gesture reloads everything, not just the list, because getLessonList starts all
        // four requests.
        srl_wallet.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getLessonList();
            }
        });

        rv_wallet_list = (RecyclerView) findViewById(R.id.rv_wallet_list);
        InitUtils.recyclerViewInit(rv_wallet_list, this, 20);
    }


    /**
     * Same home handling as the other screens: home finishes this activity and returns true, and
     * other items go to the default handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            flag = true;
        } else {
            flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    /**
     * Entry point for both the first load from onCreate and every pull-to-refresh.
     */
    private void getLessonList() {
        // Posting to a new Handler defers the work to a later pass of this thread's message queue,
        // so on first load the indicator is switched on after onCreate has returned rather than
        // during it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                srl_wallet.setRefreshing(true);
                // The four requests are issued back to back, and their responses may arrive in any
                // order.
                getLessonListData();
                getBalance();
                getBill();
                getCost();
            }
        });
    }

    private void getLessonListData() {
        // The endpoint passes through ApiBase.rewrite before the request is built; the four
        // requests send the same four query parameters and differ only in endpoint.
        RequestParams params = new RequestParams(ApiBase.rewrite("http://203.0.113.1:8080/api/bskbill/bill2"));
        // Token and IMEI are read from CacheUtils on every call and default to null when nothing
        // is stored.
        params.addQueryStringParameter("key", CacheUtils.getString(getApplicationContext(), "Key_Token", null));
        params.addQueryStringParameter("mac", CacheUtils.getString(getApplicationContext(), "IMEI", null));
        params.addQueryStringParameter("version", "200");
        params.addQueryStringParameter("flag", "1");
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                // The response is parsed twice, first into Common only to read code, then into
                // WalletList when code is 1000. Any other code leaves the previous list on screen,
                // and this request has no branch for code -1.
                mCommon = MyApplication.gson.fromJson(result, Common.class);
                if (mCommon.code == 1000) {
                    Log.d("main",result.toString());
                    mWalletList = MyApplication.gson.fromJson(result, WalletList.class);
                    // A new adapter is built on every success, so a refresh replaces the whole
                    // list instead of appending to it.
                    mWalletListAdapter = new WalletListAdapter(getApplicationContext(), mWalletList);
                    // Wraps the adapter so that rows scale in from 0.6 of their size as they
                    // appear.
                    ScaleInAnimationAdapter scaleInRecyclerViewAnimationAdapter =
                            new ScaleInAnimationAdapter(mWalletListAdapter, 0.6f);
                    rv_wallet_list.setAdapter(scaleInRecyclerViewAnimationAdapter);
                    srl_wallet.setRefreshing(false);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                srl_wallet.setRefreshing(false);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            // Runs after success and after error, so the indicator is cleared even when code was
            // not 1000.
            @Override
            public void onFinished() {
                srl_wallet.setRefreshing(false);
            }
        });
    }

    /**
     * Fetches the remaining balance into tv_wallet_number3.
     */
    private void getBalance() {
        RequestParams params = new RequestParams(ApiBase.rewrite("http://203.0.113.1:8080/api/bskbill/remainderrmb"));
        params.addQueryStringParameter("key", CacheUtils.getString(getApplicationContext(), "Key_Token", null));
        params.addQueryStringParameter("mac", CacheUtils.getString(getApplicationContext(), "IMEI", null));
        params.addQueryStringParameter("version", "200");
        params.addQueryStringParameter("flag", "1");
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                mCommon = MyApplication.gson.fromJson(result, Common.class);
                if (mCommon.code == 1000) {
                    Balance mBalance = MyApplication.gson.fromJson(result, Balance.class);
                    // String.valueOf gives the field's plain Java text, followed by 元 with no
                    // space.
                    tv_wallet_number3.setText(String.valueOf(mBalance.remainderrmb) + "元");
                    srl_wallet.setRefreshing(false);
                } else if (mCommon.code == -1) {
                    NetUtils.loginError(WalletActivity.this);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // An error only stops the indicator; the balance keeps whatever text it showed
                // before.
                srl_wallet.setRefreshing(false);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                srl_wallet.setRefreshing(false);
            }
        });
    }

    /**
     * Fetches two totals from one response into tv_wallet_number1 and tv_wallet_number2.
     */
    private void getBill() {
        RequestParams params = new RequestParams(ApiBase.rewrite("http://203.0.113.1:8080/api/bskbill/bill"));
        params.addQueryStringParameter("key", CacheUtils.getString(getApplicationContext(), "Key_Token", null));
        params.addQueryStringParameter("mac", CacheUtils.getString(getApplicationContext(), "IMEI", null));
        params.addQueryStringParameter("version", "200");
        params.addQueryStringParameter("flag", "1");
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                mCommon = MyApplication.gson.fromJson(result, Common.class);
                if (mCommon.code == 1000) {
                    Bill mBill = MyApplication.gson.fromJson(result, Bill.class);
                    // lessonfinish is shown with the 节课 suffix and peoplenum with 人, both built
                    // through String.valueOf.
                    tv_wallet_number1.setText(String.valueOf(mBill.lessonfinish) + "节课");
                    tv_wallet_number2.setText(String.valueOf(mBill.peoplenum) + "人");
                    srl_wallet.setRefreshing(false);
                } else if (mCommon.code == -1) {
                    NetUtils.loginError(WalletActivity.this);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                srl_wallet.setRefreshing(false);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                srl_wallet.setRefreshing(false);
            }
        });
    }

    /**
     * Fetches the two counts shown together in tv_wallet_number4.
     */
    private void getCost() {
        RequestParams params = new RequestParams(ApiBase.rewrite("http://203.0.113.1:8080/api/bskcashcost/costlesson"));
        params.addQueryStringParameter("key", CacheUtils.getString(getApplicationContext(), "Key_Token", null));
        params.addQueryStringParameter("mac", CacheUtils.getString(getApplicationContext(), "IMEI", null));
        params.addQueryStringParameter("version", "200");
        params.addQueryStringParameter("flag", "1");
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                mCommon = MyApplication.gson.fromJson(result, Common.class);
                if (mCommon.code == 1000) {
                    Cost mCost = MyApplication.gson.fromJson(result, Cost.class);
                    // Joins examnum and lessonnum into one sentence, each count followed by its
                    // own suffix, with 和 between them.
                    tv_wallet_number4.setText(String.valueOf(mCost.examnum) + "门考试和" + String.valueOf(mCost.lessonnum) + "门课程");
                    srl_wallet.setRefreshing(false);
                } else if (mCommon.code == -1) {
                    NetUtils.loginError(WalletActivity.this);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                srl_wallet.setRefreshing(false);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // The indicator is shared by all four requests, so the first of them to end
                // switches it off while the others may still be running.
                srl_wallet.setRefreshing(false);
            }
        });
    }
}
