/*
 * Shows the courses of one selected course type, and lets the user switch types from a drop-down
 * popup, delete a course from a swipe menu, or go on to add a course. On resume it chooses one of
 * three actions: fetch the type list from the server, take a type handed in by the launching
 * intent, or reload courses for the type stored in the session. loadCourses reads that stored type
 * again on every call, so the session is the shared source of the current selection. Server
 * replies arrive through the listeners registered on apiClient in initCourseList. They are handled
 * by handleTypeResponse, handleCourseListResponse or handleDeleteResponse, each branching on the
 * numeric code field. A successful course list is written to a local table, and message 1 is then
 * posted to a background HandlerThread that onDestroy stops.
 */
package com.lorratix.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.lorratix.app.R;
import com.lorratix.app.activity.course.AddCourseActivity;
import com.lorratix.app.activity.course.ChooseTestActivity;
import com.lorratix.app.activity.login.LoginActivity;
import com.lorratix.app.base.BaseFragment;
import com.lorratix.app.db.LocalDbUtil;
import com.lorratix.app.net.ParamBuilder;
import com.lorratix.app.net.UrlBuilder;
import com.lorratix.app.util.DialogUtil;
import com.lorratix.app.util.ToastUtil;
import com.lorratix.app.view.CoursePopupWindow;
import com.lorratix.app.view.swipemenulistview.SwipeMenuCreator;
import com.lorratix.app.view.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.brisarex.android.util.JSONUtil;

public class MainFragment extends BaseFragment{

	//左侧下拉
	CoursePopupWindow typePopup;
	/**
	 * Set in onAttach by casting the host, so this fragment can only be attached to a
	 * CourseListActivity; otherwise the cast throws ClassCastException.
	 */
	CourseListActivity hostActivity;
	TextView typeNameView;
	private ImageView emptyImageView;
	SwipeMenuListView courseListView;
	CourseListAdapter courseAdapter;
	private LinearLayout addCourseButton;
	//worker thread for updating course list
	private HandlerThread workerThread;
	/**
	 * Runs on workerThread's looper; message 1 is posted to it each time courseList is replaced.
	 */
	private CourseListHandler workerHandler;
	
	
	//UI controls
	private LinearLayout typeSelectorLayout;
	private LinearLayout backButton;
	private RelativeLayout headerLayout;

	// selected course info
	Map currentCourse = null;
	
	// course datasource
	List courseList = new ArrayList();
	List courseTypes = new ArrayList();	
	/**
	 * Overwritten from the session on every loadCourses call. When it is null on resume, the type
	 * list is requested from the server instead of courses.
	 */
	Map selectedCourseType = null;

	// Swipe menu
	SwipeMenuCreator swipeMenuCreator = new MainSwipeCreator(this);

	/**
	 * A popup that is already showing is dismissed; otherwise a new one is built.
	 */
	private void togglePopup() {
		if (typePopup != null && typePopup.isShowing()) {
			typePopup.dismiss();
		} else {
			showTypePopup();
		}
	}

	/**
	 * Builds a new popup on each call, so it always lists the current contents of courseTypes.
	 */
	private void showTypePopup() {

		// avoid empty list
		if (courseTypes == null || courseTypes.size() == 0) {
			// With no types loaded there is nothing to choose, so only a toast is shown and no
			// popup opens.
			ToastUtil.show(activity, 2131099859);
			return;
		}
		
		typePopup = new CoursePopupWindow(activity, headerLayout,typeSelectorLayout, courseTypes);
		typePopup.setOnTypeSelectedListener(new OnTypeSelectedListener(this));
		// The vertical offset is half the difference between the header and selector heights. For
		// example, a header 96 px high and a selector 48 px high give (96 - 48) / 2 = 24 px, which
		// puts the popup's top at the header's bottom edge when the selector is centred in the
		// header.
		typePopup.showAsDropDown(
				typeSelectorLayout,
				0,
				(headerLayout.getMeasuredHeight() - typeSelectorLayout.getHeight()) / 2);
	}

