/*
 * Lists the lessons of a chosen course type and lets the user submit the selected ones to the
 * server's choice list. The types come as a JSON list in the "coursetype" extra. The first type
 * becomes current, and loadCourseInfo fetches its lessons at startup and on refresh. onGetString
 * handles code 1000 by storing the result in courseList and posting message 1 to a handler on a
 * private HandlerThread. onOtherMessage handles code 1000 by opening CourseListActivity for the
 * current type. The submit area starts disabled and is enabled only after a non-empty lesson list
 * arrives.
 */
package com.lorratix.app.activity.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.lorratix.app.R;
import com.lorratix.app.activity.CourseListActivity;
import com.lorratix.app.activity.login.LoginActivity;
import com.lorratix.app.base.BaseActivity;
import com.lorratix.app.net.ParamBuilder;
import com.lorratix.app.net.UrlBuilder;
import com.lorratix.app.util.ToastUtil;
import com.lorratix.app.view.CoursePopupWindow;
import com.lorratix.app.view.pulltorefresh.OnRefreshListener;
import com.lorratix.app.view.pulltorefresh.PullMode;
import com.lorratix.app.view.pulltorefresh.PullRefreshEvent;
import com.lorratix.app.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brisarex.android.util.AppUtil;
import org.brisarex.android.util.JSONUtil;
import org.brisarex.android.util.LogUtil;

