/*
 * Runs phone-number registration: the user asks for an SMS verify code, fills in phone, password
 * and code, and submits. Requests go out through the inherited apiClient, and the on...Response
 * methods parse each JSON reply by its code field. A successful register reply triggers an
 * automatic login with the same phone and hashed password. A successful login stores the token in
 * the session. Then, if the screen was opened with the home extra, guest course choices are moved
 * to the user's key locally, pushed to the server, and share content is fetched; otherwise the
 * test chooser opens and this screen closes.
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
import com.lorratix.app.activity.WebViewActivity;
import com.lorratix.app.activity.course.ChooseTestActivity;
import com.lorratix.app.net.ParamBuilder;
import com.lorratix.app.net.UrlBuilder;
import com.lorratix.app.base.BaseActivity;
import com.lorratix.app.db.LocalDbUtil;
import com.lorratix.app.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brisarex.android.util.AppUtil;
import org.brisarex.android.util.JSONUtil;
import org.brisarex.android.util.MD5Util;
import org.brisarex.android.util.ValidateUtil;

/**
 * 注册页
 */
public class RgsActivity extends BaseActivity {

	/*
	 * UI variables
	 */
	private LinearLayout backLayout;
	/**
	 * The trimmed phone text is sent as Uid in the verify-code, register and login requests alike.
	 */
	private EditText phoneInput;
	private EditText passwordInput;
	private EditText codeInput;
	private Button registerButton;
	TextView getCodeView;
	private TextView agreementView;
	/**
	 * A new timer is made on each requestVerifyCode call, and it is cancelled in onDestroy if one
	 * exists.
	 */
	private VerifyCountDownTimer countDownTimer = null; // 倒计时
	ImageView verifyImage;

	/*
	 * flag for input state
	 */
	boolean phoneValid = false;
	boolean passwordValid = false;
	boolean codeValid = false;

	/*
	 * verify code
	 */
	private String serverCode = "";

	/***************************************************************************************************************************************
	 * backend request response process section
	 ***************************************************************************************************************************************/
	protected void onVerifyCodeResponse(String res) {
		// The code arrives as a string and is parsed with Integer.valueOf, so a non-numeric code
		// throws NumberFormatException. For -999, -2 and -1, the server's msg is shown when
		// present. For 1000, a fixed success toast is shown only when msg is present, and the
		// returned verifycode is kept. Any other code is ignored.
		Map<String, Object> map = JSONUtil.toSimpleMap(res);
		if (null != map.get("code")) {
			switch (Integer.valueOf((String) map.get("code"))) {
			case -999:
				if (null != map.get("msg")) {
					ToastUtil.showText(context, (String) map.get("msg"));
				}
				break;
			case -2:
				if (null != map.get("msg")) {
					ToastUtil.showText(context, (String) map.get("msg"));
				}
				break;
			case -1:
				if (null != map.get("msg")) {
					ToastUtil.showText(context, (String) map.get("msg"));
				}
				break;
			// 操作成功
			case 1000:
				if (null != map.get("msg")) {
					ToastUtil.show(context, R.string.verifycode_send_success);
				}
				// This replaces any earlier code, so after a second request only the newest code
				// passes doRegister's comparison.
				serverCode = (String) map.get("verifycode");
				break;
			default:
				break;
			}

		} else {
			ToastUtil.show(context, R.string.interface_not_standard);
		}
	}

	protected void onRegisterResponse(String res) {
		// Code handling matches onVerifyCodeResponse, but on 1000 the new account is logged in at
		// once, using the phone and password still in the form.
		Map<String, Object> map = JSONUtil.toSimpleMap(res);
		if (null != map.get("code")) {
			switch (Integer.valueOf((String) map.get("code"))) {
			case -999:
				if (null != map.get("msg")) {
					ToastUtil.showText(context, (String) map.get("msg"));
				}
				break;
			case -2:
				if (null != map.get("msg")) {
					ToastUtil.showText(context, (String) map.get("msg"));
				}
				break;
			case -1:
				if (null != map.get("msg")) {
					ToastUtil.showText(context, (String) map.get("msg"));
				}
				break;
			// 操作成功
			case 1000:
				doLogin();
				break;
			default:
				break;
			}

		} else {
			ToastUtil.show(context, R.string.interface_not_standard);
		}
	}