	/**
	 * 请求课程类型
	 */
	private void requestCourseTypes() {
		Map params = new HashMap();
		// Posts with the tag "getCourseType" and an empty parameter map; the reply comes back
		// asynchronously and is handled by handleTypeResponse.
		apiClient.load(activity, 
				null, 
				null, 
				"POST", 
				"getCourseType", 
				UrlBuilder.build(activity,"api/bskchoice/choicelistnoreg"), 
				"", 
				ParamBuilder.build(activity, params));		
	}
	
	/**
	 * 应用默认课程类型
	 */
	private void applyDefaultType() {
		// Narrows the type list to the single current selection, so selectedCourseType must be
		// non-null here (onResume calls this only in that case). loadCourses then reads back the
		// type that was just saved to the session.
		courseTypes = new ArrayList();
		courseTypes.add(selectedCourseType);
		session.saveCourseType(JSONUtil.toJson(selectedCourseType));
		
		// update type label
		typeNameView.setText(selectedCourseType.get("typename").toString());
		
		// load related courses
		loadCourses();

		// noticing parent
		if (getActivity() instanceof OnCourseTypesChangedListener) {
			((OnCourseTypesChangedListener)getActivity()).onCourseTypesChanged(courseTypes);
		}

	}
	
	
	/**
	 * 课程类型成功
	 * @param map
	 */
	private void handleTypeResult(Map map) {

		// update list
		if (map.get("result") != null) {
			// The first type in the server list becomes the selection and is saved to the session
			// before loadCourses reads it back.
			courseTypes = (List) map.get("result");

			// use default course type once type list is ready
			if (courseTypes.size() > 0) {
				courseListView.setVisibility(View.VISIBLE);
				emptyImageView.setVisibility(View.GONE);
				
				selectedCourseType = (Map) courseTypes.get(0);
				session.saveCourseType(JSONUtil.toJson(selectedCourseType));

				// update type label
				typeNameView.setText(selectedCourseType.get("typename").toString());
				
				// load related courses
				loadCourses();
			}else{
				// An empty type list hides the course list and shows the empty image; the parent
				// is still told, and receives the empty list.
				courseListView.setVisibility(View.GONE);
				emptyImageView.setVisibility(View.VISIBLE);
				
			}
			
			

			// noticing parent
			if (getActivity() instanceof OnCourseTypesChangedListener) {
				((OnCourseTypesChangedListener)getActivity()).onCourseTypesChanged(courseTypes);
			}
		} else {
 			// A success code without a result field shows a generic error toast and leaves the
 			// current types unchanged.
 			ToastUtil.show(activity, 2131099853);
		}
	}

	/**
	 * 本地数据库更新课程
	 * @param map
	 */
	private void handleCourseResult(Map map) {
		
		// update list
		if (map.get("result") != null) {
			// Each course's subject map is replaced in place by its JSON string before the list is
			// stored, so courseList then holds subject as text.
			courseList = (List) map.get("result");
			if( courseList.size() > 0){
				
				courseListView.setVisibility(View.VISIBLE);
				emptyImageView.setVisibility(View.GONE);
				
				for( int i =0; i < courseList.size(); i++){
					Map course = (Map) courseList.get(i);
					course.put("subject",JSONUtil.toJson((Map) course.get("subject")));
				}
				// update database
				Map params = new HashMap();
				params.put("keytoken", session.getKeyToken());
				// The session key token is passed to the insert as extra parameters. After the
				// insert, the worker handler is notified with message 1.
				LocalDbUtil.insertList(activity, "tf_bskchoicelist", courseList,params);
				// notify handler
				workerHandler.sendEmptyMessage(1);
				
			}else{
				// No message is posted to the worker in this branch; only the list and empty-image
				// visibility change.
				courseListView.setVisibility(View.GONE);
				emptyImageView.setVisibility(View.VISIBLE);
				
			}

		} else {
			ToastUtil.show(activity,2131099853);
		}
	}

	/**
	 * Registers this fragment as the click handler for the header controls. It relies on findViews
	 * having already filled in the views.
	 */
	protected void bindListeners() {

		backButton.setOnClickListener(this);
		typeSelectorLayout.setOnClickListener(this);
		addCourseButton.setOnClickListener(this);
	
		// set listener for course list
		courseListView.setMenuCreator(swipeMenuCreator);
		courseListView.setOnMenuItemClickListener(new SwipeItemListener(this));
		courseListView.setOnItemClickListener(new CourseItemClickListener(this));
		
	}

