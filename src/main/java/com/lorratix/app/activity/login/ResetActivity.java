/*
 * Password reset by verification code, ending in an automatic login. requestVerifyCode starts a
 * 60-second countdown and asks the server for a code, which onVerifyCodeResponse keeps in
 * verifyCode. submitReset compares the typed code with it locally before posting the new
 * password's MD5. A 1000 reset reply triggers autoLogin, and its reply goes through
 * onLoginResponse to handleLoginSuccess, mirroring LoginActivity's home-origin branch.
 * onFinishResponse closes both this screen and LoginActivity, and onDestroy cancels the countdown.
 */
package com.lorratix.app.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorratix.app.R;
import com.lorratix.app.activity.CourseListActivity;
import com.lorratix.app.base.BaseActivity;
import com.lorratix.app.db.LocalDbUtil;
import com.lorratix.app.net.ParamBuilder;
import com.lorratix.app.net.UrlBuilder;
import com.lorratix.app.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brisarex.android.util.AppUtil;
import org.brisarex.android.util.JSONUtil;
import org.brisarex.android.util.MD5Util;
import org.brisarex.android.util.ValidateUtil;

public class ResetActivity extends BaseActivity {

	private LinearLayout	backLayout;
	private EditText		phoneInput;
	private EditText		codeInput;
	private EditText		newPasswordInput;
	private Button			submitButton;
	TextView				getCodeView;
	ImageView				codeImage;
	/**
	 * Null until the first code request. Each request replaces it with a new timer, and onDestroy
	 * cancels the current one.
	 */
	private CodeCountDownTimer codeCountDown	= null;

	/**
	 * Read only by updateSubmitButton. Nothing in this class assigns them or calls
	 * updateSubmitButton.
	 */
	boolean					phoneValid			= false;
	boolean					codeValid			= false;
	boolean					passwordValid		= false;
	/**
	 * Holds the code from the last successful verify-code reply. A failed request leaves the
	 * previous value in place.
	 */
	private String			verifyCode			= "";

	/**
	 * Unlike in LoginActivity, this does not store the username or password, because autoLogin
	 * saved both before sending the login. Requires a "token" in the reply, and the key token is
	 * its MD5.
	 */
	private void handleLoginSuccess(Map<String, String> simpleMap) {
		session.setLoginStatus(true);
		session.setAutoLogin(true);
		session.setToken(simpleMap.get("token"));
		session.setKeyToken(MD5Util.md5(session.getToken()));
		session.setAuthorized(true);

		if (getIntent().getStringExtra("from") != null && "intent_from_home".equals(getIntent().getStringExtra("from"))) {
			Map<String, Object> values = new HashMap<String, Object>();
			// replace 0_userId with real keytoken
			values.put("keytoken", session.getKeyToken());
			// Must come before syncCourseChoices, which looks rows up by the new key token. This
			// carries guest rows stored under "0_" plus the user id over before the upload.
			LocalDbUtil.update(context, "tf_bskchoicelist", values, "keytoken=?", new String[] { "0_" + session.getUserId() });
			syncCourseChoices();

			requestShareContent();

		} else {
			// Without the home-origin extra, goes to the course list and closes this screen.
			startActivity(new Intent(context, CourseListActivity.class));
			confirmAndFinish();
			finish();
		}

	}

	/**
	 * Checks in order: both mobile checks on the phone, a trimmed new password of at least six
	 * characters, and a typed code equal to verifyCode. The first failure toasts and stops, and no
	 * dialog or button state is touched. For example, a valid phone with "secret1" and a code that
	 * differs from the stored one stops at the code check.
	 */
	private void submitReset() {
		String newPass = newPasswordInput.getText().toString().trim();

		if (!ValidateUtil.isMobileNumber(this.phoneInput) || !ValidateUtil.isMobileUnsigned(phoneInput)) {
			ToastUtil.showRes(context, R.string.str_code_invalid);
		} else if (newPass.length() < 6) {
			ToastUtil.showRes(context, R.string.str_pass_invalid);
		} else if (!verifyCode.equals(codeInput.getText().toString().trim())) {
			ToastUtil.showRes(context, R.string.str_code_wrong);
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("Uid", phoneInput.getText().toString().trim());
			newPass = MD5Util.md5(newPass);
			map.put("Pwd", newPass);
			// The typed code is sent alongside the hashed new password.
			map.put("verifycode", codeInput.getText().toString().trim());
			apiClient.load(context, null, null, "HTTPS-POST", "resetPwd", UrlBuilder.buildHttpsUrl(context, "api/bskuser/ResetPassword"), "",
					ParamBuilder.buildHttpsParams(context, map));
		}
	}

