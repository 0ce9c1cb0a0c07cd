/*
 * Feedback form: the user types text, and submitting sends it once it passes a length check. The
 * optional title extra replaces the heading. getAnalysis merges the trimmed text into the common
 * request params and posts it through HttpHelper with callbacks on the main thread. A progress
 * dialog stays up until one of the three callbacks dismisses it, and success thanks the user and
 * closes the screen.
 */
package com.lorratix.app.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorratix.app.R;
import com.lorratix.app.utils.NetUtils;
import com.lorratix.app.views.CustomToast;
import com.lorratix.baselib.domain.BaseResponseData;
import com.lorratix.baselib.http.HttpHelper;
import com.lorratix.baselib.protocal.DataMode;
import com.lorratix.baselib.protocal.HttpMethod;
import com.lorratix.baselib.protocal.RequestCallBack;
import com.lorratix.baselib.protocal.ThreadType;

import java.util.Map;

/**
 *<P>Describe：联系与反馈</P>
 */
public class CommitActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tv_commit_title;
    private EditText et_about_commit;
    private Intent intent;
    private RelativeLayout rl_commit_back;
    private RelativeLayout rl_commit_commit;
    /**
     * Created once in onCreate and reused for every submit.
     */
    private ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commit);
        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage("请稍候");
        initView();

    }

    private void initView() {
        tv_commit_title = (TextView) findViewById(R.id.tv_commit_title);
        intent = getIntent();
        // Without the title extra, the layout's own heading stays.
        if (intent.getStringExtra("title")!=null){
            tv_commit_title.setText(intent.getStringExtra("title"));
        }
        et_about_commit = (EditText) findViewById(R.id.et_about_commit);
        rl_commit_back = (RelativeLayout) findViewById(R.id.rl_commit_back);
        rl_commit_back.setOnClickListener(this);
        rl_commit_commit = (RelativeLayout) findViewById(R.id.rl_commit_commit);
        rl_commit_commit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_commit_back:
                finish();
                break;
            case R.id.rl_commit_commit:
                // The trimmed text must have at least 5 characters.
                if (et_about_commit.getText().toString().trim().length()>=5){
                    // Posting to a new Handler on the main looper runs getAnalysis after the
                    // current click handling finishes rather than inside it.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            getAnalysis();
                        }
                    });
                }else{
                    CustomToast.showToast(getApplicationContext(),"请输入不小于5个字的内容！");
                }
                break;
        }
    }

    private void getAnalysis(){
        progressDialog.show();
        Map<String, String> commonParamsMap = NetUtils.getCommonParamsMap();
        // The same trimmed text that passed the length check is sent as content.
        commonParamsMap.put("content",et_about_commit.getText().toString().trim());
        HttpHelper.newTaskBuilder(getApplicationContext())
                .url("http://api.example/api/bskgk/feeback")
                .params(commonParamsMap)
                .clazz(BaseResponseData.class)
                .method(HttpMethod.POST)
                .threadType(ThreadType.MAIN_THREAD)
                .dataMode(DataMode.DATA_FROM_NET)
                .callback(new RequestCallBack<BaseResponseData>() {
                    @Override
                    public void onSuccess(BaseResponseData baseResponseData) {


                        CustomToast.showToast(getApplicationContext(),"感谢您的支持，我们会做到更好！");
                        // The dialog is dismissed after finish(); finish only schedules the close,
                        // so the dismiss still runs.
                        CommitActivity.this.finish();
                        progressDialog.dismiss();

                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        // Error code 100 also triggers NetUtils.loginError, and the server message
                        // is shown for every failure.
                        if (errorCode ==100){
                            NetUtils.loginError(CommitActivity.this)  ;

                        }
                        CustomToast.showToast(getApplicationContext(),errorMsg);
                        progressDialog.dismiss();

                    }

                    @Override
                    public void onNetError() {

                        // A network error only closes the dialog; no message is shown, and the
                        // screen stays open for another try.
                        progressDialog.dismiss();

                    }
                }).build().execute();
    }
}