public class AddCourseActivity extends BaseActivity implements
		OnRefreshListener {
	private final String logTag = LogUtil.makeLogTag(AddCourseActivity.class);

	private HandlerThread handlerThread;
	private CourseHandler handler;
	
	private RelativeLayout parentLayout;
	private LinearLayout backLayout; //back button layout
	private LinearLayout typeLayout;
	LinearLayout submitLayout;
	TextView typeText;
	TextView areaText;

	PullToRefreshListView listView;
	CoursePopupWindow popupWindow;

	CourseAdapter adapter;
	/**
	 * Replaced rather than cleared on each reply; codes -999 and -2 swap in a new empty list
	 * before posting message 1.
	 */
	List courseList = new ArrayList();
	List selectedList = new ArrayList();
	private List courseTypes = new ArrayList();

	String typeName = "";
	String typeId = "";
	/**
	 * Comes from the first incoming type; loadCourseInfo sends it only for the "mine" area type.
	 */
	String georegionId = "0";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtil.initSystemBar((Activity) context, 2131230742);
		setContentView(R.layout.activity_add_course);

		displayImageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(2130837717)
		.showImageForEmptyUri(2130837717)
		.showImageOnFail(2130837717)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.displayer(new SimpleBitmapDisplayer())
		.build();

		initViews();
		initData();
		setListeners();
	}

	/**
	 * Always sends the current type id. The region goes out only when typeName equals the
	 * course_type_area_mine string. Example: typeName equal to that string with georegionId "12"
	 * sends georegionid "12"; any other type sends "0".
	 */
	final void loadCourseInfo() {// 拉取课程表信息
		Map params = new HashMap();
		params.put("typeid", typeId);
		if (getString(R.string.course_type_area_mine).equals(typeName)) {
			params.put("georegionid", georegionId);
		} else {
			params.put("georegionid", "0");
		}

		apiClient.load(context, null, null, "POST", "getCourseInfo",
				UrlBuilder.build(context, "api/bsklesson/lesson"), "",
				ParamBuilder.build(context, params));
	}

	/**
	 * Sends one JSON object per selected lesson, holding only its id. Two selections with ids 3
	 * and 9 give two entries, and the list's toString text, in "[a, b]" form, goes out as the
	 * "lessons" parameter.
	 */
	private void submitCourses() {
		Map p = new HashMap();
		List list = new ArrayList();
		Map map = new HashMap();
		// The same map is reused on every pass; its id is overwritten and handed to
		// JSONUtil.toJson before the next pass.
		for (int i = 0; i < selectedList.size(); i++) {
			map.put("id", String.valueOf(((Map) selectedList.get(i)).get("id")));
			list.add(JSONUtil.toJson(map));
		}
		p.put("lessons", list.toString());
		apiClient.save(context, null, null, "POST", "addCourseInfo",
				UrlBuilder.build(context, "api/bskchoice/add2choicelist"), "",
				ParamBuilder.build(context, p), null, null, null);
	}

	/**
	 * Forwards the incoming "from" extra and packs the current type as JSON with keys id, typename
	 * and georegionid.
	 */
	private void openCourseList() {
		Intent intent = new Intent(context, CourseListActivity.class);
		intent.putExtra("from", getIntent().getStringExtra("from"));

		Map map = new HashMap();
		map.put("id", typeId);
		map.put("typename", typeName);
		map.put("georegionid", georegionId);
		intent.putExtra("courseType", JSONUtil.toJson(map));

		// Both change flags are set on the shared session before the course list is started.
		session.setCoursesChanged(true);
		session.setChoicesChanged(true);
		// REORDER_TO_FRONT brings an existing CourseListActivity in this task forward instead of
		// stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	@Override
	public void onRefresh(PullRefreshEvent event) {// 下拉时
		loadCourseInfo();
	}

	/**
	 * Left empty, so a load-more event does nothing; only onRefresh reloads.
	 */
	@Override
	public void onLoadMore(PullRefreshEvent event) {
	}

	/**
	 * A reply without a result key is shown as a JSON error. Submit and area are enabled for a
	 * non-empty list, but nothing here disables them again if a later list is empty.
	 */
	private void handleCourseInfo(Map map) {
		if (map.get("result") != null) {
			courseList = (List) map.get("result");
			if (courseList.size() > 0) {
				submitLayout.setEnabled(true);
				areaText.setEnabled(true);
			}
			handler.sendEmptyMessage(1);
		} else {
			ToastUtil.show(context, R.string.msg_err_json);
		}
	}

	/**
	 * A second tap on the type area closes an open popup; otherwise a fresh popup is built each
	 * time.
	 */
	private void togglePopup() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			showPopup();
		}
	}

	private void showPopup() {
		if (courseTypes == null || courseTypes.size() == 0) {
			ToastUtil.show(context, R.string.msg_no_filter_data);
		} else {
			popupWindow = new CoursePopupWindow(this, parentLayout, typeLayout, courseTypes);

			popupWindow.setItemListener(new PopupItemListener(this));
			
			// The vertical offset is half the height left in parentLayout after typeLayout.
			// Example: a parent of 1200 px and a type row of 100 px gives (1200 - 100) / 2 = 550.
			popupWindow.showAsDropDown(typeLayout, 0,
					(parentLayout.getMeasuredHeight() - typeLayout.getHeight()) / 2);
		}
	}

	/**
	 * The refresh indicator is stopped first, so it ends whatever the reply is. Codes -999 and -2
	 * empty the list and show msg. Code -1 shows msg, opens LoginActivity and finishes. Code 1000
	 * loads the result, and other codes are ignored. A reply without a code shows the JSON error
	 * toast.
	 */
	protected void onGetString(String responseString) {
		listView.onRefreshComplete();
		Map map = JSONUtil.toMap(responseString);
		if (map.get("code") != null) {
			switch (Integer.valueOf(map.get("code").toString())) {
			case -999:
				courseList = new ArrayList();
				handler.sendEmptyMessage(1);
				if (map.get("msg") != null) {
					ToastUtil.showText(context, map.get("msg").toString());
				}
				break;
			case -2:
				courseList = new ArrayList();
				handler.sendEmptyMessage(1);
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
				handleCourseInfo(map);
				break;
			default:
				break;
			}
		} else {
			ToastUtil.show(context, R.string.msg_err_json);
		}
	}

	/**
	 * Uses the same code checks as onGetString, but -999 and -2 only show msg and leave the list
	 * as it is, and 1000 opens the course list.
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
				openCourseList();
				break;
			default:
				break;
			}
		} else {
			ToastUtil.show(context, R.string.msg_err_json);
		}
	}

	protected void initViews() {
		parentLayout = (RelativeLayout) findViewById(R.id.course_parent_layout);
		backLayout = (LinearLayout) findViewById(2131427342);
		typeLayout = (LinearLayout) findViewById(R.id.course_type_layout);
		submitLayout = (LinearLayout) findViewById(R.id.course_submit_layout);

		typeText = (TextView) findViewById(R.id.course_type_text);
		areaText = (TextView) findViewById(R.id.course_area_text);

		listView = (PullToRefreshListView) findViewById(R.id.course_list);
	}

	protected void initData() {
		// The thread must be started before getLooper can hand CourseHandler its looper; onDestroy
		// quits it.
		handlerThread = new HandlerThread("addCourseThread");
		handlerThread.start();
		handler = new CourseHandler(this, handlerThread.getLooper());

		// Stays disabled until handleCourseInfo receives at least one lesson; onClick checks this
		// before submitting.
		submitLayout.setEnabled(false);

		if (!imageLoader.isInited()) {
			imageLoader.init(imageLoaderConfig);
		}

		// When the extra is present, its first type becomes current and the whole list is kept for
		// the filter popup.
		String coursetypeString = getIntent().getStringExtra("coursetype");
		if (coursetypeString != null) {
			courseTypes = JSONUtil.toList(coursetypeString);
			typeId = ((Map) courseTypes.get(0)).get("id").toString();
			typeName = ((Map) courseTypes.get(0)).get("typename").toString();
			georegionId = ((Map) courseTypes.get(0)).get("georegionid")
					.toString();
			typeText.setText(typeName);
		}

		apiClient.setOnGetStringListener(new AddCourseStringListener(this));
		apiClient.setOnOtherMessageListener(new AddCourseOtherListener(this));

		// Pull gestures are disabled on the list, so the first load is started directly below.
		listView.setMode(PullMode.DISABLED);// 去除下拉提示的拉开动作
		adapter = new CourseAdapter(this, context);
		listView.setAdapter(adapter);
		loadCourseInfo();
	}

	protected void setListeners() {
		backLayout.setOnClickListener(this);
		typeLayout.setOnClickListener(this);
		submitLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case 2131427342:// 返回
			hideSoftInput();
			finish();
			break;
		case R.id.course_type_layout:// 筛选条件
			togglePopup();
			break;
		case R.id.course_submit_layout:// 提交
			if (submitLayout.isEnabled()) {
				submitCourses();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// quit stops the looper so the thread ends with the activity; the isAlive check skips a
		// thread that has already stopped.
		if (handlerThread != null && handlerThread.isAlive()) {
			handlerThread.quit();
		}
		Log.e("debug_", "AddCourseActivity bloadcast exit");
	}
}