	/**
	 * Saves the phone and the MD5 of the new password to the session first, then reads them back
	 * as Uid and Pwd, so the session and the request carry the same hash. The endpoint and "isios"
	 * match LoginActivity.submitLogin.
	 */
	private void autoLogin() {
		session.setUsername(phoneInput.getText().toString().trim());
		session.setPassword(MD5Util.md5(newPasswordInput.getText().toString().trim()));
		Map<String, String> map = new HashMap<String, String>();
		map.put("Uid", session.getUsername());
		map.put("Pwd", session.getPassword());
		map.put("isios", "1");
		apiClient.submit(context, null, null, "HTTPS-POST", "login", UrlBuilder.buildHttpsUrl(context, "api/bskuser/RemoteLogin"),
				"", ParamBuilder.buildHttpsParams(context, map));
	}

	/**
	 * Same upload as in LoginActivity: one JSON string per locally stored row, holding only its
	 * lessonid, joined by List.toString into "[a, b]". Nothing is sent when no row has the current
	 * key token.
	 */
	private void syncCourseChoices() {
		String[] columns = { "lessonid", "lessonname", "chapternum", "classhour", "listenernum", "teachername", "imageurl", "lessonrmb",
				"lessonmsg", "status", "vodtotal", "vodfinished", "subject" };
		String sel = "keytoken=?";
		String[] selArgs = { session.getKeyToken() };
		List<Map<String, Object>> savedList = LocalDbUtil.query(context, "tf_bskchoicelist",
				columns, sel, selArgs, null);
		if (savedList.size() > 0) {
			Map<String, String> map = new HashMap<String, String>();
			String lessons = "";
			List<String> jsons = new ArrayList<String>();
			Map<String, String> cateMap = new HashMap<String, String>();
			for (int i = 0; i < savedList.size(); i++) {
				cateMap.put("id", String.valueOf(savedList.get(i).get("lessonid")));
				jsons.add(JSONUtil.toJson(cateMap));
			}
			lessons = jsons.toString();
			map.put("lessons", lessons);
			apiClient.save(context, null, null, "POST", "addCourseInfo", UrlBuilder.buildUrl(context, "api/bskchoice/add2choicelist"), "",
					ParamBuilder.buildParams(context, map), null, null, null);
		}
	}

	/**
	 * Posts an empty field map, so only what ParamBuilder.buildParams adds is sent.
	 */
	private void requestShareContent() {
		Map<String, String> values = new HashMap<String, String>();
		apiClient.load(context, null, null, "POST", "getShareContent", UrlBuilder.buildUrl(context, "api/bsktwodcode/twodcode"), "",
				ParamBuilder.buildParams(context, values));
	}

	/**
	 * On 1000, shows the fixed code-sent message when the reply has a msg and stores the reply's
	 * verifycode for submitReset. Error codes toast the server msg. The code must parse with
	 * Integer.valueOf, and a missing code gives a generic error.
	 */
	protected void onVerifyCodeResponse(String resp) {
		Map<String, String> simpleMap = JSONUtil.toSimpleMap(resp);
		if (simpleMap.get("code") != null) {
			switch (Integer.valueOf(simpleMap.get("code"))) {
				case 1000:// success
					if (simpleMap.get("msg") != null) {
						ToastUtil.showRes(context, R.string.str_code_sent);
					}
					verifyCode = simpleMap.get("verifycode");
					break;
				case -1:
					if (simpleMap.get("msg") != null) {
						ToastUtil.showText(context, simpleMap.get("msg"));
					}
					break;
				case -2:
					if (simpleMap.get("msg") != null) {
						ToastUtil.showText(context, simpleMap.get("msg"));
					}
					break;
				case -999:
					if (simpleMap.get("msg") != null) {
						ToastUtil.showText(context, simpleMap.get("msg"));
					}
					break;
			}
		} else {
			ToastUtil.showRes(context, R.string.response_wrong);
		}
	}

