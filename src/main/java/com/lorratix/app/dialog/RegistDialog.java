/*
 * A full-screen registration sheet: the user enters a phone number, a password and a verification
 * code, can request the code, read the service agreement in a WebActivity, and register.
 * Registering posts a register request. On success the same phone and password go to the login
 * endpoint, and the returned user fields are written through CacheUtils before MainActivity starts
 * and the host activity finishes. The register button stays disabled while either request runs and
 * is enabled again only on a failure or network error. CheckUtils validates the input before any
 * request is sent.
 */
package com.lorratix.app.dialog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorratix.app.R;
import com.lorratix.app.activity.MainActivity;
import com.lorratix.app.activity.WebActivity;
import com.lorratix.app.bean.User;
import com.lorratix.app.utils.CacheUtils;
import com.lorratix.app.utils.CheckUtils;
import com.lorratix.app.utils.NetUtils;
import com.lorratix.app.views.CustomToast;
import com.lorratix.baselib.domain.BaseResponseData;
import com.lorratix.baselib.http.HttpHelper;
import com.lorratix.baselib.protocal.DataMode;
import com.lorratix.baselib.protocal.HttpMethod;
import com.lorratix.baselib.protocal.RequestCallBack;
import com.lorratix.baselib.protocal.ThreadType;

import java.util.Map;

