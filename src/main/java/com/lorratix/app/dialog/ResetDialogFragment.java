/*
 * Shows a dialog where the user enters a phone number, a verification code and a new password,
 * asks for a code, and submits a password reset. onCreateView binds the three input layouts and
 * three clickable views with this fragment as their listener. onClick validates input through
 * CheckUtils and then posts the network work to a Handler, so it runs on a later turn of the main
 * thread's message loop. reset() sends a POST with the hashed password and the cached device id,
 * toasts the server's message, and closes the dialog only on code 1000.
 */
package com.lorratix.app.dialog;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorratix.app.R;
import com.lorratix.app.activity.MyApplication;
import com.lorratix.app.bean.Common;
import com.lorratix.app.utils.CacheUtils;
import com.lorratix.app.utils.CheckUtils;
import com.lorratix.app.utils.NetUtils;
import com.lorratix.app.utils.Utils;
import com.lorratix.baselib.http.ApiBase;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 
* @ClassName: ResetDialogFragment 
* @Description: 重置密码页面
*
 */
public class ResetDialogFragment extends DialogFragment implements View.OnClickListener {

	private TextInputLayout til_reset_account,til_reset_password,til_reset_code;
	private TextView tv_reset_sendCode;
	private TextView cpb_reset;
	private RelativeLayout iv_reset_close;
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.dialog_reset, null);
		
		til_reset_account = (TextInputLayout) rootView.findViewById(R.id.til_reset_account);
		til_reset_password = (TextInputLayout) rootView.findViewById(R.id.til_reset_password);
		til_reset_code = (TextInputLayout) rootView.findViewById(R.id.til_reset_code);
		tv_reset_sendCode = (TextView) rootView.findViewById(R.id.tv_reset_sendCode);
		cpb_reset = (TextView) rootView.findViewById(R.id.cpb_reset);
		iv_reset_close = (RelativeLayout) rootView.findViewById(R.id.iv_reset_close);

		tv_reset_sendCode.setOnClickListener(this);
		cpb_reset.setOnClickListener(this);
		iv_reset_close.setOnClickListener(this);
		// A transparent window background lets only the inflated layout's own shape show.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cpb_reset:
			// All three fields must pass checkNull; && short-circuits, so checking stops at the
			// first field that fails and later fields are not checked.
			if(CheckUtils.checkNull(til_reset_account, "手机号码") &&
					CheckUtils.checkNull(til_reset_code, "验证码") &&
					CheckUtils.checkNull(til_reset_password, "密码")){
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						reset();
					}
				});
			}
			break;
		case R.id.tv_reset_sendCode:
			// A code is requested only for a number that passes checkPhone; NetUtils.getCode also
			// receives the send-code view.
			if(CheckUtils.checkPhone(til_reset_account)){
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						NetUtils.getCode(getContext(), til_reset_account.getEditText().getText().toString().trim(), tv_reset_sendCode);
					}
				});
			}
			break;
		case R.id.iv_reset_close:
			this.dismiss();
			break;
		default:
			break;
		}
		
	}
	
	private void reset() {
		String url = "https://203.0.113.10:8443/api/bskuser/ResetPassword";
		RequestParams params = new RequestParams(ApiBase.rewrite(url));
		params.addQueryStringParameter("Uid", til_reset_account.getEditText().getText().toString().trim());
		// The password goes out as Utils.getMD5_2 of the trimmed input, not as typed.
		params.addQueryStringParameter("Pwd", Utils.getMD5_2(til_reset_password.getEditText().getText().toString().trim()));
		params.addQueryStringParameter("verifycode", til_reset_code.getEditText().getText().toString().trim());
		params.addQueryStringParameter("version", "202");
		// mac comes from the cached "IMEI" entry; with no such entry the null default is passed
		// on.
		params.addQueryStringParameter("mac", CacheUtils.getString(getContext(), "IMEI",null));
		params.addQueryStringParameter("flag", "1");
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Common mCommon = MyApplication.gson.fromJson(result, Common.class);
				// getContext() is null once the fragment is detached, for instance if the dialog
				// closed before the reply came back; the toast is skipped then.
				if (getContext() != null) {
					Toast.makeText(getContext(), mCommon.msg, Toast.LENGTH_SHORT).show();
				}
				// Only code 1000 closes the dialog; any other code shows the server's message and
				// leaves the fields filled for another try.
				if(1000 == mCommon.code){
					ResetDialogFragment.this.dismiss();
				}
			}

			// Errors show a message; cancellation and completion are not handled.
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Same detached-fragment check as in onSuccess.
				if (getContext() != null) {
					Toast.makeText(getContext(), "重置失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
	
	}

}
