/*
 * Runs a two-step withdrawal screen. onCreate inflates the first layout, then calls bindViews,
 * initData and bindListeners in that order, because the later steps use the views bindViews has
 * found. Each edit to the amount is checked against the balance in restCash, and the submit button
 * runs validateAndSubmit, which opens a confirmation popup. Server replies come through the
 * apiClient listener set in initData and are routed by their code in handleResponse.
 * showAccountInfo swaps in a second layout and looks up the same view fields again, so those
 * fields always refer to the current layout.
 */
package com.lorratix.app.activity.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lorratix.app.R;
import com.lorratix.app.activity.CourseListActivity;
import com.lorratix.app.activity.login.LoginActivity;
import com.lorratix.app.api.ApiClient;
import com.lorratix.app.base.BaseActivity;
import com.lorratix.app.util.DialogUtil;
import com.lorratix.app.util.ToastUtil;
import com.lorratix.app.view.BankPickerPopup;
import com.lorratix.app.view.WithdrawConfirmPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brisarex.android.util.JSONUtil;
import org.brisarex.android.util.LogUtil;
import org.brisarex.android.util.MD5Util;

public class WithdrawalActivity extends BaseActivity{

	private final String logTag = LogUtil.makeLogTag(WithdrawalActivity.class);
	
	private LinearLayout backLayout;
	private LinearLayout bankLayout;
	EditText nameEdit;
	private EditText amountEdit;
	private Button cancelButton;
	private Button submitButton;
	
	/**
	 * Read by showAccountInfo for its "name" entry; it must be set before that method runs, or the
	 * get call throws NullPointerException.
	 */
	Map accountInfo;
	/**
	 * Available balance parsed from the launching intent; every amount check compares against it.
	 */
	private float restCash = 0;
	private List bankList;
	/**
	 * Last amount text read by validateAndSubmit, kept so showAccountInfo can put it into the
	 * second layout's amount field.
	 */
	private String amount = "0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.withdrawal_step1);
		
		bindViews();
		
		initData();
		