	/**
	 * 重新加载并刷新数据
	 */
	public void loadCourses() {
		// load related courses
		 selectedCourseType = JSONUtil.toMap(session.getCourseType());
		 
		 // If the session holds no type, no request is sent and the list keeps its current
		 // contents.
		 if(selectedCourseType != null){
			 // update type label
			typeNameView.setText(selectedCourseType.get("typename").toString());		 

			// Clears the refresh flag before sending, so the next onResume falls through to a
			// plain reload.
			session.setNeedRefresh(false);
			Map params = new HashMap();
			params.put("typeid", selectedCourseType.get("id").toString());
			// When the type name equals the string resource used here, the type's own georegionid
			// is sent; for every other type the region is sent as "0".
			if( getString(2131099694).equals(selectedCourseType.get("typename").toString()) ){
				params.put("georegionid", selectedCourseType.get("georegionid").toString());
			}else{
				params.put("georegionid", "0");
			}
			apiClient.load(activity, 
					null, 
					null,
					"POST",
					"getCourseInfo",
					UrlBuilder.build(activity,"api/bskchoice/choicelist"),
					"", 
					ParamBuilder.build(activity, params) );
		}


	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflates the layout. The image options that follow use one placeholder for the loading,
		// empty-URI and failed states, and cache images in memory and on disk.
		View view = inflater.inflate(2130903070, container,
				false);

		// options
		displayImageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(2130837717)
			.showImageForEmptyUri(2130837717)
			.showImageOnFail(2130837717).cacheInMemory(true)
			.cacheOnDisc(true)
			.considerExifParams(true)
			.displayer(new SimpleBitmapDisplayer())
			.build();

		// findViews must run first, because initCourseList and bindListeners both use the views it
		// assigns.
		findViews(view);		
		
		initCourseList();
		bindListeners();
		
		return view;
	}

	/**
	 * 初始化课程列表
	 */
	protected void initCourseList() {
		//start worker thread
		workerThread = new HandlerThread("courseListThread");
		// The thread must be started before getLooper, which returns null for a thread that is not
		// yet running.
		workerThread.start();
		workerHandler = new CourseListHandler(this, workerThread.getLooper());

		// initialize images loader
		if (! imageLoader.isInited()) {
			// Initialises the shared image loader only once; later fragments reuse the existing
			// configuration.
			imageLoader.init(imageLoaderConfig);
		}
		// list adapter
		courseAdapter = new CourseListAdapter(this, activity);
		courseListView.setAdapter(courseAdapter);
		// Load-more is turned off; the response handlers end the pull-to-refresh indicator with
		// stopRefresh.
		courseListView.setLoadmoreable(false);

		// register listeners for responses and errors
		apiClient.setOnGetStringListener(new OnStringResponseListener(this));	
		// Replies to all three request tags (getCourseType, getCourseInfo, deleteCourse) arrive
		// through these two listeners on apiClient.
		apiClient.setOnOtherMessageListener(new OnOtherMessageListener(this));
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stores the host so onClick can call toggleMenu on it.
		hostActivity = (CourseListActivity) activity;
	}

	protected void findViews(View view) {
		backButton = (LinearLayout) view.findViewById(R.id.btn_back);
		headerLayout = (RelativeLayout)view.findViewById(R.id.layout_header);
		typeSelectorLayout = (LinearLayout) view.findViewById(R.id.layout_type_selector);
		addCourseButton = (LinearLayout) view.findViewById(R.id.add_course_btn);
		typeNameView = (TextView) view.findViewById(R.id.label_title);
		emptyImageView = (ImageView) view.findViewById(R.id.empty_img_view);
		courseListView = (SwipeMenuListView) view.findViewById(R.id.listView);
	}
	

