/*
 * Screen shown after a third-party login to bind a phone number. It displays the incoming avatar
 * and nickname, and sends a verification code for the entered phone. It then posts the phone,
 * password and code, together with the userid and openId extras, to a bind endpoint. The intent
 * must carry a serializable "userInfo" and a string "bindPhone"; without userInfo the views are
 * never initialised. On success the returned user fields are written through CacheUtils and
 * MainActivity is started. On failure or a network error the submit button is restored, and
 * backing out with bindPhone 0 still marks the user as logged in.
 */
package com.lorratix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorratix.app.R;
import com.lorratix.app.bean.User;
import com.lorratix.app.utils.CacheUtils;
import com.lorratix.app.utils.CheckUtils;
import com.lorratix.app.utils.CircleTransform;
import com.lorratix.app.utils.NetUtils;
import com.lorratix.app.views.CustomToast;
import com.lorratix.baselib.http.HttpHelper;
import com.lorratix.baselib.protocal.DataMode;
import com.lorratix.baselib.protocal.HttpMethod;
import com.lorratix.baselib.protocal.RequestCallBack;
import com.lorratix.baselib.protocal.ThreadType;

import java.util.Map;

/**
 第三方登录后绑定手机号
 */
public class ShareLoginActivity extends AppCompatActivity implements View.OnClickListener {
    // 头像
    private RelativeLayout rl_shareLogin_headImg;
    /**
     * Avatar image; initView loads userInfo.imageUrl into it as a circle.
     */
    private ImageView iv_shareLogin_headImg;
    // 返回
    private ImageView iv_shareLogin_close;
    // 昵称
    private TextView tv_shareLogin_userName;
    // 手机号
    private EditText et_shareLogin_phone;
    // 设置密码
    private EditText et_shareLogin_pwd;
    // 验证码
    private EditText et_shareLogin_code;
    // 发送
    private TextView tv_shareLogin_send;
    // 提交
    private TextView tv_shareLogin_commit;
    // 用户信息
    private com.lorratix.app.bean.User.UserData.UserInfo userInfo;
    // 是否绑定过手机号
   private int bindPhone;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_login);

        // Views are looked up and wired only when the userInfo extra exists. Otherwise the layout
        // shows with no listeners attached, and every view field stays null.
        if(getIntent().getSerializableExtra("userInfo")!=null){
            userInfo = (com.lorratix.app.bean.User.UserData.UserInfo) getIntent().getSerializableExtra("userInfo");
            // bindPhone arrives as a string extra and is parsed to an int here. onBack only
            // compares it against 0.
            bindPhone = Integer.valueOf(getIntent().getStringExtra("bindPhone"));
            initView();
        }

    }

    /**
     * 初始化
     */
    private void initView() {
        rl_shareLogin_headImg = (RelativeLayout) this.findViewById(R.id.rl_shareLogin_headImg);
        // bringToFront draws the avatar container and the image above their siblings in the same
        // parent, for layouts where they overlap.
        rl_shareLogin_headImg.bringToFront();
        iv_shareLogin_headImg = (ImageView) this.findViewById(R.id.iv_shareLogin_headImg);
        iv_shareLogin_headImg.bringToFront();
        // Glide loads the third-party avatar URL and applies CircleTransform before putting the
        // result into the image view.
        Glide.with(getApplicationContext()).load(userInfo.imageUrl).transform(new CircleTransform(getApplicationContext())).into(iv_shareLogin_headImg);
        iv_shareLogin_close = (ImageView) this.findViewById(R.id.iv_shareLogin_close);
        iv_shareLogin_close.setOnClickListener(this);
        tv_shareLogin_userName = (TextView) this.findViewById(R.id.tv_shareLogin_userName);
        tv_shareLogin_userName.setText(userInfo.nickName);
        et_shareLogin_phone = (EditText) this.findViewById(R.id.et_shareLogin_phone);
        et_shareLogin_pwd = (EditText) this.findViewById(R.id.et_shareLogin_pwd);
        et_shareLogin_code = (EditText) this.findViewById(R.id.et_shareLogin_code);
        tv_shareLogin_send = (TextView) this.findViewById(R.id.tv_shareLogin_send);
        tv_shareLogin_send.setOnClickListener(this);
        tv_shareLogin_commit = (TextView) this.findViewById(R.id.tv_shareLogin_commit);
        tv_shareLogin_commit.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // The system back key takes the same path as the close icon.
        onBack();
    }

    /**
     *  点击返回按钮
     */
    private void onBack() {
        // With bindPhone 0, binding is skipped: Login_State is set to true and MainActivity is
        // opened before this screen closes. With any other value, the screen only closes and no
        // login state is written.
        if (bindPhone == 0) {
            // 未绑定手机号时跳过绑定，直接进入首页
            // 登录状态值。
            CacheUtils.putBoolean(getApplicationContext(), "Login_State", true);
            // 跳转到主页
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            finish();
        }else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_shareLogin_close:
                onBack();
                break;
            case R.id.tv_shareLogin_send:
                // 检查手机号输入是否合法
                if (CheckUtils.checkPhone(getApplicationContext(), et_shareLogin_phone)){
                    // Handler.post queues the request on this thread's looper so that it runs
                    // after the click handler returns. The send button is passed to getCode along
                    // with the trimmed phone number.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            // 请求验证码
                            NetUtils.getCode(getApplicationContext(), et_shareLogin_phone.getText().toString().trim(),tv_shareLogin_send);
                        }
                    });
                }
                break;
            case R.id.tv_shareLogin_commit:
                // The checks short-circuit left to right: phone, then verification code, then
                // password. Once one fails, the later checks are skipped.
                if(CheckUtils.checkPhone(getApplicationContext(),et_shareLogin_phone)&&CheckUtils.checkNull(getApplicationContext(),et_shareLogin_code,"验证码")&&CheckUtils.checkNull(getApplicationContext(),et_shareLogin_pwd,"密码")){
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            resetAccount();
                        }
                    });

                }
                break;
        }
    }

    /**
     * 提交绑定并登录
     */
    private void resetAccount() {
        // The button is disabled and relabelled before the request, so further taps cannot start a
        // second submit. Each of the three callbacks below re-enables it.
        tv_shareLogin_commit.setEnabled(false);
        tv_shareLogin_commit.setText("提交中");
        // Starts from the common parameter map returned by NetUtils and adds the bind fields.
        // userid and openId are copied from the intent extras as they arrived.
        Map<String,String> params = NetUtils.getCommonParamsMap();
        // 用户名
        params.put("userName", et_shareLogin_phone.getText().toString().trim());
        // User_Id
        params.put("userid", getIntent().getStringExtra("userid"));
        // Share openId
        params.put("openId", getIntent().getStringExtra("openId"));
        // 密码
        params.put("password",et_shareLogin_pwd.getText().toString().trim());
        // 验证码
        params.put("verifyCode", et_shareLogin_code.getText().toString().trim());
        // MAIN_THREAD delivery lets the callbacks touch views directly, and DATA_FROM_NET asks for
        // the response from the network. The body is parsed into User.
        HttpHelper.newTaskBuilder(getApplicationContext())
                .url("https://i2.courseapp.example/api/user/bind_phone")
                .clazz(User.class)
                .params(params)
                .method(HttpMethod.POST)
                .threadType(ThreadType.MAIN_THREAD)
                .dataMode(DataMode.DATA_FROM_NET)
                .callback(new RequestCallBack<User>() {
                    @Override
                    public void onSuccess(User user) {
                        // The button is restored first, because finish() below closes the screen
                        // anyway, while the fail paths need it usable again.
                        tv_shareLogin_commit.setText("提交，开始上岸之路");
                        tv_shareLogin_commit.setEnabled(true);
                        // 登录状态值。
                        CacheUtils.putBoolean(getApplicationContext(), "Login_State", true);
                        // 用户名
                        CacheUtils.putString(getApplicationContext(), "User_Name", user.result.userInfo.userName);
                        // 用户ID
                        CacheUtils.putString(getApplicationContext(), "User_Id",user.result.userInfo.userId);
                        // 学龄
                        CacheUtils.putString(getApplicationContext(), "C",String.valueOf(user.result.userInfo.classId));
                        // 身份标识
                        CacheUtils.putString(getApplicationContext(), "Token",user.result.userInfo.token);
                        CacheUtils.putString(getApplicationContext(), "Key_Token", user.result.userInfo.token);
                        // 昵称
                        CacheUtils.putString(getApplicationContext(), "Nick_Name",user.result.userInfo.nickName);
                        // 头像
                        CacheUtils.putString(getApplicationContext(), "Head_Img", user.result.userInfo.imageUrl);
                        // 是否教师  1 是  其他 否  根据type字段判断是否老师
                        if (user.result.userInfo.type == 1) {
                            CacheUtils.putBoolean(getApplicationContext(), "Teacher_State", true);
                        }else {
                            CacheUtils.putBoolean(getApplicationContext(), "Teacher_State", false);
                        }
                        // 跳转到主页
                        startActivity(new Intent(getApplicationContext(), MainActivity.class));
                        // Finishing removes the bind screen, so going back from the main page does
                        // not return here.
                        finish();
                    }

                    @Override
                    public void onFail(int errorCode, String msg) {
                        tv_shareLogin_commit.setText("提交，开始上岸之路");
                        tv_shareLogin_commit.setEnabled(true);
                        // Shows the message that came with the failure code.
                        CustomToast.showToast(getApplicationContext(), msg);
                    }

                    @Override
                    public void onNetError() {
                        // A network error has no server message, so a fixed text is shown instead.
                        CustomToast.showToast(getApplicationContext(), "提交失败，请检查网络状态！");
                        tv_shareLogin_commit.setText("提交，开始上岸之路");
                        tv_shareLogin_commit.setEnabled(true);
                    }

                }).build().execute();
    }
}
