/*
 * Runs the checkout screen for buying one lesson. onCreate binds the views, reads the lesson JSON
 * from the intent and shows it, then asks the server for an order list number. When that number
 * arrives, the user's balance is loaded, and updatePayAmounts splits the lesson price between
 * balance and an outside payment. The fields balance, deductAmount, payAmount and balanceCoversAll
 * drive both the shown amounts and the parameters sent later. The pay button uploads the order; on
 * success the purchase is either confirmed from the balance alone or paid for through BCPay with
 * WeChat or Alipay, and all server responses come back through one listener that dispatches by
 * request tag.
 */
package com.lorratix.app.activity.wallet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.beecloud.BCPay;
import cn.beecloud.BCQuery;
import cn.beecloud.async.BCCallback;
import cn.beecloud.entity.BCReqParams.BCChannelTypes;

import com.lorratix.app.R;
import com.lorratix.app.activity.login.LoginActivity;
import com.lorratix.app.base.BaseActivity;
import com.lorratix.app.util.ToastUtil;
import com.lorratix.app.net.ParamBuilder;
import com.lorratix.app.net.UrlBuilder;
import com.lorratix.app.db.LocalDbUtil;

import java.util.HashMap;
import java.util.Map;

import org.brisarex.android.util.AppUtil;
import org.brisarex.android.util.DateUtil;
import org.brisarex.android.util.JSONUtil;
import org.brisarex.android.util.LogUtil;

/**
 * 余额
 */
public class ChecksumActivity extends BaseActivity {

	LinearLayout closeLayout;
	final String logTag = LogUtil.makeLogTag(ChecksumActivity.class);
	private Map lessonInfo = null;// 课程信息

	/**
	 * Stays 0 until the balance response is applied, so toggling the checkbox earlier computes the
	 * split as if the balance were zero.
	 */
	float balance = 0;// 余额信息
	private TextView listNumberView;// 清单号
	private TextView dateView;// 消费时间
	private TextView priceView;// 金额
	private ImageView lessonIcon;// 课程ICON
	private TextView lessonNameView;// 课程名称
	private TextView lessonPriceView;// 课程价格
	private CheckBox useBalanceBox;// 使用余额
	private TextView balanceView;// 余额信息
	private TextView deductedView;// 将会抵扣余额
	ImageView wechatChoice;// 微信
	ImageView alipayChoice;// 支付宝
	private TextView balanceAmountView;// 用于余额支付金额
	private TextView wechatAmountView;// 用于微信支付金额
	private TextView payRemainView;// 剩余待付款项
	private Button payButton;// 去付款

	
	/**
	 * Set from the intent's lessonrmb in bindLessonInfo; every split in updatePayAmounts is
	 * measured against it.
	 */
	private float lessonRmb = 0;// 课程均价
	/**
	 * The empty string means no list number has been received yet; onClick checks for it to block
	 * submitting an order.
	 */
	private String listNumber = "";// 流水号
	/**
	 * Sent as the yue parameter in submitOrder.
	 */
	private float deductAmount = 0;// 将扣款金额
	/**
	 * Amount left for WeChat or Alipay, in yuan; the pay methods turn it into fen.
	 */
	private float payAmount = 0;// 需付款金额
	/**
	 * Picks the branch after a successful order upload: confirmPurchase when true, payRemainder
	 * otherwise; also sets the costchannel sent with the order.
	 */
	private boolean balanceCoversAll = false;// 使用余额是否已经够支付该课程
	Handler handler;
	ProgressDialog progressDialog;
	/**
	 * Set when the order upload succeeds and used as the start of the bill query window in
	 * queryBills.
	 */
	private long lastOrderTime;