	/**
	 * 更新菜单类型
	 *@param responseBody
	 *           
	 */
	protected void handleTypeResponse(String responseBody) {
		// The code field is parsed as an integer, so a non-numeric code throws
		// NumberFormatException. A reply with no code shows a generic toast.
		Map map = JSONUtil.toMap(responseBody);
		if (map.get("code") != null)
		{
			int code = Integer.valueOf(map.get("code").toString());
			switch (code) {
				case 1000:
					handleTypeResult(map);
					break;
				// Code -1 shows the server message, opens the login screen and finishes the host
				// activity.
				case -1:
					if (map.get("msg") != null)
					{
						ToastUtil.showText(activity,map.get("msg").toString());
					}
	
					Intent intent = new Intent(activity, LoginActivity.class);
					startActivity(intent);
					hideSoftInput();
					activity.finish();
					break;
				// Codes -2 and -999 only show the message and keep the current type list.
				case -2:
					if (map.get("msg") != null)
					{
						ToastUtil.showText(activity,map.get("msg").toString());
					}
					break;
				case -999:
					if (map.get("msg") != null)
					{
						ToastUtil.showText(activity,map.get("msg").toString());
					}
					break;
				default:
					break;
				
			}
		}else
		{
			ToastUtil.show(activity, 2131099853);
		}
	}
	
	/**
	 * 删除课程
	 * @param map
	 */
	protected void deleteCourse(Map map) {

		// Shows a progress dialog and posts the lesson id. The map must contain lessonid, or
		// toString throws NullPointerException.
		DialogUtil.showProgress((Context) activity, 2131099881);
		String postURL =  UrlBuilder.build(activity, "api/bskchoice/deleteLesson");

		Map params = new HashMap();
		params.put("lessonid", map.get("lessonid").toString());
		// Sent with the tag "deleteCourse"; the reply is handled by handleDeleteResponse.
		apiClient.submit(activity, 
				null,
				null,
				"POST", 
				"deleteCourse", 
				postURL,
				"", 
				ParamBuilder.build(activity, params),
				null, null, null);
	}
	
	/**
	 * 更新课程列表
	 * @param responseBody
	 */
	protected void handleCourseListResponse(String responseBody) {

		// Ends the refresh indicator first, so it stops whatever the outcome of the reply.
		courseListView.stopRefresh();
		
		Map map = JSONUtil.toMap(responseBody);

		if (map.get("code") != null)
		{
			int code = Integer.valueOf(map.get("code").toString());
			switch (code) {
				case 1000:
					handleCourseResult(map);
					break;
				case -1:
					if (map.get("msg") != null)
					{
						ToastUtil.showText(activity,map.get("msg").toString());
					}
	
					Intent intent = new Intent(activity, LoginActivity.class);
					startActivity(intent);
					hideSoftInput();
					activity.finish();
					break;
	
				case -2:
					// Unlike the type handler, codes -2 and -999 empty courseList and notify the
					// worker, so stale courses are not kept.
					courseList = new ArrayList();
					
					// notify handler
					workerHandler.sendEmptyMessage(1);
					if (map.get("msg") != null)
					{
						ToastUtil.showText(activity,map.get("msg").toString());
					}
					break;
				case -999:
					courseList = new ArrayList();
					// notify handler
					workerHandler.sendEmptyMessage(1);
					if (map.get("msg") != null)
					{
						ToastUtil.showText(activity,map.get("msg").toString());
					}
					break;
				default:
					break;
			}
		}else
		{
			ToastUtil.show(activity, 2131099853);
		}
	}

