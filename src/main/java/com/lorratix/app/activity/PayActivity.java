/*
 * Runs one paid order. The screen shows the name and price from intent extras and may collect an
 * address; the activity then creates an order on the server, starts a BCPay payment and returns an
 * outcome code to the caller. A pay click validates the fields unless needAddress is "0", then
 * getOrder posts the order request. Its success stores orderId and productPrice, picks weChatInit
 * or aliPayInit by payType, and sends the address through addAddress when needAddress is "1".
 * bcCallback turns the payment outcome into toastMsg and pay_result on the main thread, mHandler
 * shows the toast, and goBack hands pay_result back.
 */
package com.lorratix.app.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.beecloud.BCPay;
import cn.beecloud.BeeCloud;
import cn.beecloud.async.BCCallback;
import cn.beecloud.async.BCResult;
import cn.beecloud.entity.BCPayResult;

import com.lorratix.app.R;
import com.lorratix.app.bean.OrderInfo;
import com.lorratix.app.bus.PayBus;
import com.lorratix.app.utils.CacheUtils;
import com.lorratix.app.utils.CheckUtils;
import com.lorratix.app.utils.HomeLoadUtils;
import com.lorratix.app.utils.NetUtils;
import com.lorratix.app.views.CustomToast;
import com.lorratix.baselib.domain.BaseResponseData;
import com.lorratix.baselib.http.HttpHelper;
import com.lorratix.baselib.protocal.DataMode;
import com.lorratix.baselib.protocal.HttpMethod;
import com.lorratix.baselib.protocal.RequestCallBack;
import com.lorratix.baselib.protocal.ThreadType;

import java.util.HashMap;
import java.util.Map;

/**
 * 订单详情界面
 */
public class PayActivity extends AppCompatActivity implements View.OnClickListener{

    private TextView tv_pay_tips3;
    private EditText et_pay_phone;
    private TextView tv_pay_tips4;
    private EditText et_pay_name;
    private TextView tv_pay_tips5;
    private EditText et_pay_tele;
    private LinearLayout ll_pay_wechat;
    private LinearLayout ll_pay_aliPay;
    private TextView tv_pay_wechat;
    private TextView tv_pay_aliPay;
    private ProgressDialog progressDialog;
    private PayBus payBus;
    private String orderId;//订单号
    private String toastMsg;
    private Intent mIntent;
    private double productPrice;//产品价格
    /**
     * 1 selects weChatInit and 2 selects aliPayInit. It is set by taps on the two payment rows and
     * read only when the order response arrives.
     */
    private int payType = 1;
    /**
     * Reported by goBack. It stays 11003, the same value as a cancel, if the user leaves before
     * any payment callback. Success sets 11001 and every other outcome sets 11002.
     */
    private int pay_result = 11003;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        //微信支付
        BeeCloud.setAppIdAndSecret("YOUR_BEECLOUD_APP_ID",
                "YOUR_BEECLOUD_APP_SECRET");
        // A non-null return is treated as an error text and shown in a long toast; the screen
        // still opens.
        String initInfo =BCPay.initWechatPay(this,"YOUR_WECHAT_APP_ID");
        if (initInfo != null) {
            Toast.makeText(this, "微信初始化失败：" + initInfo, Toast.LENGTH_LONG).show();
        }

        payBus = PayBus.getInstance();
        // bcCallback posts to this same shared bus when a payment succeeds.
        payBus.register(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("加载中");
        // Not cancelable, so the user cannot close it while an order is being created. Every
        // branch of getOrder's callbacks and of the two init methods dismisses it.
        progressDialog.setCancelable(false);

        mIntent = getIntent();
        initView();
    }