	/**
	 * A 1000 reply chains straight into autoLogin, using the phone and new password still in the
	 * fields. Other handled codes only toast.
	 */
	protected void onResetResponse(String resp) {
		Map<String, String> simpleMap = JSONUtil.toSimpleMap(resp);
		if (simpleMap.get("code") != null) {
			switch (Integer.valueOf(simpleMap.get("code"))) {
				case 1000:// success
					autoLogin();
					break;
				case -1:
					if (simpleMap.get("msg") != null) {
						ToastUtil.showText(context, simpleMap.get("msg"));
					}
					break;
				case -2:
					if (simpleMap.get("msg") != null) {
						ToastUtil.showText(context, simpleMap.get("msg"));
					}
					break;
				case -999:
					if (simpleMap.get("msg") != null) {
						ToastUtil.showText(context, simpleMap.get("msg"));
					}
					break;
			}
		} else {
			ToastUtil.showRes(context, R.string.response_wrong);
		}
	}

	/**
	 * Unlike in LoginActivity, error replies only toast, since this flow sets no loading dialog or
	 * button state.
	 */
	protected void onLoginResponse(String resp) {
		Map<String, String> simpleMap = JSONUtil.toSimpleMap(resp);
		if (simpleMap.get("code") != null) {
			switch (Integer.valueOf(simpleMap.get("code"))) {
				case 1000:// success
					handleLoginSuccess(simpleMap);
					break;
				case -1:
					if (simpleMap.get("msg") != null) {
						ToastUtil.showText(context, simpleMap.get("msg"));
					}
					break;
				case -2:
					if (simpleMap.get("msg") != null) {
						ToastUtil.showText(context, simpleMap.get("msg"));
					}
					break;
				case -999:
					if (simpleMap.get("msg") != null) {
						ToastUtil.showText(context, simpleMap.get("msg"));
					}
					break;
			}
		} else {
			ToastUtil.showRes(context, R.string.response_wrong);
		}
	}

	/**
	 * On 1000, finishes LoginActivity through its static instance and then this screen, removing
	 * both from the back stack.
	 */
	protected void onFinishResponse(String resp) {
		Map<String, Object> map = JSONUtil.toMap(resp);
		if (map.get("code") != null) {
			switch (Integer.valueOf(map.get("code").toString())) {
				case 1000:// success
					LoginActivity.instance.finish();
					confirmAndFinish();
					finish();
					break;
				case -1:
					if (map.get("msg") != null) {
						ToastUtil.showText(context, map.get("msg").toString());
					}
					break;
				case -2:
					if (map.get("msg") != null) {
						ToastUtil.showText(context, map.get("msg").toString());
					}
					break;
				case -999:
					if (map.get("msg") != null) {
						ToastUtil.showText(context, map.get("msg").toString());
					}
					break;
			}
		} else {
			ToastUtil.showRes(context, R.string.response_wrong);
		}
	}