	/**
	 * 登录成功的后续操作
	 * 
	 * @param map
	 */
	private void handleLogin(Map<String, Object> map) {
		// The key token is the MD5 of the server token. It is the keytoken value under which this
		// user's rows in tf_bskchoicelist are stored and queried.
		session.setLoginStatus(true); // 改变登录状态为已登录
		session.setAutoLogin(true); // 自动登录
		session.setToken((String) map.get("token"));
		session.setKeyToken(MD5Util.md5(session.getToken()));

		// Only a from extra equal to intent_from_home takes this path. A missing or different
		// extra opens the test chooser instead.
		if (null != getIntent().getStringExtra("from") && "intent_from_home".equals(getIntent().getStringExtra("from"))) { // 将keytoken为“0_”的自选课数据迁移到该登录用户的keytoken下
			Map<String, Object> itemMap = new HashMap<String, Object>();
			itemMap.put("keytoken", session.getKeyToken());
			// Rows owned by the guest key, 0_ plus the session's guest suffix, are rewritten to
			// the new key token. This must run before saveChoiceList, which queries by the new
			// key.
			LocalDbUtil.update(context, "tf_bskchoicelist", itemMap, "keytoken=?", new String[] { "0_" + session.getGuestKeySuffix() });
			saveChoiceList(); // 同步到后台
			// The reply is parsed by onShareContentResponse, which stores the share URLs and
			// starts loading the share image.
			requestShareContent();

		} else {
			startActivity(new Intent(context, ChooseTestActivity.class));
			this.hideSoftInput();
			finish();
		}
	}

	protected void onLoginResponse(String res) {
		// Error codes only show msg. On 1000, the parsed map, which must hold token, goes to
		// handleLogin.
		Map<String, Object> map = JSONUtil.toSimpleMap(res);
		if (null != map.get("code")) {
			switch (Integer.valueOf((String) map.get("code"))) {
			case -999:
				if (null != map.get("msg")) {
					ToastUtil.showText(context, (String) map.get("msg"));
				}
				break;
			case -2:
				if (null != map.get("msg")) {
					ToastUtil.showText(context, (String) map.get("msg"));
				}
				break;
			case -1:
				if (null != map.get("msg")) {
					ToastUtil.showText(context, (String) map.get("msg"));
				}
				break;
			// 操作成功
			case 1000:
				handleLogin(map);
				break;

			default:
				break;
			}

		} else {
			ToastUtil.show(context, R.string.interface_not_standard);
		}
	}

	protected void onRegisterSuccess(String res) {
		// Unlike the other handlers, this parses with JSONUtil.toMap and converts values with
		// toString. It has no default branch, so unlisted codes do nothing.
		Map<String, Object> map = JSONUtil.toMap(res);
		if (null != map.get("code")) {
			switch (Integer.valueOf(map.get("code").toString())) {
			case -999:
				if (null != map.get("msg")) {
					ToastUtil.showText(context, map.get("msg").toString());
				}
				break;
			case -2:
				if (null != map.get("msg")) {
					ToastUtil.showText(context, map.get("msg").toString());
				}
				break;
			case -1:
				if (null != map.get("msg")) {
					ToastUtil.showText(context, map.get("msg").toString());
				}
				break;
			case 1000:
				// Both the login screen, reached through its static instance field, and this
				// screen are closed.
				LoginActivity.instance.finish();
				this.hideSoftInput();
				finish();
				break;
			}

		} else {
			ToastUtil.show(context, R.string.interface_not_standard);
		}
	}

	protected void onShareContentResponse(String res) {
		// There is no -999 case here, so -999 is ignored like any unlisted code.
		Map<String, Object> map = JSONUtil.toMap(res);
		if (null != map.get("code")) {
			switch (Integer.valueOf(map.get("code").toString())) {
			case -2:
				if (null != map.get("msg")) {
					ToastUtil.showText(context, map.get("msg").toString());
				}
				break;
			case -1:
				if (null != map.get("msg")) {
					ToastUtil.showText(context, map.get("msg").toString());
				}
				break;
			case 1000:
				// twodcodeurl, urlstr and twodcodehtmlurl must all be present, since toString is
				// called on each. The two code-image paths become full resource URLs, while the
				// share URL is stored as given. The whole reply is stored back as JSON before the
				// share image is loaded.
				session.setTwoDCodeUrl(UrlBuilder.buildResourceUrl(context, map.get("twodcodeurl").toString()));
				session.setSharedUrl(map.get("urlstr").toString());
				session.setTwoDCodeHtmlUrl(UrlBuilder.buildResourceUrl(context, map.get("twodcodehtmlurl").toString()));
				session.setShareContent(JSONUtil.toJson(map));
				imageLoader.loadImage(session.getShareImagePath(), new ShareImageLoadingListener(this));
				break;
			}

		} else {
			ToastUtil.show(context, R.string.interface_not_standard);
		}
	}

