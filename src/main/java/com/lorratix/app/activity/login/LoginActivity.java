/*
 * Phone-and-password login screen. submitLogin checks the input and sends the MD5 of the password
 * to the RemoteLogin endpoint, and onLoginResponse passes a 1000 result to handleLoginSuccess,
 * which fills the session. When the launching intent's "from" extra is "intent_from_home", course
 * choices saved locally under the guest key token are re-keyed and uploaded, and a share-content
 * request follows; onShareCodeResponse stores that reply in the session. Otherwise it opens
 * CourseListActivity and closes. The static instance lets ResetActivity close this screen when its
 * own flow ends.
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
import com.lorratix.app.widget.LoadingDialog;
import com.lorratix.app.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brisarex.android.util.AppUtil;
import org.brisarex.android.util.JSONUtil;
import org.brisarex.android.util.LogUtil;
import org.brisarex.android.util.MD5Util;
import org.brisarex.android.util.StringUtil;
import org.brisarex.android.util.ValidateUtil;

/**
 * app登录
 */
public class LoginActivity extends BaseActivity {
	private final String	logTag						= LogUtil.makeLogTag(LoginActivity.class);

	/**
	 * Set to the latest created instance in onCreate. ResetActivity.onFinishResponse finishes it,
	 * so it must be assigned before that runs.
	 */
	protected static Activity	instance;
	private LinearLayout	backLayout;
	private Button			loginButton;
	private TextView		registerLink;
	private TextView		resetLink;
	ImageView				logoView;

	private EditText		phoneInput;
	private EditText		passwordInput;
	/**
	 * Read by updateLoginButton. Nothing in this class assigns them, so here they stay false and
	 * the length check in updateLoginButton decides.
	 */
	boolean					phoneValid						= false;
	boolean					passwordValid					= false;

	/**
	 * Requires a "token" entry in the reply, and the key token stored is the MD5 of that token.
	 * The session also keeps the trimmed phone and the MD5 of the trimmed password.
	 */
	private void handleLoginSuccess(Map<String, String> simpleMap) {
		session.setLoginStatus(true);
		session.setAutoLogin(true);
		session.setUsername(phoneInput.getText().toString().trim());
		session.setPassword(MD5Util.md5(passwordInput.getText().toString().trim()));

		session.setToken(simpleMap.get("token"));
		session.setKeyToken(MD5Util.md5(session.getToken()));
		session.setAuthorized(true);

		if (getIntent().getStringExtra("from") != null && "intent_from_home".equals(getIntent().getStringExtra("from"))) {
			Map<String, Object> values = new HashMap<String, Object>();
			// replace 0_userId with real keytoken
			values.put("keytoken", session.getKeyToken());
			// Must run before syncCourseChoices, which selects rows by the new key token. Without
			// it, rows saved under "0_" plus the user id would not be found and nothing would be
			// uploaded.
			LocalDbUtil.update(context, "tf_bskchoicelist", values, "keytoken=?", new String[] { "0_" + session.getUserId() });
			syncCourseChoices();

			requestShareContent();

		} else {
			// Any other origin, including a missing extra, goes straight to the course list and
			// closes this screen.
			startActivity(new Intent(context, CourseListActivity.class));
			confirmAndFinish();
			finish();
		}
	}

	/**
	 * Shows the loading dialog first, then checks in order: phone not empty, phone passes both
	 * mobile checks, password not empty, trimmed password at least six characters. Each failure
	 * toasts a message, re-enables the button and dismisses the dialog. For example, a valid phone
	 * with "abc12" stops at the length check.
	 */
	private void submitLogin() {
		LoadingDialog.show(context, 2131099878);
		String phone = phoneInput.getText().toString().trim();
		String pwd = passwordInput.getText().toString().trim();

		if (StringUtil.isEmpty(phone)) {
			ToastUtil.showRes(context, R.string.str_code_empty);
			loginButton.setEnabled(true);
			LoadingDialog.dismiss(context);
		} else if (!ValidateUtil.isMobileNumber(phoneInput) || !ValidateUtil.isMobileUnsigned(phoneInput)) {
			ToastUtil.showRes(context, R.string.str_code_invalid);
			loginButton.setEnabled(true);
			LoadingDialog.dismiss(context);
		} else if (StringUtil.isEmpty(pwd)) {
			ToastUtil.showRes(context, R.string.str_pass_empty);
			loginButton.setEnabled(true);
			LoadingDialog.dismiss(context);
		} else if (pwd.length() < 6) {
			ToastUtil.showRes(context, R.string.str_pass_invalid);
			loginButton.setEnabled(true);
			LoadingDialog.dismiss(context);
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("Uid", phone);
			// Only the MD5 hash of the trimmed password is sent, and "isios" is always "1".
			pwd = MD5Util.md5(pwd);
			map.put("Pwd", pwd);
			map.put("isios", "1");
			apiClient.submit(context, null, null, "HTTPS-POST", "login", UrlBuilder.buildHttpsUrl(context, "api/bskuser/RemoteLogin"),
					"", ParamBuilder.buildHttpsParams(context, map));
		}
	}

