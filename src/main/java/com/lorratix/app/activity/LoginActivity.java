/*
 * Login screen with phone-and-password login, third-party login through the Umeng SDK (Weibo,
 * WeChat, QQ), and dialogs for registering and resetting a password. onClick dispatches by view
 * id. Password login checks the input and then posts to the login endpoint. Third-party login asks
 * the SDK for platform info, and umAuthListener passes the uid, name and icon to shareLogin, which
 * posts them to the third-party endpoint. Both success paths write the returned user fields into
 * CacheUtils under the same keys. While a request is running the login button is disabled and
 * relabelled, and it is restored on failure.
 */
package com.lorratix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.lorratix.app.R;
import com.lorratix.app.bean.User;
import com.lorratix.app.dialog.RegistDialog;
import com.lorratix.app.dialog.ResetDialog;
import com.lorratix.app.utils.CacheUtils;
import com.lorratix.app.utils.CheckUtils;
import com.lorratix.app.utils.NetUtils;
import com.lorratix.app.views.CustomToast;
import com.lorratix.baselib.http.HttpHelper;
import com.lorratix.baselib.protocal.DataMode;
import com.lorratix.baselib.protocal.HttpMethod;
import com.lorratix.baselib.protocal.RequestCallBack;
import com.lorratix.baselib.protocal.ThreadType;

import java.util.Map;