    private void initView() {
        RelativeLayout btn_pay_back = (RelativeLayout) findViewById(R.id.btn_pay_back);
        btn_pay_back.setOnClickListener(this);
        tv_pay_tips3 = (TextView) findViewById(R.id.tv_pay_tips3);
        et_pay_phone = (EditText) findViewById(R.id.et_pay_phone);
        tv_pay_tips4 = (TextView) findViewById(R.id.tv_pay_tips4);
        et_pay_name = (EditText) findViewById(R.id.et_pay_name);
        tv_pay_tips5 = (TextView) findViewById(R.id.tv_pay_tips5);
        et_pay_tele = (EditText) findViewById(R.id.et_pay_tele);
        ll_pay_wechat = (LinearLayout) findViewById(R.id.ll_pay_wechat);
        ll_pay_wechat.setOnClickListener(this);
        ll_pay_aliPay = (LinearLayout) findViewById(R.id.ll_pay_aliPay);
        ll_pay_aliPay.setOnClickListener(this);
        tv_pay_wechat = (TextView) findViewById(R.id.tv_pay_wechat);
        tv_pay_aliPay = (TextView) findViewById(R.id.tv_pay_aliPay);
        Button btn_pay_pay = (Button) findViewById(R.id.btn_pay_pay);
        btn_pay_pay.setOnClickListener(this);

        TextView tv_pay_title = (TextView) findViewById(R.id.tv_pay_title);
        if(getIntent().getStringExtra("name")!=null){
            tv_pay_title.setText(getIntent().getStringExtra("name"));
        }
        TextView tv_pay_price = (TextView) findViewById(R.id.tv_pay_price);
        if(getIntent().getStringExtra("price")!=null){
            tv_pay_price.setText(getIntent().getStringExtra("price"));
            TextView tv_pay_total = (TextView) findViewById(R.id.tv_orderInfo_realPrice);
            tv_pay_total.setText(getIntent().getStringExtra("price"));
        }
        // With needAddress "0" the three address inputs and their labels are hidden, and onClick
        // skips validating them.
        if(getIntent().getStringExtra("needAddress")!=null&&getIntent().getStringExtra("needAddress").equals("0")){
            tv_pay_tips3.setVisibility(View.GONE);
            et_pay_phone.setVisibility(View.GONE);
            tv_pay_tips4.setVisibility(View.GONE);
            et_pay_name.setVisibility(View.GONE);
            tv_pay_tips5.setVisibility(View.GONE);
            et_pay_tele.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_pay_pay:
                // Same "0" check as in initView: there is nothing to validate, so the order starts
                // at once and the method returns before the field checks.
                if(getIntent().getStringExtra("needAddress")!=null&&getIntent().getStringExtra("needAddress").equals("0")){
                    // Posted to the main thread's queue, so the dialog shows and the request
                    // starts after this click handler has returned.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.show();
                            getOrder();
                        }
                    });
                    return;
                }
                // The checks are chained with &&, so the first one that fails stops the rest. Each
                // check is given its field and, for the empty checks, a label.
                if (CheckUtils.checkNull(getApplicationContext(), et_pay_phone, "收货地址") && CheckUtils.checkNull(getApplicationContext(), et_pay_name, "姓名") && CheckUtils.checkPhone(getApplicationContext(), et_pay_tele)) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.show();
                            getOrder();
                        }
                    });
                } else {
                    // Whichever check failed, only this first label is recolored.
                    tv_pay_tips3.setTextColor(getResources().getColor(R.color.pink_E0417A));
                }
                break;
            case R.id.ll_pay_wechat:
                ll_pay_wechat.setBackgroundResource(R.drawable.circle_edit_bak_green);
                tv_pay_wechat.setTextColor(getResources().getColor(R.color.green_7ED321));
                ll_pay_aliPay.setBackgroundResource(R.drawable.circle_edit_bak);
                tv_pay_aliPay.setTextColor(getResources().getColor(R.color.gray_E5E5E5));
                // Both rows are restyled so that only one looks selected, matching payType.
                payType = 1;
                break;
            case R.id.ll_pay_aliPay:
                ll_pay_wechat.setBackgroundResource(R.drawable.circle_edit_bak);
                tv_pay_wechat.setTextColor(getResources().getColor(R.color.gray_E5E5E5));
                ll_pay_aliPay.setBackgroundResource(R.drawable.circle_edit_bak_green);
                tv_pay_aliPay.setTextColor(getResources().getColor(R.color.green_7ED321));
                payType = 2;
                break;
            case R.id.btn_pay_back:
                goBack();
                break;
        }
    }

    private void getOrder(){
        Map<String,String> params = NetUtils.getCommonParamsMap();
        params.put("payType","app");
        // Any value of the type extra gives productType "5"; its absence gives "1".
        if(getIntent().getStringExtra("type")!=null){
            params.put("productType","5");

        }else{
            params.put("productType","1");
        }
        params.put("productId",getIntent().getStringExtra("id"));
        // A price of "19.90" parses to 19.9f and is sent as "19.9". A missing or non-numeric price
        // makes Float.parseFloat throw before any request is made.
        params.put("payJe",String.valueOf(Float.parseFloat(getIntent().getStringExtra("price"))));
        HttpHelper.newTaskBuilder(getApplicationContext())
                .url("http://api.example/api/pay/order_id/create")
                .params(params)
                .clazz(OrderInfo.class)
                .method(HttpMethod.POST)
                .threadType(ThreadType.MAIN_THREAD)
                .dataMode(DataMode.DATA_FROM_NET)
                .callback(new RequestCallBack<OrderInfo>() {
                    @Override
                    public void onSuccess(OrderInfo orderInfo) {
                        // The amount charged later comes from the server's productPrice, not from
                        // the price extra shown on screen.
                        orderId = orderInfo.result.orderId;
                        productPrice = orderInfo.result.productPrice;

                        if(payType==1){
                            weChatInit();
                        }else{
                            aliPayInit();
                        }

                        // The address is sent after the payment has been started, and only when
                        // needAddress is exactly "1". Its result does not affect the payment.
                        if("1".equals(getIntent().getStringExtra("needAddress"))){
                            addAddress();
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String msg) {
                        progressDialog.dismiss();
                        // Error code 100 goes to NetUtils.loginError before the message is shown.
                        if(errorCode==100){
                            NetUtils.loginError(PayActivity.this);
                        }
                        CustomToast.showToast(getApplicationContext(),msg);
                    }

                    @Override
                    public void onNetError() {
                        progressDialog.dismiss();
                        CustomToast.showToast(getApplicationContext(),"网络错误！请检查网络状态！");
                    }
                })
                .build()
                .execute();
    }

    private void weChatInit(){
        // Both the install check and the support check must pass. Otherwise no request is sent and
        // the user is told to install or update.
        if (BCPay.isWXAppInstalledAndSupported() && BCPay.isWXPaySupported()) {
            Map<String, String> info = new HashMap();
            Map<String, String> mapOptional = new HashMap<>();
            mapOptional.put("platform","2");
            // A missing User_Id is passed as null here.
            mapOptional.put("userId", CacheUtils.getString(getApplicationContext(),"User_Id",null));
            // Converts yuan to whole fen. Rounding instead of casting keeps float error from
            // losing a fen: 0.29 * 100 is 28.999999999999996 as a double, which a cast would cut
            // to 28, while Math.round gives 29.
            int pp = (int) Math.round(productPrice * 100);
            BCPay.getInstance(PayActivity.this).reqWXPaymentAsync(
                    getIntent().getStringExtra("name"),  //订单标题(必填)
                    pp,  //订单价格（CNY 单位分，必填
                    orderId,  //第三方订单ID(必填)
                    mapOptional,  //扩展参数(可以null)
                    bcCallback);    //支付完成后回调入口
            // Dismissed as soon as the async request is issued; the outcome arrives later through
            // bcCallback.
            progressDialog.dismiss();
        } else {
            progressDialog.dismiss();
            //提示用户安装微信或者升级微信版本
            Toast.makeText(PayActivity.this, "您尚未安装微信或者安装的微信版本不支持", Toast.LENGTH_LONG).show();
        }
    }

    private void aliPayInit(){
        Map<String, String> info = new HashMap();
        Map<String, String> mapOptional = new HashMap<>();
        mapOptional.put("platform","2");
        // Unlike weChatInit, a missing User_Id is sent as an empty string, and no install check is
        // made before the request.
        mapOptional.put("userId", CacheUtils.getString(getApplicationContext(),"User_Id",""));
        int pp = (int) Math.round(productPrice * 100);
        BCPay.getInstance(PayActivity.this).reqAliPaymentAsync(
                getIntent().getStringExtra("name"),  //订单标题(必填)
                pp,  //订单价格（CNY 单位分，必填
                orderId,  //第三方订单ID(必填)
                mapOptional,  //扩展参数(可以null)
                bcCallback);    //支付完成后回调入口
        progressDialog.dismiss();
    }

    /**
     * Bound to the main looper, so bcCallback's handling runs on the UI thread whichever thread
     * calls done.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * 支付完成后回调入口
     *
     */
    BCCallback bcCallback = new BCCallback(){
        @Override
        public void done(final BCResult bcResult ){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Both payment requests report back through this callback, and their result is
                    // read as a BCPayResult.
                    final BCPayResult bcPayResult = (BCPayResult)bcResult;

                    String result = bcPayResult.getResult();

                    // what = 2 is the only code mHandler acts on. The message is sent after all
                    // the branches, so every outcome shows toastMsg, success included.
                    Message msg = mHandler.obtainMessage();
                    msg.what = 2;
                    if (result.equals("SUCCESS")) {
                        toastMsg = "用户支付成功";
                        pay_result = 11001;
                        // On success the order is announced on PayBus, lessons are reloaded
                        // through HomeLoadUtils, and goBack reports 11001 and finishes the
                        // activity.
                        payBus.post("成功");
                        HomeLoadUtils.loadLesson(MyApplication.getContext());
                        goBack();
                    } else if (result.equals("CANCEL")) {
                        toastMsg = "用户取消支付";
                        pay_result = 11003;
                    } else if (result.equals("FAIL")) {
                        //ERROR!
                        toastMsg = "支付失败, 原因: " + bcPayResult.getErrCode() +
                                " # " + bcPayResult.getErrMsg() +
                                " # " + bcPayResult.getDetailInfo();
                        // One specific error message, combined with a detail text that starts with
                        // a fixed prefix, replaces the generic failure text. pay_result is 11002
                        // either way.
                        if (bcPayResult.getErrMsg().equals("PAY_FACTOR_NOT_SET")
                                && bcPayResult.getDetailInfo().startsWith("支付宝参数")) {
                            toastMsg = "支付失败：由于支付宝政策原因，故不再提供支付宝支付的测试功能，" +
                                    "给您带来的不便，敬请谅解";
                        }
                        pay_result = 11002;

                    } else if (result.equals("UNKNOWN")) {
                        // UNKNOWN and any unrecognized result are reported to the caller the same
                        // way as a failure, as 11002.
                        toastMsg = "订单状态未知";
                        pay_result = 11002;

                    } else {
                        toastMsg = "invalid return";
                        pay_result = 11002;
                    }
                    mHandler.sendMessage(msg);
                }
            });
        }
    };

    /**
     * Created while the activity is constructed, so it handles messages on that thread. Only what
     * = 2 shows a toast, and every message is reported as handled.
     */
    private Handler mHandler = new Handler( new Handler.Callback(){
        @Override
        public boolean handleMessage( Message msg ){
            switch( msg.what ){
                case 2:
                    Toast.makeText( PayActivity.this, toastMsg, Toast.LENGTH_SHORT ).show();
                    break;
            }
            return true;
        }
    });

    @Override
    public void onBackPressed() {
        // goBack sets the result and finishes before the default back handling runs.
        goBack();
        super.onBackPressed();
    }

    private void goBack() {
        Intent intent = new Intent();
        // The activity result code is always 11000, so the caller can tell the outcome only from
        // pay_result under pay_lesson_result_key.
        intent.putExtra("pay_lesson_result_key", pay_result);
        setResult(11000, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with initWechatPay and the BCPay.getInstance calls made by this activity.
        BCPay.detachWechat();
        BCPay.clear();
    }

    /**
     * Sends the trimmed address fields keyed by orderId, so it must run after getOrder has stored
     * that id. Success needs no handling, and a failure only shows a toast.
     */
    private void addAddress(){
        Map<String,String> params = NetUtils.getCommonParamsMap();
        params.put("orderId",orderId);
        // et_pay_phone fills contactAddress, and et_pay_tele fills contactNumber.
        params.put("contactAddress",et_pay_phone.getText().toString().trim());
        params.put("contactName",et_pay_name.getText().toString().trim());
        params.put("contactNumber",et_pay_tele.getText().toString().trim());
        HttpHelper.newTaskBuilder(getApplicationContext())
                .url("http://api.example/api/bskgk/order/address/add")
                .params(params)
                .clazz(BaseResponseData.class)
                .method(HttpMethod.POST)
                .threadType(ThreadType.MAIN_THREAD)
                .dataMode(DataMode.DATA_FROM_NET)
                .callback(new RequestCallBack<BaseResponseData>() {
                    @Override
                    public void onSuccess(BaseResponseData baseResponseData) {

                    }

                    @Override
                    public void onFail(int errorCode, String msg) {
                        if(errorCode==100){
                            NetUtils.loginError(PayActivity.this);
                        }
                        CustomToast.showToast(getApplicationContext(),msg);
                    }

                    @Override
                    public void onNetError() {
                        CustomToast.showToast(getApplicationContext(),"网络错误！请检查网络状态！");
                    }
                })
                .build()
                .execute();
    }

}