		bindListeners();
	}

	/**
	 * Parses the reply into a map and branches on its "code" string, which Integer.valueOf must
	 * accept or a NumberFormatException is thrown. 1000 saves the login and opens the course list.
	 * -999 and -2 re-enable submit, close the loading dialog and toast any "msg". -1 does the same
	 * and then opens the login screen and finishes this one. An unlisted code changes nothing, so
	 * the button and the loading dialog stay as they were. A reply with no "code" gets the generic
	 * error toast.
	 */
	protected void handleResponse(String results){

		Map jsonMap = JSONUtil.toSimpleMap(results);
		if(jsonMap.get("code") != null){
			switch(Integer.valueOf((String)jsonMap.get("code"))){
				case 1000://登录成功
					saveLoginAndEnterCourses(jsonMap);
					break;
				case -999://错误
					submitButton.setEnabled(true);
					DialogUtil.dismissLoading(context);
					if(jsonMap.get("msg") != null)
						ToastUtil.showText(context, (String)jsonMap.get("msg"));
					break;
				case -2:
					submitButton.setEnabled(true);
					DialogUtil.dismissLoading(context);
					if(jsonMap.get("msg") != null)
						ToastUtil.showText(context, (String)jsonMap.get("msg"));
					break;
				case -1://强制退回到登录界面
					submitButton.setEnabled(true);
					DialogUtil.dismissLoading(context);
					if(jsonMap.get("msg") != null)
						ToastUtil.showText(context, (String)jsonMap.get("msg"));
					Intent intent = new Intent(context, LoginActivity.class);
					startActivity(intent);
					hideSoftInput();
					finish();
					break;
				
			}
		}else{
			submitButton.setEnabled(true);
			DialogUtil.dismissLoading(context);
			ToastUtil.show(context, R.string.errmsg);
		}
	}

	protected void setSubmitEnabled(boolean enabled){
		submitButton.setEnabled(enabled);
	}
	
	/**
	 * Finds the first-step views; cancelButton is not looked up here, so it stays null until
	 * showAccountInfo runs.
	 */
	protected void bindViews(){
		backLayout = (LinearLayout) findViewById(R.id.layout_header_back);
		bankLayout = (LinearLayout) findViewById(R.id.layout_account_bank);
		nameEdit = (EditText) findViewById(R.id.et_name);
		amountEdit = (EditText) findViewById(R.id.et_amount);
		submitButton = (Button)findViewById(R.id.btn_submit);
	}
	
	protected void initData(){
		// The intent must carry "restCash" as a numeric string. A missing extra makes parseFloat
		// throw NullPointerException and a non-numeric one throws NumberFormatException, both
		// during onCreate.
		restCash = Float.parseFloat(this.getIntent().getStringExtra("restCash"));
		String hint = String.format(getString(R.string.chd_drawrestcash_textview_hint), restCash);
		amountEdit.setHint(hint);
		
		// 服务器返回的字符串数据处理
		apiClient.setOnGetStringListener(new ApiClient.OnGetStringListener(){
			// errorCode 0 means the request completed, and the text goes to handleResponse. Any
			// other value only closes the loading dialog and shows the generic error; the submit
			// button is not re-enabled on this path.
			public void onGetString(String results, int errorCode){
				if(errorCode == 0){
					handleResponse(results);
				}else{
					DialogUtil.dismissLoading(WithdrawalActivity.this);
					ToastUtil.show(WithdrawalActivity.this, R.string.errmsg);
				}
			}
		});
		
		// 其他消息的处理
		apiClient.setOnOtherMessageListener(new ApiClient.OnOtherMessageListener(){
			public void onSuccess(int key, String value){
				
			}
			
			public void onError(int key, String err){
				
			}
		});
	}
	
	protected void bindListeners(){
		backLayout.setOnClickListener(this);
		bankLayout.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		
		/**提现金额变化检测*/
		amountEdit.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				String amount = amountEdit.getText().toString().trim();
				float tmpAmount = 0;
				if(!"".equals(amount)){
					tmpAmount = Float.parseFloat(amount);
				}
				if(restCash < tmpAmount){
					ToastUtil.show(context, R.string.chd_withdrawcash_not_enough);
					submitButton.setEnabled(false);
				}else{
					submitButton.setEnabled(true);
				}
				if(tmpAmount == 0){
					submitButton.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
        	
        });
	}
	
	/**添加提现银行界面*/
	private void showBankPicker(){
		bankList = new ArrayList();
		Map aMap = new HashMap();
		aMap.put("id", "1");
		aMap.put("name", "银行1");
		bankList.add(aMap);
		
		aMap = new HashMap();
		aMap.put("id", "2");
		aMap.put("name", "银行2");
		bankList.add(aMap);
		
		aMap = new HashMap();
		aMap.put("id", "3");
		aMap.put("name", "银行3");
		bankList.add(aMap);
		
		if(bankList == null || bankList.size() <= 0) return;
		
		// The popup is anchored at the bottom centre of the account_layout view, and the chosen
		// bank is reported to a BankSelectListener holding this activity.
		final BankPickerPopup wnd = new BankPickerPopup(context, bankList);
		wnd.setOnBankSelectedListener(new BankSelectListener(this));
		wnd.showAtLocation(this.findViewById(R.id.account_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	protected void showAccountInfo(){
		// Replacing the content view discards the first layout's views, so the fields used
		// afterwards are looked up again here. submitButton is not rebound and still refers to the
		// first layout's button.
		setContentView(R.layout.withdrawal_step2);
		
		backLayout = (LinearLayout) findViewById(R.id.layout_header_back);
		bankLayout = (LinearLayout) findViewById(R.id.layout_account_bank);
		nameEdit = (EditText) findViewById(R.id.et_name);
		amountEdit = (EditText) findViewById(R.id.et_amount);
		cancelButton = (Button)findViewById(R.id.btn_cancel);
		
		nameEdit.setText((CharSequence)accountInfo.get("name"));
		amountEdit.setText(amount);
		
		backLayout.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		// toggleKeyboard flips the keyboard's visibility rather than forcing it open, so the
		// result depends on whether the keyboard was showing.
		toggleKeyboard(context);
	}
	
	/**
	 * Hides the keyboard, then shows WithdrawConfirmPopup centred over account_layout with the
	 * balance restCash. The popup's confirm listener gets both this activity and the popup
	 * instance, and its cancel listener gets this activity.
	 */
	private void showConfirmDialog(){
		hideSoftInput();
		final WithdrawConfirmPopup wnd = new WithdrawConfirmPopup(context,
				restCash);
		wnd.setOnConfirmListener(new WithdrawConfirmListener(this, wnd));
		wnd.setOnCancelListener(new WithdrawCancelListener(this));
		wnd.showAtLocation(this.findViewById(R.id.account_layout),
				Gravity.CENTER, 0, 0);
		toggleKeyboard(context);
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.layout_header_back:
			hideSoftInput();
			finish();
			break;
		case R.id.layout_account_bank:
			hideSoftInput();
			showBankPicker();
			break;
		case R.id.btn_submit:
			validateAndSubmit();
			break;
		// The cancel button is looked up only in showAccountInfo; like the back header, it hides
		// the keyboard and finishes.
		case R.id.btn_cancel:
			hideSoftInput();
			finish();
			break;
		}
	}
	
	/**
	 * Every failing check turns the button back on before returning. The checks are: a non-empty
	 * name, an amount not above restCash, and an amount other than zero. A zero or empty amount is
	 * rejected without any message. Passing all checks only opens the confirmation dialog; no
	 * request is sent from here.
	 */
	private void validateAndSubmit(){
		// 禁用按钮,防止多次提交
		submitButton.setEnabled(false);

		String name = nameEdit.getText().toString().trim();
		if ("".equals(name)) {
			ToastUtil.show(context, R.string.chd_withdrawcash_error_name);
			submitButton.setEnabled(true);
			return;
		}

		// Stored in the field before the balance check so showAccountInfo can reuse it. An empty
		// amount counts as 0 and is rejected.
		amount = amountEdit.getText().toString().trim();
		float tmpAmount = 0;
		if (!"".equals(amount)) {
			tmpAmount = Float.parseFloat(amount);
		}
		if (restCash < tmpAmount) {
			ToastUtil.show(context, R.string.chd_withdrawcash_not_enough);
			submitButton.setEnabled(true);
			return;
		}
		if (tmpAmount == 0) {
			submitButton.setEnabled(true);
			return;
		}
		

		// 显示二次验证对话框
		showConfirmDialog();
	}
	
	/**
	 * Writes the trimmed contents of the two text fields into the session, the second one
	 * MD5-hashed, and turns on auto-login. Then it stores the reply's "token", marks the session
	 * logged in, opens the course list and finishes.
	 */
	private void saveLoginAndEnterCourses(Map map){
		// 保存用户名和密码到session中
		session.setUsername(nameEdit.getText().toString().trim());
		session.setPassword(MD5Util.md5(amountEdit.getText().toString().trim()));
		session.setAutoLogin(true);

		// 保存TOKEN的值到session里
		session.setToken((String)map.get("token"));
		// The secret key is the MD5 of the token stored on the line above, so these two steps must
		// stay in this order.
		String seckey = MD5Util.md5(session.getToken());
		session.setSecKey(seckey);
		
		session.setLoggedIn(true);

		// 跳转到课程列表界面
		Intent intent = new Intent(context, CourseListActivity.class);
		startActivity(intent);
		hideSoftInput();
		finish();
	}
}
