/*
 * Lets the user pick any of six course-type slots on a square FilterView, plus a region for one
 * slot, then opens AddCourseActivity with the picks as JSON. Course types and regions are fetched
 * once and cached as JSON in the session, and later visits rebuild from that cache without a
 * request. applyTypes copies each known type's open flag, id and name into the session's per-slot
 * fields, and createFilterView reads them back to build the view. The selectedItem flags track the
 * picks and, on confirm, become type maps in slot order.
 */
package com.lorratix.app.activity.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorratix.app.R;
import com.lorratix.app.activity.login.LoginActivity;
import com.lorratix.app.base.BaseActivity;
import com.lorratix.app.net.ParamBuilder;
import com.lorratix.app.net.UrlBuilder;
import com.lorratix.app.util.ToastUtil;
import com.lorratix.app.view.AreaPopupWindow;
import com.lorratix.app.view.FilterView;
import com.lorratix.app.view.PopupHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brisarex.android.util.AppUtil;
import org.brisarex.android.util.JSONUtil;
import org.brisarex.android.util.LogUtil;

public class ChooseTestActivity extends BaseActivity {
	private final String logTag = LogUtil.makeLogTag(ChooseTestActivity.class);

	private LinearLayout backLayout; //back button layout
	private LinearLayout filterContainer;// 筛选条件容器
	LinearLayout resetLayout;// 重置layout
	private LinearLayout areaLayout;// 区域选择
	TextView titleText;
	Button confirmButton;// 确定按钮

	FilterView filterView;

	/**
	 * Index N matches the session's item N fields and FilterView's setSelectedItemN.
	 */
	boolean selectedItem0 = false;
	boolean selectedItem1 = false;
	boolean selectedItem2 = false;
	boolean selectedItem3 = false;
	boolean selectedItem4 = false;
	boolean selectedItem5 = false;

	private List typeList = new ArrayList();// 服务器获得的课程类型
	private List selectedTypes = new ArrayList();
	private List areaList = new ArrayList();// 服务器获得的区域类型
	/**
	 * Holds the last chosen region and is restored into the area popup the next time it opens.
	 */
	Map selectedArea = null;
	/**
	 * Defaults to "0" and is sent only with slot 3.
	 */
	String areaId = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtil.initSystemBar((Activity) context, 2131230742);
		setContentView(R.layout.activity_choose_test);