	protected void bindViews() {
		closeLayout = (LinearLayout) findViewById(R.id.backLayout);
		listNumberView = (TextView) findViewById(R.id.txtBillListNumber);
		dateView = (TextView) findViewById(R.id.txtBillTransDate);
		priceView = (TextView) findViewById(R.id.txtBillPriceTop);
		lessonIcon = (ImageView) findViewById(R.id.lessonIconImage);
		lessonNameView = (TextView) findViewById(R.id.txtBillLessonName);
		lessonPriceView = (TextView) findViewById(R.id.txtBillLessonPrice);
		useBalanceBox = (CheckBox) findViewById(R.id.chkBillSumBalance);
		balanceView = (TextView) findViewById(R.id.txtBillSumBalance);
		deductedView = (TextView) findViewById(R.id.txtBillDeductedAmount);
		wechatChoice = (ImageView) findViewById(R.id.rgBillSumPayWechat);
		alipayChoice = (ImageView) findViewById(R.id.rgBillSumPayAlipay);
		balanceAmountView = (TextView) findViewById(R.id.txtBillSumPayBalanceRmb);
		wechatAmountView = (TextView) findViewById(R.id.txtBillSumPayWechatRmb);
		payRemainView = (TextView) findViewById(R.id.txtBillPayRemainPrice);
		payButton = (Button) findViewById(R.id.btnBillSumPayConfirm);
	}

	protected void initData() {
		BCPay.initWechatPay(context, "YOUR_WECHAT_APP_ID");
		// The extra must be a JSON string holding subject, lessonname, lessonrmb and lessonid,
		// because later code calls toString on each value, and a missing key throws
		// NullPointerException.
		lessonInfo = JSONUtil.toMap(getIntent().getStringExtra("lessonInfo"));
		// WeChat starts selected, so the split always has a chosen channel to write to.
		selectWechat();

		bindLessonInfo();
		initPayDialog();

		// Each load or save call passes a tag, and the result string comes back here with that
		// tag; matching ignores case, and unknown tags are dropped.
		apiClient.setOnGetStringListener(new OnGetStringListener() {
			@Override
			public void onGetString(String method, String format, String result) {
				if ("getOrderNo".equalsIgnoreCase(method)) {
					handleListNumberResponse(result);
				} else if ("getRestCash".equalsIgnoreCase(method)) {
					handleBalanceResponse(result);
				} else if ("submitOrderInfo".equalsIgnoreCase(method)) {
					handleOrderResponse(result);
				} else if ("submitBuyCourse".equalsIgnoreCase(method)) {
					handlePurchaseResponse(result);
				}
			}
		});
		// Any other message from the client only dismisses the progress dialog that queryBills and
		// the pay methods show.
		apiClient.setOnOtherMessageListener(new OnOtherMessageListener() {
			@Override
			public void onOtherMessage(int what, int arg1, int arg2, Object obj) {
				progressDialog.dismiss();
			}
		});
		// Starts the request chain: a successful list-number response triggers the balance request
		// in applyListNumber.
		requestListNumber();
	}