	/**
	 * Same as LoginActivity's handler. On 1000 the three URL fields must be present, the two code
	 * URLs are made full with UrlBuilder.toFullUrl, the whole reply is kept as JSON, and the QR
	 * image is loaded with a callback holding this activity. -999 falls through with no action.
	 */
	protected void onShareCodeResponse(String resp) {
		Map<String, Object> map = JSONUtil.toMap(resp);
		if (map.get("code") != null) {
			switch (Integer.valueOf(map.get("code").toString())) {
				case 1000:// success
					String twodcodeurl = UrlBuilder.toFullUrl(context, map.get("twodcodeurl").toString());
					session.setQrCodeUrl(twodcodeurl);
					session.setSharedUrl(map.get("urlstr").toString());
					String shareUrl = UrlBuilder.toFullUrl(context, map.get("twodcodehtmlurl").toString());
					session.setQrCodeHtmlUrl(shareUrl);
					session.setShareContent(JSONUtil.toJson(map));
					// download qr code image
					imageLoader.loadImage(session.getQrCodeUrl(),
							new ResetShareImageCallback(this));
					break;
				case -1:
					if (map.get("msg") != null) {
						ToastUtil.showText(context, map.get("msg").toString());
					}
					break;
				case -2:
					if (map.get("msg") != null) {
						ToastUtil.showText(context, map.get("msg").toString());
					}
					break;
			}
		} else {
			ToastUtil.showRes(context, R.string.response_wrong);
		}
	}

	@Override
	protected void bindViews() {
		backLayout = (LinearLayout) findViewById(R.id.headerLeft);
		phoneInput = (EditText) findViewById(R.id.phone_input);
		codeInput = (EditText) findViewById(R.id.code_input);
		newPasswordInput = (EditText) findViewById(R.id.password_input);
		submitButton = (Button) findViewById(R.id.submit_btn);
		getCodeView = (TextView) findViewById(R.id.get_verifycode);
		codeImage = (ImageView) findViewById(R.id.image_logo);
	}

	@Override
	protected void initData() {
		// Registered before bindListeners, so they exist before any click can send a request.
		apiClient.setOnGetStringListener(new ResetStringListener(this));
		apiClient.setOnOtherMessageListener(new ResetOtherMessageListener(this));
	}

	@Override
	protected void bindListeners() {
		backLayout.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		getCodeView.setOnClickListener(this);

		phoneInput.addTextChangedListener(new ResetPhoneWatcher(this));
		codeInput.addTextChangedListener(new ResetCodeWatcher(this));
		newPasswordInput.setOnFocusChangeListener(new ResetPasswordFocusListener(this));
		newPasswordInput.addTextChangedListener(new ResetPasswordWatcher(this));
	}

	/**
	 * Unlike LoginActivity's button there is no length fallback: all three flags must be true.
	 */
	protected void updateSubmitButton() {
		if (phoneValid && codeValid && passwordValid) {
			submitButton.setEnabled(true);
		} else {
			submitButton.setEnabled(false);
		}
	}

	/**
	 * Disables the get-code view at once so repeated taps cannot start more timers. It then starts
	 * a 60000 ms countdown that ticks every 1000 ms, which is 60 ticks, and posts the trimmed
	 * phone without validating it here.
	 */
	protected void requestVerifyCode() {
		codeImage.setImageResource(R.drawable.logo_register_code);
		getCodeView.setEnabled(false);
		codeCountDown = new CodeCountDownTimer(this, 60000, 1000);
		codeCountDown.start();
		Map<String, String> map = new HashMap<String, String>();
		map.put("Uid", phoneInput.getText().toString().trim());
		apiClient.submit(context, null, null, "HTTPS-POST", "getVerifyCode", UrlBuilder.buildHttpsUrl(context,
				"api/verify/verifycode"), "", ParamBuilder.buildHttpsParams(context, map), null, null, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.submit_btn:
				submitReset();
				break;
			case R.id.get_verifycode:
				hideSoftInput();
				requestVerifyCode();
				break;
			case R.id.headerLeft:
				confirmAndFinish();
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtil.initSystemBar((Activity) context, R.color.app_color_red);

		setContentView(R.layout.ma_reset);
		bindViews();
		initData();
		bindListeners();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the countdown if one was started, so its callbacks stop once the screen is
		// destroyed; getCodeView is then hidden.
		if (codeCountDown != null) {
			codeCountDown.cancel();
		}
		getCodeView.setVisibility(View.GONE);
	}

}