	/***************************************************************************************************************************************
	 * UI section
	 ***************************************************************************************************************************************/

	protected void bindViews() {
		// This must run after setContentView, as onCreate orders it, or findViewById finds nothing
		// to bind.
		backLayout = (LinearLayout) findViewById(R.id.back_layout);
		phoneInput = (EditText) findViewById(R.id.phone_text);
		codeInput = (EditText) findViewById(R.id.code_text);
		passwordInput = (EditText) findViewById(R.id.password_text);
		registerButton = (Button) findViewById(R.id.new_register_button);
		getCodeView = (TextView) findViewById(R.id.get_code_text);
		verifyImage = (ImageView) findViewById(R.id.verify_image);
		agreementView = (TextView) findViewById(R.id.read_agreement_text);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtil.initSystemBar((Activity) context, R.color.spot_color);
		setContentView(R.layout.register);
		// Views are bound first, because the next two calls attach listeners to them.
		bindViews();
		initNetworkListeners();
		bindClickListeners();
	}

	protected void initNetworkListeners() {
		// The listeners are set at creation, before any click can send a request.
		apiClient.setOnGetStringListener(new RgsGetStringListener(this));
		apiClient.setOnOtherMessageListener(new RgsOtherMessageListener(this));
	}

	protected void bindClickListeners() {
		backLayout.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		getCodeView.setOnClickListener(this);
		agreementView.setOnClickListener(this);

		// Each watcher and the focus listener receives this activity itself.
		phoneInput.addTextChangedListener(new PhoneTextWatcher(this));
		codeInput.addTextChangedListener(new CodeTextWatcher(this));
		passwordInput.setOnFocusChangeListener(new PasswordFocusListener(this));
		passwordInput.addTextChangedListener(new PasswordTextWatcher(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.back_layout:
			this.hideSoftInput();
			finish();
			break;
		case R.id.new_register_button:
			doRegister();
			break;
		case R.id.get_code_text:
			// The keyboard is hidden before the countdown and the code request start.
			this.hideSoftInput();
			requestVerifyCode();
			break;
		case R.id.read_agreement_text:
			// This opens the user agreement in the in-app web view, with a fixed title and URL as
			// extras.
			Intent webView = new Intent(context, WebViewActivity.class);
			webView.putExtra("title", getString(R.string.user_agreement));
			webView.putExtra("url", "http://203.0.113.10:8080/api/static/upload/agreement.htm");
			startActivity(webView);
			break;
		default:
			break;
		}

	}

	/***************************************************************************************************************************************
	 * methods section
	 ***************************************************************************************************************************************/
	/**
	 * 登录
	 */
	private void doLogin() {
		// The phone and the MD5 of the trimmed password are saved to the session first. The
		// request then sends those session values, so the fields typed at registration serve as
		// the login.
		session.setUsername(phoneInput.getText().toString().trim());
		session.setPassword(MD5Util.md5(passwordInput.getText().toString().trim()));

		Map<String, Object> itemMap = new HashMap<String, Object>();
		itemMap.put("Uid", session.getUsername());
		itemMap.put("Pwd", session.getPassword());
		itemMap.put("isios", "1");

		apiClient.submit(context, null, null, "HTTPS-POST", "login", UrlBuilder.buildHttpsUrl(context, "api/bskuser/RemoteLogin"), "", ParamBuilder.buildHttpsParams(context, itemMap));
	}

	/**
	 * 向后台同步选课数据
	 */
	private void saveChoiceList() {
		// Of the queried columns, only lessonid is used. Each row becomes a JSON object with one
		// id field. For example, rows with lessonids 5 and 9 give two JSON strings, which
		// List.toString joins into one bracketed, comma-separated text sent as lessons. With no
		// rows, nothing is sent.
		List<Map<String, Object>> courses = LocalDbUtil.query(context, "tf_bskchoicelist", new String[] { "lessonid", "lessonname", "chapternum", "classhour", "listenernum", "teachername", "imageurl", "lessonrmb", "lessonmsg", "status", "vodtotal", "vodfinished", "subject" }, "keytoken=?", new String[] { session.getKeyToken() }, null);
		if (courses.size() > 0) {
			Map<String, Object> course = null;
			Map<String, Object> map = new HashMap<String, Object>();
			List<String> bskchoicelist = new ArrayList<String>();
			for (int i = 0; i < courses.size(); i++) {
				course = new HashMap<String, Object>();
				course.put("id", String.valueOf(courses.get(i).get("lessonid")));
				bskchoicelist.add(JSONUtil.toJson(course));
			}
			map.put("lessons", bskchoicelist.toString());
			apiClient.save(context, null, null, "POST", "addCourseInfo", UrlBuilder.buildUrl(context, "api/bskchoice/add2choicelist"), "", ParamBuilder.buildParams(context, map), null, null, null);
		}
	}

	/**
	 * 获取分享内容
	 */
	private void requestShareContent() {
		// The map is empty, so the request carries only what ParamBuilder.buildParams adds.
		Map<String, Object> itemMap = new HashMap<String, Object>();
		apiClient.load(context, null, null, "POST", "getShareContent", UrlBuilder.buildUrl(context, "api/bsktwodcode/twodcode"), "", ParamBuilder.buildParams(context, itemMap));
	}

	/**
	 * 注册
	 */
	private void doRegister() {
		// 检查手机号
		if (!(ValidateUtil.isMobileNumber(phoneInput) && ValidateUtil.isMobileUnsigned(phoneInput))) {
			// The checks run in order: phone, then password length, then code. The first failure
			// shows a toast and stops the request.
			ToastUtil.show(context, R.string.input_number_correctly);
			return;
		}
		// 检查密码
		String _password = passwordInput.getText().toString().trim();
		// Length is counted after trimming. For example, " abc12 " trims to 5 characters and is
		// rejected.
		if (_password.length() < 6) {
			ToastUtil.show(context, R.string.password_length_six);
			return;
		}
		// 检查验证码
		if (!serverCode.equals(codeInput.getText().toString().trim())) {
			ToastUtil.show(context, R.string.code_not_correctly);
			return;
		}

		Map<String, Object> itemMap = new HashMap<String, Object>();
		itemMap.put("Uid", phoneInput.getText().toString().trim());
		// The password is sent as its MD5 hash, the same hashing doLogin applies before logging
		// in.
		itemMap.put("Pwd", MD5Util.md5(_password));
		itemMap.put("verifycode", codeInput.getText().toString().trim());

		apiClient.load(context, null, null, "HTTPS-POST", "register", UrlBuilder.buildHttpsUrl(context, "api/bskuser/RemoteRegist"), "", ParamBuilder.buildHttpsParams(context, itemMap));
	}

	protected void updateRegisterButton() {
		// The button is enabled only when phoneValid, passwordValid and codeValid are all true;
		// any false flag disables it.
		if (phoneValid && passwordValid && codeValid) {
			registerButton.setEnabled(true);
		} else {
			registerButton.setEnabled(false);
		}
	}

	protected void requestVerifyCode() {
		verifyImage.setImageResource(R.drawable.sign_verify_code_small);
		// The get-code view is disabled while the countdown runs.
		getCodeView.setEnabled(false);
		// 1 * 60 * 1000L is 60 000 ms in total, with a tick every 1 000 ms, giving 60 ticks.
		countDownTimer = new VerifyCountDownTimer(this, 1 * 60 * 1000L, 1 * 1000L);
		countDownTimer.start();

		Map<String, Object> itemMap = new HashMap<String, Object>();
		itemMap.put("Uid", phoneInput.getText().toString().trim());

		apiClient.submit(context, null, null, "HTTPS-POST", "getVerifyCode", UrlBuilder.buildHttpsUrl(context, "api/verify/verifycode"), "", ParamBuilder.buildHttpsParams(context, itemMap), null, null, null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The timer is null until the first code request. Cancelling it stops further ticks once
		// the screen is destroyed.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		getCodeView.setVisibility(View.GONE);
	}
}