/**
 * 登录页面
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tv_login_regist; //注册
    private EditText et_login_phone; //手机号输入框
    private EditText et_login_pwd; //密码输入框
    private TextView tv_login_foundPWD; //找回密码
    private TextView tv_login_login; //登录
    private ImageView iv_login_weibo; //微博快捷
    private ImageView iv_login_wechat; //微信快捷
    private ImageView iv_login_qq; //qq快捷

    /**
     * Taken from the application context; onActivityResult instead forwards through
     * UMShareAPI.get(this).
     */
    private UMShareAPI umShareAPI; //友盟第三方登录

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Obtained before initView wires the quick-login icons, because clicks on them use this
        // instance.
        umShareAPI = UMShareAPI.get(getApplicationContext());
        initView();
    }

    private void initView() {
        tv_login_regist = (TextView) findViewById(R.id.tv_login_regist);
        tv_login_regist.setOnClickListener(this);
        et_login_phone = (EditText) findViewById(R.id.et_login_phone);
        et_login_pwd = (EditText) findViewById(R.id.et_login_pwd);
        tv_login_foundPWD = (TextView) findViewById(R.id.tv_login_foundPWD);
        tv_login_foundPWD.setOnClickListener(this);
        tv_login_login = (TextView) findViewById(R.id.tv_login_login);
        tv_login_login.setOnClickListener(this);
        iv_login_weibo = (ImageView) findViewById(R.id.iv_login_weibo);
        iv_login_weibo.setOnClickListener(this);
        iv_login_wechat = (ImageView) findViewById(R.id.iv_login_wechat);
        iv_login_wechat.setOnClickListener(this);
        iv_login_qq = (ImageView) findViewById(R.id.iv_login_qq);
        iv_login_qq.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each id here was given this activity as its click listener in initView; any other id
        // falls through to default and does nothing.
        switch (v.getId()) {
            case R.id.tv_login_regist: {
                RegistDialog registDialog = new RegistDialog();
                registDialog.show(getSupportFragmentManager(), null);
                break;
            }
            case R.id.tv_login_foundPWD: {
                ResetDialog cacheDialogFragment = new ResetDialog(0);
                cacheDialogFragment.show(getSupportFragmentManager(), null);
                break;
            }
            //微博快捷登录
            case R.id.iv_login_weibo:
                // Starts authorization with the platform. The result arrives later in
                // umAuthListener, not here.
                umShareAPI.getPlatformInfo(this, SHARE_MEDIA.SINA, umAuthListener);
                break;
            //微信快捷登录
            case R.id.iv_login_wechat:
                umShareAPI.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, umAuthListener);
                break;
            //QQ快捷登录
            case R.id.iv_login_qq:
                umShareAPI.getPlatformInfo(this, SHARE_MEDIA.QQ, umAuthListener);
                break;


            //登录
            case R.id.tv_login_login:
                // The && short-circuits, so the password is checked only after the phone number
                // passes, and login runs only when both checks pass.
                if (CheckUtils.checkPhone(getApplicationContext(), et_login_phone) &&
                        CheckUtils.checkNull(getApplicationContext(), et_login_pwd, "密码")) {
                    //发送登录的http请求
                    login();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 发送登录的http请求
     */
    private void login() {
        // Disabling the button blocks repeat taps from sending duplicate requests. onFail and
        // onNetError re-enable it, while success finishes the activity.
        tv_login_login.setEnabled(false);
        tv_login_login.setText("登录中");
        //登录
        Map<String, String> commonMap = NetUtils.getCommonParamsMap();
        // Trimming means "  138... " is sent without the surrounding spaces. The password is
        // trimmed too, so a password with leading or trailing spaces is sent shortened.
        commonMap.put("username", et_login_phone.getText().toString().trim());
        commonMap.put("password", et_login_pwd.getText().toString().trim());
        // The response is parsed into User, and the main thread type is set for the callbacks,
        // which update views directly.
        HttpHelper.newTaskBuilder(this.getApplicationContext())
                .url("https://api.example/api/user/login")
                .params(commonMap)
                .clazz(User.class)
                .method(HttpMethod.POST)
                .threadType(ThreadType.MAIN_THREAD)
                .dataMode(DataMode.DATA_FROM_NET)
                .callback(new RequestCallBack<User>() {
                    //请求成功
                    @Override
                    public void onSuccess(User user) {
                        // Login_State is set only on this path and on the 11-character branch of
                        // shareLogin.
                        CacheUtils.putBoolean(getApplicationContext(), "Login_State", true);//保存用户的登录状态
                        CacheUtils.putString(getApplicationContext(), "User_Name", user.result.userInfo.userName);// 登录名
                        CacheUtils.putString(getApplicationContext(), "User_Id", user.result.userInfo.userId);// 用户ID
                        CacheUtils.putString(getApplicationContext(), "C", String.valueOf(user.result.userInfo.classId));// 班级号
                        CacheUtils.putString(getApplicationContext(), "Token", user.result.userInfo.token);// 令牌
                        // The same token value is stored under both Token and Key_Token.
                        CacheUtils.putString(getApplicationContext(), "Key_Token", user.result.userInfo.token);// the key the V2 calls send
                        CacheUtils.putString(getApplicationContext(), "Nick_Name", user.result.userInfo.nickName);// 用户昵称
                        CacheUtils.putString(getApplicationContext(), "Head_Img", user.result.userInfo.imageUrl);// 用户头像
                        if (user.result.userInfo.type == 1) {// 1：老师
                            CacheUtils.putBoolean(getApplicationContext(), "Teacher_State", true);// 更新教师的登录状态
                        } else {
                            // Teacher_State is written on both branches, so a value left by an
                            // earlier account is overwritten.
                            CacheUtils.putBoolean(getApplicationContext(), "Teacher_State", false);// 更新教师的登录状态
                        }

                        // Finishing after starting MainActivity removes the login screen, so Back
                        // does not return to it.
                        startActivity(new Intent(getApplicationContext(), MainActivity.class));
                        finish();

                    }

                    //请求失败
                    @Override
                    public void onFail(int errorCode, String msg) {
                        // Shows the server's message and leaves the typed phone and password in
                        // place for a retry.
                        CustomToast.showToast(getApplicationContext(), msg);
                        tv_login_login.setText("登录");
                        tv_login_login.setEnabled(true);
                    }

                    //网络错误
                    @Override
                    public void onNetError() {
                        // A network error while still connected is reported as wrong credentials.
                        // Only a missing connection gets the network-failure toast.
                        if (NetUtils.checkConnected(getApplicationContext())){
                            CustomToast.showToast(getApplicationContext(),"用户名或者密码错误");
                        }
                        else {
                            CustomToast.showToast(getApplicationContext(),"网络连接失败");
                        }
                        tv_login_login.setText("登录");
                        tv_login_login.setEnabled(true);
                    }
                }).build().execute();
    }


    /**
     * One listener serves all three platforms. Only onComplete acts; errors and cancels do
     * nothing, and the button is never disabled on those paths, so there is nothing to restore.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            //授权完成的回调
            String uid = data.get("uid");
            // Keys absent from the SDK's map give null, which is put into the request parameters
            // as is.
            String name = data.get("name");
            String iconurl = data.get("iconurl");

            // The platform uid is captured by shareLogin's callback and passed on as openId.
            shareLogin(uid, name, iconurl);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            //授权失败的回调
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            //授权取消的回调
        }
    };

    /**
     * 第三方登录
     */
    private void shareLogin(final String uid, final String name, final String iconurl) {
        // Same pattern as login: the button is disabled until a callback restores it or the
        // activity finishes.
        tv_login_login.setEnabled(false);
        tv_login_login.setText("登录中");
        Map<String, String> commonMap = NetUtils.getCommonParamsMap();
        commonMap.put("uid", uid);
        commonMap.put("name", name);
        commonMap.put("iconurl", iconurl);
        HttpHelper.newTaskBuilder(this.getApplicationContext()).url("https://api.example/api/user/tLogin").params(commonMap)
                .clazz(User.class)
                .method(HttpMethod.POST)
                .threadType(ThreadType.MAIN_THREAD)
                .dataMode(DataMode.DATA_FROM_NET)
                .callback(new RequestCallBack<User>() {
                    @Override
                    public void onSuccess(User user) {
                        // 保存登录的用户信息
                        CacheUtils.putString(getApplicationContext(), "User_Id", user.result.userInfo.userId);// 用户ID
                        // Writes the same keys as password login except Login_State, which is held
                        // back until the account proves to be bound.
                        CacheUtils.putString(getApplicationContext(), "C", String.valueOf(user.result.userInfo.classId));// 班级号
                        CacheUtils.putString(getApplicationContext(), "Token", user.result.userInfo.token);// 令牌
                        CacheUtils.putString(getApplicationContext(), "Key_Token", user.result.userInfo.token);// the key the V2 calls send
                        CacheUtils.putString(getApplicationContext(), "Nick_Name", user.result.userInfo.nickName);// 用户昵称
                        CacheUtils.putString(getApplicationContext(), "Head_Img", user.result.userInfo.imageUrl);// 用户头像
                        CacheUtils.putString(getApplicationContext(), "User_Name", user.result.userInfo.userName);//手机号
                        if (user.result.userInfo.type == 1) {// 1：老师
                            CacheUtils.putBoolean(getApplicationContext(), "Teacher_State", true);// 更新教师的登录状态
                        } else {
                            CacheUtils.putBoolean(getApplicationContext(), "Teacher_State", false);// 更新教师的登录状态
                        }

                        // With no user name the fields stay cached but Login_State is not set. The
                        // button is restored and the screen stays on login.
                        if (user.result.userInfo.userName == null) {
                            tv_login_login.setText("登录");
                            tv_login_login.setEnabled(true);
                            return;
                        }

                        // 如果是11位手机号说明已经绑定了，否则进绑定页面
                        if (user.result.userInfo.userName.length() != 11) {
                            // 跳转到绑定的页面
                            Intent intent = new Intent(getApplicationContext(), ShareLoginActivity.class);
                            // 是否绑定手机号码
                            intent.putExtra("bindPhone", String.valueOf(user.result.bindPhone));
                            // The extras carry bindPhone as a string, the user id, the platform
                            // uid as openId, and the full userInfo as a Serializable. For example,
                            // a userName of "wx_abc" (6 characters) leads here, while an
                            // 11-character name goes to MainActivity.
                            intent.putExtra("userid", user.result.userInfo.userId);
                            intent.putExtra("openId", uid);
                            // 通过Serializable传递用户信息
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("userInfo", user.result.userInfo);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            tv_login_login.setText("登录");
                            tv_login_login.setEnabled(true);
                            // The login screen closes only when bindPhone is 0. For other values
                            // it stays beneath ShareLoginActivity, so Back returns here.
                            if (user.result.bindPhone == 0) {
                                finish();
                            }
                        } else {
                            // Only an 11-character userName counts as a bound account and marks
                            // the user logged in.
                            CacheUtils.putBoolean(getApplicationContext(), "Login_State", true);//保存用户的登录状态
                            startActivity(new Intent(getApplicationContext(), MainActivity.class));
                            finish();
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String msg) {
                        tv_login_login.setText("登录");
                        tv_login_login.setEnabled(true);
                        CustomToast.showToast(getApplicationContext(), msg);
                    }

                    @Override
                    public void onNetError() {
                        // Unlike password login, a network error here restores the button without
                        // showing any message.
                        tv_login_login.setText("登录");
                        tv_login_login.setEnabled(true);
                    }
                })
                .build()
                .execute();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the SDK, which needs it to finish third-party authorization
        // before umAuthListener is called.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
