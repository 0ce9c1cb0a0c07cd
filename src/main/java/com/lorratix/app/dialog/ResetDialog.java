/*
 * Drives a dialog that sends a verification code and then either resets a password or changes the
 * account name, depending on the type given at construction. onCreateView sets up the fields for
 * the mode. onClick validates the fields that mode needs and posts resetAccount, which POSTs to
 * one of two endpoints. After a reset in type 0, login signs in with the same account and
 * password, caches the user data, starts MainActivity and finishes the host activity. The other
 * modes cache the name where needed, toast the server message and dismiss. cpb_reset is disabled
 * while a request is in flight and re-enabled in the callbacks that leave the screen in place.
 */
package com.lorratix.app.dialog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorratix.app.R;
import com.lorratix.app.activity.MainActivity;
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

/**
 * 重置
 */

@SuppressLint("ValidFragment")
@SuppressWarnings("FieldCanBeLocal")
public class ResetDialog extends DialogFragment implements View.OnClickListener {

    private TextInputLayout til_reset_account;
    private TextInputLayout til_reset_code;
    private TextInputLayout til_reset_password;
    private TextView tv_reset_sendCode;
    /**
     * Submit button; its enabled state is the only guard against a second request while one is
     * running.
     */
    private TextView cpb_reset;
    private RelativeLayout iv_reset_close;

    /**
     * 0 重置密码（成功后自动登录）
     * 2 已登录用户重置密码（账号取自缓存）
     * 其他 修改账号
     */
    private int type;

    /**
     * type is not saved, so a fragment the framework recreates through the no-argument constructor
     * has type 0, which is reset-with-login mode.
     */
    public ResetDialog(int type) {
        this.type = type;
    }

    public ResetDialog() {
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_reset, null);
        til_reset_account = (TextInputLayout) view.findViewById(R.id.til_reset_account);
        til_reset_password = (TextInputLayout) view.findViewById(R.id.til_reset_password);
        til_reset_code = (TextInputLayout) view.findViewById(R.id.til_reset_code);
        tv_reset_sendCode = (TextView) view.findViewById(R.id.tv_reset_sendCode);
        cpb_reset = (TextView) view.findViewById(R.id.cpb_reset);
        iv_reset_close = (RelativeLayout) view.findViewById(R.id.iv_reset_close);
        tv_reset_sendCode.setOnClickListener(this);
        cpb_reset.setOnClickListener(this);
        iv_reset_close.setOnClickListener(this);