	protected void bindListeners() {
		closeLayout.setOnClickListener(this);
		// Unchecking or checking the box recomputes the split with the last balance received.
		useBalanceBox
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						updatePayAmounts(balance);
					}
				});
		wechatChoice.setOnClickListener(this);
		alipayChoice.setOnClickListener(this);
		payButton.setOnClickListener(this);
	}

	/**
	 * 绑定课程列表
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void bindLessonInfo() {
		// subject is itself a JSON string inside the lesson map, so it is parsed a second time.
		Map subject = JSONUtil.toMap(lessonInfo.get("subject").toString());
		// 课程图标
		String iconUrl = subject.get("iconurl").toString();
		String imageUrl = UrlBuilder.getImageUrl(context, iconUrl);
		imageLoader.displayImage(imageUrl, lessonIcon);
		// 课程名称
		lessonNameView.setText(lessonInfo.get("lessonname").toString());
		// 课程单价
		lessonRmb = Float.parseFloat(lessonInfo.get("lessonrmb").toString());
		// yuan_text is a format resource filled with a float, reused for every amount shown on
		// this screen.
		String rmbString = String.format(getResources().getString(
				R.string.yuan_text), lessonRmb);
		lessonPriceView.setText(rmbString);
		priceView.setText(rmbString);
	}

	/**
	 * 更新抵扣余额数目和金额
	 */
	private void updatePayAmounts(float balance) {
		// Worked case with a price of 30: balance 50 and box checked gives deduct 30 and pay 0;
		// balance 20 and checked gives deduct 20 and pay 10; box unchecked gives deduct 0 and pay
		// 30.
		if (useBalanceBox.isChecked()) {
			// Uses >=, so a balance exactly equal to the price counts as covering it all.
			if (balance >= lessonRmb) {
				balanceCoversAll = true;
				deductAmount = lessonRmb;
				String deductAmountString = String.format(getResources()
						.getString(R.string.yuan_text), lessonRmb);
				deductedView.setText(deductAmountString);
				payAmount = 0;
				String payAmountString = String.format(getResources()
						.getString(R.string.yuan_text), payAmount);
				showBalanceDeduct(payAmount);
				showWechatDeduct(payAmount);
				payRemainView.setText(payAmountString);
			} else {
				balanceCoversAll = false;
				deductAmount = balance;
				String deductAmountString = String.format(getResources()
						.getString(R.string.yuan_text), balance);
				deductedView.setText(deductAmountString);
				payAmount = lessonRmb - balance;
				String payAmountString = String.format(getResources()
						.getString(R.string.yuan_text), payAmount);
				payRemainView.setText(payAmountString);
				// With WeChat selected, payAmount goes to balanceAmountView and 0 to
				// wechatAmountView; with Alipay selected, the other way round. The same pattern
				// repeats in the unchecked branch.
				if (wechatChoice.isSelected()) {
					showBalanceDeduct(payAmount);
					showWechatDeduct(0);
				}
				if (alipayChoice.isSelected()) {
					showBalanceDeduct(0);
					showWechatDeduct(payAmount);
				}
			}
		} else {
			balanceCoversAll = false;
			deductAmount = 0;
			String deductAmountString = String.format(getResources()
					.getString(R.string.yuan_text), 0.0);
			deductedView.setText(deductAmountString);
			payAmount = lessonRmb;
			String payAmountString = String.format(getResources().getString(
					R.string.yuan_text), payAmount);
			payRemainView.setText(payAmountString);
			if (wechatChoice.isSelected()) {
				showBalanceDeduct(payAmount);
				showWechatDeduct(0);
			}
			if (alipayChoice.isSelected()) {
				showBalanceDeduct(0);
				showWechatDeduct(payAmount);
			}
		}
	}

	/**
	 * 查询支付订单
	 * 
	 * @param channelType
	 *            支付渠道
	 */
	private void queryBills(BCChannelTypes channelType) {

		progressDialog.show();
		// Asks for bills of this list number created between the order upload time and now,
		// passing 0 and 5 as paging arguments; results go to queryCallback.
		BCQuery.getInstance().queryBillsAsync(channelType, listNumber,
				lastOrderTime, System.currentTimeMillis(), 0, 5, queryCallback);

	}

	/**
	 * 更新清单号和日期周
	 * 
	 * @param map
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void applyListNumber(Map map) {
		// The server key is listnum; the value is also sent later as listnumber and used as the
		// bill number for BCPay.
		listNumber = map.get("listnum").toString();
		listNumberView.setText(listNumber);
		// The date shown is the device's current time, not a time from the server.
		String dateString = DateUtil
				.millisecond2GBKTimeWithDay(System.currentTimeMillis());
		dateView.setText(dateString);
		// 获取用户余额
		loadBalance();
	}

	/**
	 * 设置微信抵扣金额
	 * 
	 * @param amt
	 */
	private void showWechatDeduct(float amt) {
		String amoutString = String.format(getResources().getString(
				R.string.yuan_text), amt);
		wechatAmountView.setText(amoutString);
	} // end of showWechatDeduct()

	/**
	 * 设置余额抵扣金额
	 * 
	 * @param amt
	 */
	private void showBalanceDeduct(float amt) {
		String amoutString = String.format(getResources().getString(
				R.string.yuan_text), amt);
		balanceAmountView.setText(amoutString);
	}

	/**
	 * 更新余额
	 * 
	 * @param map
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void applyRemainder(Map map) {
		// Throws NumberFormatException if remainderrmb is not numeric text.
		balance = Float.parseFloat(map.get("remainderrmb")
				.toString());
		String totalString = String.format(getResources().getString(
				R.string.yuan_text), balance);
		balanceView.setText(totalString);
		// Recomputes the split now that the real balance is known.
		updatePayAmounts(balance);
	}

	/**
	 * 初始化支付对话框
	 */
	private void initPayDialog() {
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message arg0) {
				return false;
			}
		});

		// Shown by queryBills and both pay methods and dismissed by the other-message listener; it
		// can be cancelled, so the user can back out of a stalled wait.
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("正在启动支付界面，请稍候...");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);

	}

	/**
	 * 获取课程订单号
	 */
	final void requestListNumber() {
		Map params = new HashMap();
		params.put("lessonid", lessonInfo.get("lessonid").toString());

		String url = UrlBuilder.getApiUrl(context, "api/bskcashcost/createlistnum");
		// The tag getOrderNo routes the response to handleListNumberResponse.
		apiClient.load(context, null, null, "POST", "getOrderNo", url, "",
				ParamBuilder.build(context, params));
	}

	/**
	 * 获取用户余额信息
	 */
	private void loadBalance() {
		HashMap params = new HashMap();

		String url = UrlBuilder.getApiUrl(context, "api/bskbill/remainderrmb");
		// The tag getRestCash routes the response to handleBalanceResponse.
		apiClient.load(context, null, null, "POST", "getRestCash", url, "",
				ParamBuilder.build(context, params));
	}

	/**
	 * 提交订单流水
	 */
	@SuppressWarnings("unchecked")
	private void submitOrder() {
		Map params = new HashMap();
		params.put("lessonid", lessonInfo.get("lessonid").toString());
		// String.valueOf on a float gives text such as 20.0 for a deduction of 20.
		params.put("yue", String.valueOf(deductAmount));
		params.put("listnumber", listNumber);
		// Channel is balance when it covers the whole price; otherwise WeChat if that image is
		// selected, and Alipay in every other case.
		if (balanceCoversAll) {
			params.put("costchannel", "余额");
		} else {
			if (wechatChoice.isSelected()) {
				params.put("costchannel", "微信");
			} else {
				params.put("costchannel", "支付宝");
			}
		}

		String url = UrlBuilder.getApiUrl(context, "api/bskcashcost/uploadlist");
		// The tag submitOrderInfo routes the response to handleOrderResponse.
		apiClient.save(context, null, null, "POST", "submitOrderInfo", url, "",
				ParamBuilder.build(context, params), null, null, null);
	}

	/**
	 * 微信支付
	 */
	private void payWechat() {
		progressDialog.show();

		Map<String, String> optional = new HashMap<String, String>();
		optional.put("testkey1", "测试value值1");

		// No payment request is sent unless the WeChat app is installed and supports payment.
		if (BCPay.isWXAppInstalledAndSupported()
				&& BCPay.isWXPaySupported()) {
			// Converts yuan to fen; the cast truncates, so 10.5 becomes 1050 and any part below
			// one fen is dropped, not rounded.
			int money = (int) (payAmount * 100);
			String billTitle = String.format(
					getString(R.string.pay_bill_for_lesson),
					"课程id为" + lessonInfo.get("lessonid").toString());

			// listNumber is the bill number, tying this payment to the order just uploaded.
			BCPay.getInstance(context).reqWXPaymentAsync(billTitle, // 订单标题
					money, // 订单金额(分)
					listNumber, // 订单流水号
					null, // 扩展参数(可以null)
					wechatCallback); // 支付完成后回调入口

		}
	}

	/**
	 * 支付宝支付
	 */
	private void payAlipay() {
		progressDialog.show();

		Map<String, String> optional = new HashMap<String, String>();
		optional.put("paymentid", "");
		optional.put("consumptioncode", "consumptionCode");
		optional.put("money", "2");
		int money = (int) (payAmount * 100);
		String billTitle = String.format(getString(R.string.pay_bill_for_lesson),
				"课程id为" + lessonInfo.get("lessonid").toString());

		// Result goes to the same wechatCallback used by payWechat.
		BCPay.getInstance(context).reqAliPaymentAsync(billTitle, // 订单标题
				money, // 订单金额(分)
				listNumber, // 订单流水号
				null, // 扩展参数(可以null)
				wechatCallback); // 支付完成后回调入口

	}

	/**
	 * 选中微信
	 */
	private void selectWechat() {
		// The selected choice is disabled, so tapping it again fires no click; only the other
		// choice stays tappable.
		wechatChoice.setEnabled(false);
		wechatChoice.setSelected(true);
		alipayChoice.setEnabled(true);
		alipayChoice.setSelected(false);
	}

	/**
	 * 选中支付宝
	 */
	private void selectAlipay() {
		wechatChoice.setEnabled(true);
		wechatChoice.setSelected(false);
		alipayChoice.setEnabled(false);
		alipayChoice.setSelected(true);
	}

	/**
	 * 获取清单号响应
	 * 
	 * @param result
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected void handleListNumberResponse(String result) {
		// Codes handled: 1000 applies the number, -1 sends the user to login, -2 marks the lesson
		// bought and closes, -999 only toasts; any other code does nothing. A non-integer code
		// throws NumberFormatException.
		Map data = JSONUtil.toMap(result);

		// A reply without code is treated as no server response.
		if (data.get("code") != null) {
			switch (Integer.valueOf(data.get("code").toString())) {
			case 1000:
				applyListNumber(data);
				break;
			case -1:// 请重新登录
				if (data.get("msg") != null) {
					ToastUtil.showToast(context, data.get("msg")
							.toString());
				}
				startActivity(new Intent(context, LoginActivity.class));
				beforeFinish();
				finish();
				break;
			case -2:
				if (data.get("msg") != null) {
					ToastUtil.showToast(context, data.get("msg")
							.toString());
				}
				// 课程已被选择
				Map<String, Object> params = new HashMap<String, Object>();
				// Writes the bought status into the local choice table for this lesson, so local
				// lists show it as bought before the screen closes.
				params.put("status", getString(R.string.lesson_status_buy));
				LocalDbUtil.update(context, "tf_bskchoicelist",
						params, "lessonid=?", new String[] { lessonInfo.get(
								"lessonid").toString() });
				beforeFinish();
				finish();
				break;
			case -999:
				if (data.get("msg") != null) {
					ToastUtil.showToast(context, data.get("msg")
							.toString());
				}
				break;
			}
		} else {
			ToastUtil.showToastRes(context, R.string.server_no_response);
		}
	}

	/**
	 * 余额响应
	 * 
	 * @param result
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void handleBalanceResponse(String result) {
		Map data = JSONUtil.toMap(result);

		if (data.get("code") != null) {
			switch (Integer.valueOf(data.get("code").toString())) {
			case 1000:
				applyRemainder(data);
				break;
			case -1:// 请重新登录
				if (data.get("msg") != null) {
					ToastUtil.showToast(context, data.get("msg")
							.toString());
				}
				startActivity(new Intent(context, LoginActivity.class));
				beforeFinish();
				finish();
				break;
			// Here -2 only shows the message, unlike the list-number handler, which marks the
			// lesson bought.
			case -2:
				if (data.get("msg") != null) {
					ToastUtil.showToast(context, data.get("msg")
							.toString());
				}
				break;
			case -999:
				if (data.get("msg") != null) {
					ToastUtil.showToast(context, data.get("msg")
							.toString());
				}
				break;
			}
		} else {
			ToastUtil.showToastRes(context, R.string.server_no_response);
		}
	}

	/**
	 * 订单流水响应
	 * 
	 * @param result
	 */
	@SuppressWarnings("unchecked")
	protected void handleOrderResponse(String result) {
		Map data = JSONUtil.toMap(result);

		if (data.get("code") != null) {
			switch (Integer.valueOf(data.get("code").toString())) {
			case 1000:
				lastOrderTime = System.currentTimeMillis();// 更新订单声称时间戳
				// Balance-only orders skip the outside payment and confirm straight away.
				if (balanceCoversAll) {// 余额已支持全额支付
					confirmPurchase();
				} else {// 取出需要支付
					payRemainder();
				}
				break;
			case -1:// 请重新登录
				if (data.get("msg") != null) {
					ToastUtil.showToast(context, data.get("msg")
							.toString());
				}
				startActivity(new Intent(context, LoginActivity.class));
				beforeFinish();
				finish();
				break;
			case -2:
				if (data.get("msg") != null) {
					ToastUtil.showToast(context, data.get("msg")
							.toString());
				}
				break;
			case -999:
				if (data.get("msg") != null) {
					ToastUtil.showToast(context, data.get("msg")
							.toString());
				}
				break;
			}
		} else {
			ToastUtil.showToastRes(context, R.string.server_no_response);
		}
	}

	/**
	 * 支付响应
	 */
	final BCCallback wechatCallback = new PayResultCallback(this);

	/**
	 * 查询支付流水回调
	 */
	final BCCallback queryCallback = new BillQueryCallback(this);

	/**
	 * 购买课程
	 */
	final void confirmPurchase() {
		// Confirms the purchase by list number alone; the tag submitBuyCourse routes the response
		// to handlePurchaseResponse.
		Map params = new HashMap();
		params.put("listnumber", listNumber);

		String url = UrlBuilder.getApiUrl(context, "api/bskcashcost/confirmlist");
		apiClient.save(context, null, null, "POST", "submitBuyCourse", url, "",
				ParamBuilder.build(context, params), null, null, null);
	}

	/**
	 * 购买课程响应
	 * 
	 * @param result
	 */
	@SuppressWarnings("unchecked")
	protected void handlePurchaseResponse(String result) {
		Map data = JSONUtil.toMap(result);

		if (data.get("code") != null) {
			switch (Integer.valueOf(data.get("code").toString())) {
			case 1000:
				ToastUtil.showToastRes(context, R.string.order_success);
				// Both session flags mark lesson lists for refresh, so the new purchase appears
				// there.
				session.setLessonsChanged(true);
				session.setMineChanged(true);// 用于刷新课程列表“我的”新标示
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("status", getString(R.string.lesson_status_buy));
				// Same local status update as the -2 case of the list-number response.
				LocalDbUtil.update(context, "tf_bskchoicelist",
						params, "lessonid=?", new String[] { lessonInfo.get(
								"lessonid").toString() });
				beforeFinish();
				finish();
				break;
			case -1:// 请重新登录
				if (data.get("msg") != null) {
					ToastUtil.showToast(context, data.get("msg")
							.toString());
				}
				startActivity(new Intent(context, LoginActivity.class));
				beforeFinish();
				finish();
				break;
			case -2:
				if (data.get("msg") != null) {
					ToastUtil.showToast(context, data.get("msg")
							.toString());
				}
				break;
			case -999:
				if (data.get("msg") != null) {
					ToastUtil.showToast(context, data.get("msg")
							.toString());
				}
				break;
			}
		} else {
			ToastUtil.showToastRes(context, R.string.server_no_response);
		}
	}

	/**
	 * 完成支付流程
	 */
	private void payRemainder() {
		// Called only when the balance does not cover the price, so payAmount is normally
		// positive; with a price of 0 and the box unchecked nothing is requested.
		if (payAmount > 0) {
			if (wechatChoice.isSelected()) { // 微信支付
				payWechat();
			}
			if (alipayChoice.isSelected()) { // 支付宝支付
				payAlipay();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backLayout:
			beforeFinish();
			finish();
			break;
		case R.id.rgBillSumPayWechat:
			selectWechat();
			// Switching channel rewrites which amount view holds the remaining amount.
			updatePayAmounts(balance);
			break;
		case R.id.rgBillSumPayAlipay:
			selectAlipay();
			updatePayAmounts(balance);
			break;
		case R.id.btnBillSumPayConfirm:
			// The list number arrives asynchronously; until it does, an order cannot be uploaded.
			if ("".equals(listNumber)) {// 清单号未获取
				ToastUtil.showToastRes(context, R.string.list_number_empty);
				return;
			}
			submitOrder();

			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Tints the system bar before the layout is set.
		AppUtil.initSystemBar((Activity) context, R.color.header_bg);
		setContentView(R.layout.activity_checksum);
		// Views must be bound first because initData calls selectWechat and bindLessonInfo, which
		// use them.
		bindViews();
		initData();
		bindListeners();
	}

}