	/**
	 * Uploads the lesson ids stored locally under the current key token, and makes no request when
	 * there are no rows. Each row adds toJson of a one-entry map holding its lessonid.
	 * List.toString joins these as "[a, b]", so two rows give two JSON strings inside brackets,
	 * separated by a comma and a space.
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
	 * The code must be numeric, since Integer.valueOf parses it. 1000 hands over to
	 * handleLoginSuccess. -1, -2 and -999 re-enable the button, dismiss the dialog and toast the
	 * server's msg if present. Any other number falls through the switch with no action, and a
	 * reply with no code gets a generic error toast.
	 */
	protected void onLoginResponse(String resp) {
		Map<String, String> simpleMap = JSONUtil.toSimpleMap(resp);
		if (simpleMap.get("code") != null) {
			switch (Integer.valueOf(simpleMap.get("code"))) {
				case 1000:// success
					handleLoginSuccess(simpleMap);
					break;
				case -1:
					loginButton.setEnabled(true);
					LoadingDialog.dismiss(context);
					if (simpleMap.get("msg") != null) {
						ToastUtil.showText(context, simpleMap.get("msg"));
					}
					break;
				case -2:
					loginButton.setEnabled(true);
					LoadingDialog.dismiss(context);
					if (simpleMap.get("msg") != null) {
						ToastUtil.showText(context, simpleMap.get("msg"));
					}
					break;
				case -999:
					loginButton.setEnabled(true);
					LoadingDialog.dismiss(context);
					if (simpleMap.get("msg") != null) {
						ToastUtil.showText(context, simpleMap.get("msg"));
					}
					break;
			}
		} else {
			loginButton.setEnabled(true);
			LoadingDialog.dismiss(context);
			ToastUtil.showRes(context, R.string.response_wrong);
		}
	}

	/**
	 * On 1000 closes this screen. Error codes only toast the msg, and a missing code toasts a
	 * generic error.
	 */
	protected void onFinishResponse(String resp) {
		Map<String, Object> map = JSONUtil.toMap(resp);
		if (map.get("code") != null) {
			switch (Integer.valueOf(map.get("code").toString())) {
				case 1000:// success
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
	 * On 1000 reads twodcodeurl, urlstr and twodcodehtmlurl, each expected in the reply. The two
	 * code URLs are widened with UrlBuilder.toFullUrl before saving, the whole reply is kept as
	 * JSON, and the QR image is loaded from the saved URL. -999 is not handled here.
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
							new LoginShareImageCallback(this));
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
		logoView = (ImageView) findViewById(R.id.image_logo);
		backLayout = (LinearLayout) findViewById(R.id.headerLeft);
		phoneInput = (EditText) findViewById(R.id.phone_input);
		passwordInput = (EditText) findViewById(R.id.password_input);
		loginButton = (Button) findViewById(R.id.login_btn);
		registerLink = (TextView) findViewById(R.id.reg_link);
		resetLink = (TextView) findViewById(R.id.reset_link);
	}

	@Override
	protected void initData() {
		// Prefills the phone only when the stored username is non-empty and its key token lacks
		// the "0_" guest prefix set by HomeActivity.
		if (!"".equals(session.getUsername())) {
			if (!session.getKeyToken().startsWith("0_")) {
				phoneInput.setText(session.getUsername());
			}
		}
		updateLoginButton();
		// Registered before bindListeners, so they are in place before any click can send a
		// request.
		apiClient.setOnGetStringListener(new LoginStringListener(this));
		apiClient.setOnOtherMessageListener(new LoginOtherMessageListener(this));
	}

	@Override
	protected void bindListeners() {
		backLayout.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		registerLink.setOnClickListener(this);
		resetLink.setOnClickListener(this);

		phoneInput.addTextChangedListener(new LoginPhoneWatcher(this));
		passwordInput.setOnFocusChangeListener(new LoginPasswordFocusListener(this));
		passwordInput.addTextChangedListener(new LoginPasswordWatcher(this));
	}

	/**
	 * Enabled when both flags are set, or else when the trimmed phone has exactly 11 characters
	 * and the trimmed password at least 6. For example, "13800000000" with "secret" enables it,
	 * while a 10-digit phone does not.
	 */
	protected void updateLoginButton() {
		if (phoneValid && passwordValid) {
			loginButton.setEnabled(true);
		} else if (phoneInput.getText().toString().trim().length() == 11
				&& passwordInput.getText().toString().trim().length() >= 6) {
			loginButton.setEnabled(true);
		} else {
			loginButton.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.login_btn:
				submitLogin();
				break;
			case R.id.reset_link:
				// The reset and register screens get the same "from" extra, so ResetActivity can
				// take the same home-origin branch after its login.
				Intent i1 = new Intent(context, ResetActivity.class);
				i1.putExtra("from", getIntent().getStringExtra("from"));
				startActivity(i1);
				break;
			case R.id.reg_link:
				Intent i2 = new Intent(context, RgsActivity.class);
				i2.putExtra("from", getIntent().getStringExtra("from"));
				startActivity(i2);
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
		instance = this;

		setContentView(R.layout.ma_login);
		// bindViews must run first, since initData and bindListeners use the bound views.
		bindViews();
		initData();
		bindListeners();
	}
}