		initViews();
		initData();
		setListeners();
	}

	/**
	 * Caches the type list in the session so loadTypes skips the request next time, then fills the
	 * slots from it.
	 */
	private void handleTypeResult(Map map) {
		if (map.get("result") != null) {
			typeList = (List) map.get("result");
			session.setCourseTypeJson(JSONUtil.toJson(typeList));

			applyTypes();
		} else {
			ToastUtil.show(context, R.string.msg_err_json);
		}
	}

	/**
	 * Only caches the areas; nothing is redrawn, because showAreaPopup reads areaList when it
	 * opens.
	 */
	private void handleAreaResult(Map map) {
		if (map.get("result") != null) {
			areaList = (List) map.get("result");
			session.setAreaJson(JSONUtil.toJson(areaList));
		} else {
			ToastUtil.show(context, R.string.msg_err_json);
		}
	}

	/**
	 * An empty cached string means no types are stored yet, so they are requested. Otherwise the
	 * cached list is applied at once, with no network call.
	 */
	private void loadTypes() {
		if ("".equals(session.getCourseTypeJson())) {
			Map params = new HashMap();
			apiClient.load(context, null, null, "POST", "getCourseType",
					UrlBuilder.build(context, "api/bsklessontype/lessontype"), "",
					ParamBuilder.build(context, params));
		} else {
			typeList = JSONUtil.toList(session.getCourseTypeJson());
			applyTypes();
		}
	}

	/**
	 * Maps server type ids to fixed slots: 8 to slot 0, 5 to 1, 1 to 2, 2 to 3, 6 to 4 and 7 to 5.
	 * Ids are compared as text through String.valueOf, so a numeric 8 and a string "8" both match.
	 * Types with other ids are skipped, and a slot whose id never appears keeps whatever the
	 * session held before.
	 */
	private void applyTypes() {
		for (int i = 0; i < typeList.size(); i++) {
			Map map = (Map) typeList.get(i);
			if ("8".equals(String
					.valueOf(map.get("id")))) {
				session.setItem0Opened(String.valueOf(map.get("isopened")));
				session.setItem0Id(String.valueOf(map.get("id")));
				session.setItem0Name((String) map.get("typename"));
			} else if ("5"
					.equals(String.valueOf(map.get("id")))) {
				session.setItem1Opened(String.valueOf(map.get("isopened")));
				session.setItem1Id(String.valueOf(map.get("id")));
				session.setItem1Name((String) map.get("typename"));
			} else if ("1"
					.equals(String.valueOf(map.get("id")))) {
				session.setItem2Opened(String.valueOf(map.get("isopened")));
				session.setItem2Id(String.valueOf(map.get("id")));
				session.setItem2Name((String) map.get("typename"));
			} else if ("2"
					.equals(String.valueOf(map.get("id")))) {
				session.setItem3Opened(String.valueOf(map.get("isopened")));
				session.setItem3Id(String.valueOf(map.get("id")));
				session.setItem3Name((String) map.get("typename"));
			} else if ("6"
					.equals(String.valueOf(map.get("id")))) {
				session.setItem4Opened(String.valueOf(map.get("isopened")));
				session.setItem4Id(String.valueOf(map.get("id")));
				session.setItem4Name((String) map.get("typename"));
			} else if ("7"
					.equals(String.valueOf(map.get("id")))) {
				session.setItem5Opened(String.valueOf(map.get("isopened")));
				session.setItem5Id(String.valueOf(map.get("id")));
				session.setItem5Name((String) map.get("typename"));
			}
		}

		// Built after the loop so the view reads the slot values just written.
		createFilterView();
	}

	private void createFilterView() {
		filterView = new FilterView(context, session.getItem0Opened(),
				session.getItem1Opened(), session.getItem2Opened(),
				session.getItem3Opened(), session.getItem4Opened(),
				session.getItem5Opened());
		// The view is square, with each side equal to the screen width, and is pinned to the top
		// of the container.
		filterView.setCount(6);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				session.getScreenWidth(), session.getScreenWidth());
		layoutParams.gravity = Gravity.TOP;
		filterView.setLayoutParams(layoutParams);
		filterView.setOnTouchListener(new TypeTouchListener(this));
		filterContainer.addView(filterView);
	}

	/**
	 * Follows the same cache-or-request pattern as loadTypes.
	 */
	private void loadAreas() {
		if ("".equals(session.getAreaJson())) {
			Map params = new HashMap();
			apiClient.load(context, null, null, "POST", "getAreaInfo",
					UrlBuilder.build(context, "api/bsklessonregion/lessonregion"),
					"", ParamBuilder.build(context, params));
		} else {
			areaList = JSONUtil.toList(session.getAreaJson());
		}
	}

	/**
	 * Slot 3 is the only slot that sends a region. If there are no regions, that slot is
	 * unselected and redrawn and a toast is shown. Otherwise a new popup is built, the earlier
	 * choice is restored through PopupHelper, and the popup is centred on the view with that id.
	 */
	final void showAreaPopup() {
		if (areaList == null || areaList.size() == 0) {
			selectedItem3 = false;
			filterView.setSelectedItem3(selectedItem3);
			filterView.invalidate();

			ToastUtil.show(context, R.string.msg_no_area_data);
		} else {
			AreaPopupWindow areaPopupWindow = new AreaPopupWindow(
					(Activity) context, areaList);
			if (selectedArea != null) {
				PopupHelper.restoreSelection(selectedArea);
			}

			areaPopupWindow.setAreaListener(new AreaItemListener(this));

			areaPopupWindow.setCloseListener(new AreaDismissListener(this));

			areaPopupWindow.showAtLocation(
					ChooseTestActivity.this
							.findViewById(2131427392), Gravity.CENTER,
					0, 0);
		}
	}

	/**
	 * Code -1 shows msg, opens LoginActivity and finishes; 1000 is read as the type list; -999 and
	 * -2 only show msg. A reply without a code shows the JSON error toast.
	 */
	protected void onGetString(String responseString) {
		Map map = JSONUtil.toMap(responseString);
		if (map.get("code") != null) {
			switch (Integer.valueOf(map.get("code").toString())) {
			case -999:
				if (map.get("msg") != null) {
					ToastUtil.showText(context, map.get("msg").toString());
				}
				break;
			case -2:
				if (map.get("msg") != null) {
					ToastUtil.showText(context, map.get("msg").toString());
				}
				break;
			case -1:
				if (map.get("msg") != null) {
					ToastUtil.showText(context, map.get("msg").toString());
				}
				startActivity(new Intent(context, LoginActivity.class));
				hideSoftInput();
				finish();
				break;
			case 1000:
				handleTypeResult(map);
				break;
			default:
				break;
			}
		} else {
			ToastUtil.show(context, R.string.msg_err_json);
		}
	}

	/**
	 * Same code handling as onGetString, except that code 1000 is read as the region list.
	 */
	protected void onOtherMessage(String responseString) {
		Map map = JSONUtil.toMap(responseString);
		if (map.get("code") != null) {
			switch (Integer.valueOf(map.get("code").toString())) {
			case -999:
				if (map.get("msg") != null) {
					ToastUtil.showText(context, map.get("msg").toString());
				}
				break;
			case -2:
				if (map.get("msg") != null) {
					ToastUtil.showText(context, map.get("msg").toString());
				}
				break;
			case -1:
				if (map.get("msg") != null) {
					ToastUtil.showText(context, map.get("msg").toString());
				}
				startActivity(new Intent(context, LoginActivity.class));
				hideSoftInput();
				finish();
				break;
			case 1000:
				handleAreaResult(map);
				break;
			default:
				break;
			}
		} else {
			ToastUtil.show(context, R.string.msg_err_json);
		}
	}

	protected void initViews() {
		backLayout = (LinearLayout) findViewById(2131427342);
		filterContainer = (LinearLayout) findViewById(R.id.choose_filter_container);
		resetLayout = (LinearLayout) findViewById(R.id.choose_reset_layout);
		areaLayout = (LinearLayout) findViewById(R.id.choose_area_layout);

		titleText = (TextView) findViewById(R.id.choose_area_text);
		confirmButton = (Button) findViewById(R.id.choose_confirm_btn);
	}

	protected void initData() {
		// The listeners are set before the loads so that replies reach this screen.
		apiClient.setOnGetStringListener(new ChooseStringListener(this));
		apiClient.setOnOtherMessageListener(new ChooseOtherListener(this));

		loadTypes();
		loadAreas();
	}

	/**
	 * Clears all six picks, pushes them to the view and hides the reset area; the view is not
	 * invalidated here.
	 */
	protected void resetSelection() {
		selectedItem5 = false;
		selectedItem4 = false;
		selectedItem3 = false;
		selectedItem2 = false;
		selectedItem1 = false;
		selectedItem0 = false;
		filterView.setSelectedItem0(selectedItem0);
		filterView.setSelectedItem1(selectedItem1);
		filterView.setSelectedItem2(selectedItem2);
		filterView.setSelectedItem3(selectedItem3);
		filterView.setSelectedItem4(selectedItem4);
		filterView.setSelectedItem5(selectedItem5);
		resetLayout.setVisibility(View.INVISIBLE);
	}

	protected void setListeners() {
		backLayout.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		areaLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case 2131427342:// 返回
			hideSoftInput();
			finish();
			break;
		case R.id.choose_area_layout:// 区域选择
			showAreaPopup();
			break;
		case R.id.choose_confirm_btn:// 提交
			// typeList is empty when no types were loaded or cached, so there is nothing to choose
			// from.
			if (typeList.size() == 0) {
				ToastUtil.show(context, R.string.msg_option_data_none);
			} else {
				Intent intent = new Intent(context, AddCourseActivity.class);
				intent.putExtra("from", getIntent().getStringExtra("from"));

				// 组装每一个课程
				selectedTypes = new ArrayList();

				if (selectedItem0) {
					Map map = new HashMap();
					map.put("id", session.getItem0Id());
					map.put("typename", session.getItem0Name());
					map.put("georegionid", "0");
					selectedTypes.add(map);
				}
				if (selectedItem1) {
					Map map = new HashMap();
					map.put("id", session.getItem1Id());
					map.put("typename", session.getItem1Name());
					map.put("georegionid", "0");
					selectedTypes.add(map);
				}
				if (selectedItem2) {
					Map map = new HashMap();
					map.put("id", session.getItem2Id());
					map.put("typename", session.getItem2Name());
					map.put("georegionid", "0");
					selectedTypes.add(map);
				}
				// Only slot 3 carries the chosen areaId; every other slot sends "0".
				if (selectedItem3) {
					Map map = new HashMap();
					map.put("id", session.getItem3Id());
					map.put("typename", session.getItem3Name());
					map.put("georegionid", areaId);
					selectedTypes.add(map);
				}
				if (selectedItem4) {
					Map map = new HashMap();
					map.put("id", session.getItem4Id());
					map.put("typename", session.getItem4Name());
					map.put("georegionid", "0");
					selectedTypes.add(map);
				}
				if (selectedItem5) {
					Map map = new HashMap();
					map.put("id", session.getItem5Id());
					map.put("typename", session.getItem5Name());
					map.put("georegionid", "0");
					selectedTypes.add(map);
				}

				intent.putExtra("coursetype", JSONUtil.toJson(selectedTypes));
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
}