@SuppressLint("ValidFragment")
public class RegistDialog extends DialogFragment
        implements View.OnClickListener{

    private View view;
    private RelativeLayout rl_regist_close;
    private TextView tv_regist_send, tv_regist_regist;
    private TextView tv_regist_service;

    private EditText et_regist_phone,et_resit_pwd,et_regist_code;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_regist, null);
        initView();
        // Transparent, so only the layout's own background shows.
        getDialog().getWindow()
                .setBackgroundDrawable(new ColorDrawable(0));
        getDialog().getWindow().requestFeature(
                Window.FEATURE_NO_TITLE);
        return view;
    }

    private void initView() {

        rl_regist_close = (RelativeLayout) view
                .findViewById(R.id.rl_regist_close);
        rl_regist_close.setOnClickListener(this);

        et_regist_phone = (EditText) view
                .findViewById(R.id.et_regist_phone);
        et_resit_pwd = (EditText) view
                .findViewById(R.id.et_resit_pwd);
        et_regist_code = (EditText) view
                .findViewById(R.id.et_regist_code);

        tv_regist_send = (TextView) view
                .findViewById(R.id.tv_regist_send);
        tv_regist_send.setOnClickListener(this);

        tv_regist_regist = (TextView) view
                .findViewById(R.id.tv_regist_regist);
        tv_regist_regist.setOnClickListener(this);

        tv_regist_service = (TextView) view
                .findViewById(R.id.tv_regist_service);
        tv_regist_service.setOnClickListener(this);

        // OR-ing keeps the paint's existing flags and adds the underline that marks the agreement
        // text as a link.
        tv_regist_service.getPaint().setFlags(tv_regist_service.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);	//下划线

    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        // Anchored at the bottom and sized to the whole display, so the sheet covers the screen;
        // the window exists here because super.onStart has shown the dialog.
        WindowManager.LayoutParams wlp = getDialog()
                .getWindow().getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        getDialog().getWindow().setLayout(dm.widthPixels,
                dm.heightPixels);
        getDialog().getWindow().setAttributes(wlp);
        getDialog().setCanceledOnTouchOutside(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate, before the dialog exists, so that it takes effect.
        setStyle(DialogFragment.STYLE_NO_TITLE,
                R.style.BottomDialog);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_regist_close:
                dismiss();
                break;
            case R.id.tv_regist_send:
                // Only a phone number that passes the check is sent; NetUtils.getCode is also
                // handed the send button view.
                if ( CheckUtils.checkPhone(getContext(),et_regist_phone)){
                    // new Handler() binds to the looper of the click thread, so the request starts
                    // after this click callback returns.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            NetUtils.getCode(getContext(),et_regist_phone.getText().toString().trim(),tv_regist_send);
                        }
                    });
                }

                break;
            case R.id.tv_regist_regist:
                // The checks stop at the first failure, in the order phone, code, password.
                if (CheckUtils.checkPhone(getContext(),et_regist_phone)
                        && CheckUtils.checkNull(getContext(), et_regist_code, "验证码")
                        && CheckUtils.checkNull(getContext(), et_resit_pwd, "密码")){

                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            regist();
                        }
                    });
                }
                break;
            case R.id.tv_regist_service:
                // Opens the agreement in WebActivity, passing its title and address as the title
                // and url extras.
                Intent intent = new Intent(getContext(), WebActivity.class);
                intent.putExtra("title", "用户服务协议");
                intent.putExtra("url", "http://203.0.113.10:8080/api/static/upload/agreement.htm");
                startActivity(intent);
                break;
        }
    }

    private void regist() {
        // Disabled first so repeated taps cannot send a second registration while this one runs.
        tv_regist_regist.setEnabled(false);
        // NetUtils' common parameters, plus the trimmed phone as username, the password and the
        // code.
        Map<String, String> commonParamsMap = NetUtils.getCommonParamsMap();
        commonParamsMap.put("username",et_regist_phone.getText().toString().trim());
        commonParamsMap.put("password",et_resit_pwd.getText().toString().trim());
        commonParamsMap.put("verifyCode",et_regist_code.getText().toString().trim());

        // The register response is used only for success or failure; callbacks are requested on
        // the main thread, where they touch views.
        HttpHelper.newTaskBuilder(getContext())
                .url("https://api.service.example/api/user/register")
                .params(commonParamsMap)
                .clazz(BaseResponseData.class)
                .method(HttpMethod.POST)
                .threadType(ThreadType.MAIN_THREAD)
                .dataMode(DataMode.DATA_FROM_NET)
                .callback(new RequestCallBack<BaseResponseData>() {
                    @Override
                    public void onSuccess(BaseResponseData baseResponseData) {
                        // Success goes straight to login with the same fields and leaves the
                        // button disabled.
                        login();
                    }
                    @Override
                    public void onFail(int errorCode, String msg) {
                        // A failure shows the server's message and re-enables the button; a
                        // network error only re-enables it.
                        CustomToast.showToast(getContext(),msg);
                        tv_regist_regist.setEnabled(true);
                    }
                    @Override
                    public void onNetError() {
                        tv_regist_regist.setEnabled(true);
                    }
                }).build().execute();
    }

    private void login() {
        // Already disabled when called from regist; setting it again keeps the button off while
        // the login request runs.
        tv_regist_regist.setEnabled(false);
        Map<String, String> commonParamsMap = NetUtils.getCommonParamsMap();
        commonParamsMap.put("username",et_regist_phone.getText().toString().trim());
        commonParamsMap.put("password",et_resit_pwd.getText().toString().trim());

        // Parsed as User, whose result.userInfo supplies every cached field below.
        HttpHelper.newTaskBuilder(getContext())
                .url("https://api.service.example/api/user/login")
                .params(commonParamsMap)
                .clazz(User.class)
                .method(HttpMethod.POST)
                .threadType(ThreadType.MAIN_THREAD)
                .dataMode(DataMode.DATA_FROM_NET)
                .callback(new RequestCallBack<User>() {
                    @Override
                    public void onSuccess(User user) {
                        // The sheet was closed while the request ran: nobody is logged in.
                        if (getActivity() == null) {
                            return;
                        }
                        // Login state and profile fields are cached for the rest of the app; the
                        // token is stored under two keys, Token and Key_Token.
                        CacheUtils.putBoolean(getContext(), "Login_State", true);
                        CacheUtils.putString(getContext(), "User_Name",
                                user.result.userInfo.userName);
                        CacheUtils.putString(getContext(), "User_Id",
                                user.result.userInfo.userId);
                        CacheUtils.putString(getContext(), "C",
                                String.valueOf(user.result.userInfo.classId));
                        CacheUtils.putString(getContext(), "Token",
                                user.result.userInfo.token);
                        CacheUtils.putString(getContext(), "Key_Token", user.result.userInfo.token);
                        CacheUtils.putString(getContext(), "Nick_Name",
                                user.result.userInfo.nickName);
                        CacheUtils.putString(getContext(), "Head_Img",
                                user.result.userInfo.imageUrl);
                        // A type of 0 stores Teacher_State false; any other value stores true.
                        if (user.result.userInfo.type == 0) {
                            CacheUtils.putBoolean(getContext(), "Teacher_State",
                                    false);
                        } else {
                            CacheUtils.putBoolean(getContext(), "Teacher_State",
                                    true);
                        }
                        // Starts the main screen and finishes the host activity, so back does not
                        // return to registration.
                        startActivity(new Intent(getContext(), MainActivity.class));
                        getActivity().finish();
                    }
                    @Override
                    public void onFail(int errorCode, String msg) {
                        CustomToast.showToast(getContext(),msg);
                        tv_regist_regist.setEnabled(true);
                    }
                    @Override
                    public void onNetError() {
                        tv_regist_regist.setEnabled(true);
                    }
                }).build().execute();
    }
}
