/*
 * Runs the startup screen. onCreate starts the welcome, skin and passport load tasks, sets the
 * apiClient's listeners, and asks the server whether a newer app version exists. A version reply
 * with an empty result goes to routeNext; a non-empty one shows a forced or optional update dialog
 * whose buttons are handled by listener objects. routeNext shows the what's-new screen on first
 * launch or after the version code has risen. Otherwise it either logs in again with the stored
 * username and hashed password, or opens the home screen. A successful auto login saves the token
 * and opens the course list, while a failed one falls back to home.
 */
package com.lorratix.app.activity.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.lorratix.app.R;
import com.lorratix.app.activity.CourseListActivity;
import com.lorratix.app.net.ParamBuilder;
import com.lorratix.app.net.UrlBuilder;
import com.lorratix.app.base.BaseActivity;
import com.lorratix.app.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.brisarex.android.util.AppUtil;
import org.brisarex.android.util.JSONUtil;
import org.brisarex.android.util.LogUtil;
import org.brisarex.android.util.MD5Util;

/**
 * 欢迎页、启动页
 */
public class WelcomeActivity extends BaseActivity {

	private final String TAG = LogUtil.makeLogTag(WelcomeActivity.class);

	LinearLayout splashLayout; // 启动页

	/***************************************************************************************************************************************
	 * process section - service response process
	 ***************************************************************************************************************************************/
	final void onVersionResponse(String res) {

		// Only -1 moves on to the home screen after showing msg. -999 and -2 only show msg, 1000
		// goes to handleVersionInfo, and any other code does nothing.
		final Map<String, Object> map = JSONUtil.toMap(res);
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
				startActivity(new Intent(context, HomeActivity.class));
				this.hideSoftInput();
				finish();
				break;
			case 1000:
				handleVersionInfo(map);
				break;
			}

		} else {
			ToastUtil.show(context, R.string.interface_not_standard);
		}
	}

	private void handleVersionInfo(final Map<String, Object> map) {
		if (null != map.get("result")) {
			// An empty-string result goes straight to routeNext. Any other result is cast to a map
			// and read for isForce and remark.
			if ("".equals(map.get("result"))) {
				routeNext();
			} else {
				Map<String, Object> versionMap = (Map<String, Object>) map.get("result");
				// isForce equal to the string "1" builds a non-cancelable dialog whose negative
				// button uses ForceUpdateExitListener. Any other value builds an ordinary,
				// cancelable dialog.
				if ("1".equals(versionMap.get("isForce"))) {
					new AlertDialog.Builder(context, android.R.style.Theme_Holo_Light_Dialog).setTitle(2131099721).setMessage(versionMap.get("remark").toString()).setCancelable(false).setPositiveButton(R.string.update, new ForceUpdateListener(this, versionMap)).setNegativeButton(R.string.cancel, new ForceUpdateExitListener(this)).create().show();
				} else {
					// 版本检测
					new AlertDialog.Builder(context).setTitle(R.string.notice).setMessage(versionMap.get("remark").toString()).setPositiveButton(R.string.update, new UpdateListener(this, versionMap)).setNegativeButton(R.string.cancel, new UpdateCancelListener(this)).create().show();
				}
			}
		} else {
			ToastUtil.show(context, R.string.interface_not_standard);
		}
	}

	/***************************************************************************************************************************************
	 * process section - field initial
	 ***************************************************************************************************************************************/
	final void routeNext() {
		// Skipping the what's-new screen needs both conditions: it is not the first open, and the
		// stored previous version code is at least the installed one. For example, a stored 12
		// with 13 installed shows what's-new and stores 13, so the next launch passes this check.
		if (!this.session.isFirstOpen(context) && this.session.getPreVersionCode() >= AppUtil.getVersionCode(context)) {
			if (session.isAutoLogin()) { // 自动登录
				autoLogin();
			} else {
				this.goHome();
			}

		} else {
			// The current version code is stored and the first-open flag cleared before leaving,
			// so the next launch of the same version takes the other branch.
			session.setPreVersionCode(AppUtil.getVersionCode(context));
			session.setFirstOpen(false);
			startActivity(new Intent(context, WhatsNewActivity.class));
			this.finish();
		}
	}

	private void autoLogin() {
		Map<String, Object> itemMap = new HashMap<String, Object>();
		// The username and password are sent exactly as stored in the session. The registration
		// screen's doLogin stores the password already as an MD5 hash, so it is not hashed again
		// here.
		itemMap.put("Uid", session.getUsername());
		itemMap.put("Pwd", session.getPassword());
		itemMap.put("isios", "1");
		apiClient.submit(context, null, null, "HTTPS-POST", "login", UrlBuilder.buildHttpsUrl(context, "api/bskuser/RemoteLogin"), "", ParamBuilder.buildHttpsParams(context, itemMap));
	}

	private void goHome() {
		Intent intent = new Intent();
		intent.setClass(context, HomeActivity.class);
		startActivity(intent);
		this.hideSoftInput();
		finish();
	}

	/***************************************************************************************************************************************
	 * process section - backend interaction
	 ***************************************************************************************************************************************/
	private void checkUpdate() {
		Map<String, Object> itemMap = new HashMap<String, Object>();
		// This is called last in initLoadTasks, after both apiClient listeners have been set.
		apiClient.submit(context, null, null, "POST", "autoUpdate", UrlBuilder.buildUrl(context, "api/bskappversion/havenewversion"), "", ParamBuilder.buildParams(context, itemMap));
	}

	protected void onLoginResponse(String res) {
		// Unlike onVersionResponse, every error code here shows msg and then falls back to the
		// home screen, so a failed auto login still moves on. A reply without a code only shows a
		// toast.
		Map<String, Object> map = JSONUtil.toSimpleMap(res);

		if (null != map.get("code")) {
			switch (Integer.valueOf((String) map.get("code"))) {
			case -999:
				if (null != map.get("msg")) {
					ToastUtil.showText(context, (String) map.get("msg"));
				}
				startActivity(new Intent(context, HomeActivity.class));
				this.hideSoftInput();
				finish();
				break;
			case -2:
				if (null != map.get("msg")) {
					ToastUtil.showText(context, (String) map.get("msg"));
				}
				startActivity(new Intent(context, HomeActivity.class));
				this.hideSoftInput();
				finish();
				break;
			case -1:
				if (null != map.get("msg")) {
					ToastUtil.showText(context, (String) map.get("msg"));
				}
				startActivity(new Intent(context, HomeActivity.class));
				this.hideSoftInput();
				finish();
				break;
			// 操作成功
			case 1000:
				enterAfterLogin(map);
				break;
			default:
				break;
			}

		} else {
			ToastUtil.show(context, R.string.interface_not_standard);
		}

	}

	private void enterAfterLogin(Map<String, Object> map) {
		session.setLoginStatus(true); // 改变登录状态为已登录
		session.setAutoLogin(true); // 自动登录
		session.setToken((String) map.get("token"));
		session.setKeyToken(MD5Util.md5(session.getToken()));
		// The session gets the same updates as a manual login, plus a flag marking that it was
		// opened from this screen.
		session.setOpenedFromWelcome(true);
		startActivity(new Intent(context, CourseListActivity.class));
		this.hideSoftInput();
		finish();
	}

	/***************************************************************************************************************************************
	 * UI section
	 ***************************************************************************************************************************************/
	protected void bindViews() {
		splashLayout = (LinearLayout) findViewById(R.id.loading_welcome_layout);
	}

	protected void initLoadTasks() {

		// The three load tasks start before the listeners are set and before the version check is
		// sent.
		new LoadWelcomeTask(this).execute();

		// tasks
		new LoadSkinTask(this).execute();
		new LoadPassportTask(this).execute();

		apiClient.setOnGetStringListener(new WelcomeGetStringListener(this));
		apiClient.setOnOtherMessageListener(new WelcomeOtherMessageListener(this));

		// The share image path is reset on every start, before any login can store a new one.
		session.setShareImagePath("");
		checkUpdate();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtil.initSystemBar((Activity) context, android.R.color.transparent);
		setContentView(R.layout.loading);
		com.vendor.sdk.SdkConfig.setEnabled(true);
		// Views are bound after setContentView, and initLoadTasks then starts the tasks and the
		// version check.
		bindViews();
		initLoadTasks();
	}
}