	protected void handleDeleteResponse(String responseBody) {

		// Stops the refresh indicator before the reply is parsed, as in the course-list handler.
		courseListView.stopRefresh();
		
		Map map = JSONUtil.toMap(responseBody);
		if (map.get("code") != null)
		{
			int code = Integer.valueOf(map.get("code").toString());
			switch (code) {
				// On success the matching local row is deleted and the list is fetched again. This
				// reads currentCourse, which must be the deleted course and must not be null.
				case 1000:
					// update database
					LocalDbUtil.delete(activity, "tf_bskchoicelist",
							"lessonid=?", 
							new String[] {currentCourse.get("lessonid").toString()});
					
					loadCourses();
					break;
				case -999:
					if (map.get("msg") != null)
					{
						ToastUtil.showText(activity,map.get("msg").toString());
					}					
					break;
				case -1:
					if (map.get("msg") != null)
					{
						ToastUtil.showText(activity,map.get("msg").toString());
					}
	
					Intent intent = new Intent(activity, LoginActivity.class);
					startActivity(intent);
					hideSoftInput();
					activity.finish();
					break;
				case -2:
					if (map.get("msg") != null)
					{
						ToastUtil.showText(activity,map.get("msg").toString());
					}
					break;
				default:
					break;
			}
		}else
		{
			ToastUtil.show(activity, 2131099853);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// With the refresh flag set, a type handed in by an intent marked as coming from home
		// takes priority. Otherwise the types are fetched if none is selected, or the list is
		// narrowed to the current selection. Without the flag, courses are simply reloaded for the
		// selection.
		if (session.isNeedRefresh()) {
			// handle intent from home
			if (activity.getIntent().getStringExtra("from") != null
					&& "intent_from_home".equals(activity.getIntent().getStringExtra("from"))) {
				// get type
				 selectedCourseType = JSONUtil.toMap(activity.getIntent().getStringExtra("courseType"));
				 // The intent's courseType JSON must parse to a map with typename and id, or the
				 // following lines throw.
				 session.saveCourseType(JSONUtil.toJson(selectedCourseType));
				
				// show type in title
				typeNameView.setText(selectedCourseType.get("typename").toString());
				
				// add to types list
				boolean isExist = true;
				// isExist starts true, so the incoming type is never added to an empty list. For a
				// non-empty list the ids are compared as integers: with types 3 and 5 and an
				// incoming id of 7, the type is appended. The (String) cast requires the incoming
				// id to be a string.
				if(courseTypes.size() !=0){
					isExist = false;
					for(Iterator<Map> iter = courseTypes.iterator(); iter.hasNext(); ){
						Map item = iter.next();
						if(Integer.parseInt(item.get("id").toString()) == Integer.parseInt(((String) selectedCourseType.get("id")).toString())){
							isExist = true;
							break;
						}
					}
				}
				if(!isExist){
					 courseTypes.add(selectedCourseType);
				}
				// noticing parent
				if (getActivity() instanceof OnCourseTypesChangedListener) {
					((OnCourseTypesChangedListener)getActivity()).onCourseTypesChanged(courseTypes);
				}
				
				// Reads back the type just saved to the session and requests its courses.
				loadCourses();
			} else if (selectedCourseType == null) {
				// No selection yet: fetch the type list, and handleTypeResult will pick the first
				// entry.
				requestCourseTypes();
			} else {
				// A selection exists, so the type list is narrowed to it and its courses are
				// reloaded.
				applyDefaultType();
			}

		} else if (selectedCourseType == null) {
			requestCourseTypes();
		}else {
			// No refresh requested: re-request courses for the stored type.
			loadCourses();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
			hostActivity.toggleMenu();
				break;
			case R.id.layout_type_selector:
				togglePopup();
				break;
			case R.id.username:
				// switch to login
				Intent intent = new Intent(activity, LoginActivity.class);
				intent.putExtra("from", "intent_from_home");
				activity.startActivity(intent);				
				break;
			case R.id.add_course_btn:
				// With a type selected, AddCourseActivity receives that type wrapped in a
				// one-element JSON list; without one, the user is sent to ChooseTestActivity
				// instead.
				if(selectedCourseType !=null){
					Intent i = new Intent(activity, AddCourseActivity.class);
					i.putExtra("from", "intent_from_home");
					List coursetype = new ArrayList();
					coursetype.add(selectedCourseType);
					i.putExtra("coursetype",JSONUtil.toJson(coursetype));
					startActivity(i);
					break;
				}else{
					Intent i = new Intent(activity, ChooseTestActivity.class);
					i.putExtra("from", "intent_from_home");
					startActivity(i);
					break;
				}

			default:
				break;
		}		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Quitting stops the worker's looper; messages still queued are not delivered.
		if (workerThread != null && workerThread.isAlive()) {
			workerThread.quit();
		}
	}
}