        // Type 0 shows the password field. Other types apart from 2 hide it, since changing the
        // account sends no password.
        if (type == 0) {
            til_reset_password.setVisibility(View.VISIBLE);
            cpb_reset.setText("立即重置");
        } else if (type == 2) {
            // The account comes from cached User_Name and the field is locked, so the request
            // always uses the cached account.
            til_reset_account.getEditText().setText(CacheUtils.getString(getContext(), "User_Name", null));
            til_reset_account.getEditText().setEnabled(false);
        } else {
            til_reset_password.setVisibility(View.GONE);
            cpb_reset.setText("修改");
        }
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().requestFeature(DialogFragment.STYLE_NO_TITLE);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_reset_sendCode:
                // The phone check must pass before a code is requested; the trimmed account and
                // the send view are handed to NetUtils.getCode.
                if (CheckUtils.checkPhone(til_reset_account))
                    NetUtils.getCode(getContext(), til_reset_account.getEditText().getText().toString().trim(), tv_reset_sendCode);
                break;
            case R.id.cpb_reset:
                // Each check chain uses &&, so the first failing check stops the rest and only
                // that field's error shows.
                if (type == 0) {
                    if (CheckUtils.checkPhone(til_reset_account)
                            && CheckUtils.checkNull(til_reset_code, "验证码")
                            && CheckUtils.checkNull(til_reset_password, "密码")) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                resetAccount();
                            }
                        });
                    }
                } else if (type == 2) {
                    // No phone check here, because in type 2 the account field is filled from
                    // cache and locked.
                    if (CheckUtils.checkNull(til_reset_code, "验证码")
                            && CheckUtils.checkNull(til_reset_password, "密码")) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                resetAccount();
                            }
                        });
                    }
                } else {
                    // The password is not checked in this mode, because its field is hidden and
                    // resetAccount does not send it.
                    if (CheckUtils.checkPhone(til_reset_account)
                            && CheckUtils.checkNull(til_reset_code, "验证码")) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                resetAccount();
                            }
                        });
                    }
                }
                break;
            case R.id.iv_reset_close:
                dismiss();
                break;
        }
    }

    /**
     * 重置密码或修改账号
     */
    private void resetAccount() {
        // Disabled before building the request, and every resetAccount callback enables it again.
        cpb_reset.setEnabled(false);
        String url;
        Map<String, String> params = NetUtils.getCommonParamsMap();
        // Types 0 and 2 both use the reset endpoint with key "username". The account-change
        // endpoint uses "userName"; each key goes with its own endpoint.
        if (type == 0 || type == 2) {
            url = "https://api.example/api/user/reset_password";
            params.put("password", til_reset_password.getEditText().getText().toString().trim());
            params.put("username", til_reset_account.getEditText().getText().toString().trim());
        } else {
            url = "https://api.example/api/user/info/set";
            params.put("userName", til_reset_account.getEditText().getText().toString().trim());
        }
        // The verification code is sent in every mode.
        params.put("verifyCode", til_reset_code.getEditText().getText().toString().trim());
        HttpHelper.newTaskBuilder(getContext())
                .url(url)
                .params(params)
                .clazz(BaseResponseData.class)
                .method(HttpMethod.POST)
                .threadType(ThreadType.MAIN_THREAD)
                .dataMode(DataMode.DATA_FROM_NET)
                .callback(new RequestCallBack<BaseResponseData>() {
                    @Override
                    public void onSuccess(BaseResponseData data) {
                        // Type 0 does not dismiss here, because login either leaves for
                        // MainActivity or shows its own error on this dialog.
                        if (type == 0) {
                            login();
                        } else {
                            // Type 2 already took its account from cache, so only a changed
                            // account is written back to User_Name.
                            if (type != 2) {
                                CacheUtils.putString(getContext(), "User_Name", til_reset_account.getEditText().getText().toString().trim());
                            }
                            CustomToast.showToast(getContext(), data.getMsg());
                            dismiss();
                        }
                        cpb_reset.setEnabled(true);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        cpb_reset.setEnabled(true);
                        // Code 100 is also passed to NetUtils.loginError with the activity; the
                        // server message is shown in every case.
                        if (code == 100) {
                            NetUtils.loginError(getActivity());
                        }
                        CustomToast.showToast(getContext(), msg);
                    }

                    @Override
                    public void onNetError() {
                        cpb_reset.setEnabled(true);
                        CustomToast.showToast(getContext(), "网络连接失败");
                    }
                })
                .build().execute();
    }

    /**
     * 无缝对接登录
     */
    private void login() {
        // Disabled again because this request starts straight from the reset success callback.
        cpb_reset.setEnabled(false);
        Map<String, String> params = NetUtils.getCommonParamsMap();
        params.put("username", til_reset_account.getEditText().getText().toString().trim());
        params.put("password", til_reset_password.getEditText().getText().toString().trim());
        HttpHelper.newTaskBuilder(getContext())
                .url("https://api.example/api/user/login")
                .params(params)
                .clazz(User.class)
                .method(HttpMethod.POST)
                .threadType(ThreadType.MAIN_THREAD)
                .dataMode(DataMode.DATA_FROM_NET)
                .callback(new RequestCallBack<User>() {
                    @Override
                    public void onSuccess(User user) {
                        CacheUtils.putBoolean(getContext(), "Login_State", true);
                        // Fills the session from the login response; the same token is stored
                        // under both Token and Key_Token.
                        CacheUtils.putString(getContext(), "User_Name", user.result.userInfo.userName);
                        CacheUtils.putString(getContext(), "User_Id", user.result.userInfo.userId);
                        CacheUtils.putString(getContext(), "C", String.valueOf(user.result.userInfo.classId));
                        CacheUtils.putString(getContext(), "Token", user.result.userInfo.token);
                        CacheUtils.putString(getContext(), "Key_Token", user.result.userInfo.token);
                        CacheUtils.putString(getContext(), "Nick_Name", user.result.userInfo.nickName);
                        CacheUtils.putString(getContext(), "Head_Img", user.result.userInfo.imageUrl);
                        // Only type 0 counts as not a teacher; any other value sets Teacher_State
                        // to true.
                        if (user.result.userInfo.type == 0) {
                            CacheUtils.putBoolean(getContext(), "Teacher_State", false);
                        } else {
                            CacheUtils.putBoolean(getContext(), "Teacher_State", true);
                        }
                        startActivity(new Intent(getContext(), MainActivity.class));
                        // The host activity is finished after MainActivity starts, so going back
                        // does not return to this screen.
                        getActivity().finish();
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        if (code == 100) {
                            NetUtils.loginError(getActivity());
                        }
                        CustomToast.showToast(getContext(), msg);
                        cpb_reset.setEnabled(true);
                    }

                    @Override
                    public void onNetError() {
                        // When the device is still connected, a network error is reported as a
                        // wrong username or password; only a lost connection gets the
                        // network-failure message.
                        if (NetUtils.checkConnected(getContext())) {
                            CustomToast.showToast(getContext(), "用户名或者密码错误");
                        } else {
                            CustomToast.showToast(getContext(), "网络连接失败");
                        }
                        cpb_reset.setEnabled(true);
                    }
                })
                .build().execute();
    }
}
