/*
 * Side menu with fixed entries plus a list of course types that the host supplies through
 * setCourseTypes. setCourseTypes builds one row per type and gives each row ids offset from fixed
 * bases. Clicks on fixed entries report a menu index to the host through OnMenuSelectListener and
 * then close the menu. The my-courses and test entries first check the login state and show a
 * login dialog when logged out. onResume rewrites the username and status text from the session.
 */
package com.lorratix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorratix.app.R;
import com.lorratix.app.activity.login.LoginActivity;
import com.lorratix.app.base.BaseFragment;
import com.lorratix.app.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.brisarex.android.util.DensityUtil;
import org.brisarex.android.util.JSONUtil;
import org.brisarex.android.util.LogUtil;
import org.brisarex.android.util.ResourceUtils;

public class MenuLeftFragment extends BaseFragment{
	
	
	@SuppressWarnings("unused")
	private final String logTag = LogUtil.makeLogTag(MenuLeftFragment.class);


	private View rootView;

	RelativeLayout allCoursesItem;
	private RelativeLayout classItem;
	private RelativeLayout myCoursesItem;
	private RelativeLayout testItem;
	private RelativeLayout historyItem;
    
    private LinearLayout typeListContainer;
	private TextView usernameText;
	private TextView statusText;
	CourseListActivity hostActivity;

	
	private List courseTypes = new ArrayList();

	/**
	 * Type row i gets the id itemIdBase + i, its icon imageIdBase + i and its label textIdBase +
	 * i; for example, the third type gets 1002, 2002 and 3002.
	 */
	private final int itemIdBase = 1000;
	private final int imageIdBase =2000;
	private final int textIdBase = 3000;
	
	/**
	 * refresh login status
	 */
	private void refreshLoginStatus() {
		// update login interface
		if (session.isLoginStatue()) {
			// Logged in: shows the username and a status string. The username click listener is
			// not removed here, but onClick ignores the username when logged in.
			usernameText.setText(session.getUsername());
			statusText.setText(2131099763);
		}else {
			// Logged out: shows a prompt text and makes it clickable, which leads to the login
			// screen.
			usernameText.setText(2131099764);
			statusText.setText("");
			// add click listener
			usernameText.setOnClickListener(this);
		} 		
	}

	/**
	 * hightlight current course type.
	 */
	private void selectCurrentType() {

         // The session must hold a type, or toMap's result is dereferenced as null. Ids are
         // compared as integers, and the first matching row index is passed on.
         Map selectedCourseType = JSONUtil.toMap(session.getCourseType());
 		// look for selected course type
 		for( int i =0; i < courseTypes.size(); i++){
 			if(Integer.parseInt(selectedCourseType.get("id").toString())
					== Integer.parseInt( ((Map)courseTypes.get(i)).get("id").toString())){
 				
 				highlightItem(itemIdBase + i);
 				break;
 			}
 		}
	}
	
	private void highlightItem(int id) {
		// no highlight is applied
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// findViews runs before bindClicks because the click targets are assigned there.
		rootView = inflater.inflate(2130903067, container, false);

		findViews(rootView);
		
		// 默认选择首页
		highlightItem(0);
		
		bindClicks();
		
		return rootView;
	}

	protected void bindClicks() {

		allCoursesItem.setOnClickListener(this);
		classItem.setOnClickListener(this);
		myCoursesItem.setOnClickListener(this);
		testItem.setOnClickListener(this);
		historyItem.setOnClickListener(this);		
	}

	/**
	 * Get controls
	 * @param view
	 */
	protected void findViews(View view) {
		// The host is taken from getActivity here rather than in onAttach; the cast requires a
		// CourseListActivity host.
		hostActivity = (CourseListActivity)getActivity();
		
		usernameText = (TextView) view.findViewById(R.id.username);
		statusText = (TextView) view.findViewById(R.id.desc_view);

		allCoursesItem = (RelativeLayout)view.findViewById(R.id.all_courses_item);
		
		typeListContainer = (LinearLayout) view.findViewById(R.id.type_list_container);
		classItem = (RelativeLayout)view.findViewById(R.id.old_courses_item);
		myCoursesItem = (RelativeLayout)view.findViewById(R.id.my_courses_item);
		testItem = (RelativeLayout)view.findViewById(R.id.test_item);
		historyItem = (RelativeLayout)view.findViewById(R.id.history_item);
	}

	/**
	 * 设置并显示课程类型
	 * 
	 * @param courseTypes
	 */
	public void setCourseTypes(List courseTypes) {
		// Keeps a reference to the caller's list and rebuilds all rows from scratch. It must be
		// called after onCreateView, because typeListContainer is assigned in findViews.
		this.courseTypes = courseTypes;
		// add type list
		typeListContainer.removeAllViews();
		for( int i =0; i < this.courseTypes.size(); i++){
			 Map cources = (Map) this.courseTypes.get(i);
			 RelativeLayout l = new RelativeLayout(activity);
			 LinearLayout.LayoutParams  params = new LinearLayout.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			 // Sizes are given in dp and converted with dip2px: a 9 dp gap above each row, a 16 by
			 // 16 dp icon, and a 3 dp gap before the label.
			 params.setMargins(0, DensityUtil.dip2px(activity, 9), 0, 0);
			 l.setLayoutParams(params);
			 l.setId(i+itemIdBase);
			 // Each row's click listener receives that row's type map and index.
			 l.setOnClickListener(new TypeItemClickListener(this, cources, i));
			 l.setOnTouchListener(new TypeItemTouchListener(this));
			 ImageView imageView = new ImageView(activity);
			 RelativeLayout.LayoutParams imageparams = new RelativeLayout.LayoutParams(
						 DensityUtil.dip2px(activity, 16),DensityUtil.dip2px(activity, 16));
			 imageparams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			 imageparams.addRule(RelativeLayout.ALIGN_LEFT);
			 imageView.setLayoutParams(imageparams);
			 imageView.setId(imageIdBase + i);
			 imageView.setImageResource(2130837617);
			 l.addView(imageView);
			 TextView text = new TextView(activity);
			 RelativeLayout.LayoutParams text_params = new RelativeLayout.LayoutParams (ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			 text_params.setMargins(DensityUtil.dip2px(activity, 3), 0, 0, 0);
			 text_params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			 text_params.addRule(RelativeLayout.ALIGN_LEFT);
			 // The label is placed to the right of the icon through the icon's generated id, which
			 // is why the icon id is set before this rule is added.
			 text_params.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
			 text.setLayoutParams(text_params);
			 text.setId(textIdBase + i);
			 text.setText((CharSequence) cources.get("typename"));
			 text.setTextColor(ResourceUtils.getColorDef(activity, 2130837630));
			 text.setTextSize( 16 );
			 l.addView(text);
			 typeListContainer.addView(l);
		}
		
		// 定位至当前所选中的Type
		selectCurrentType();
	}
	
	
	
	@Override
	public void onResume() {
		super.onResume();

		// refresh login status
		refreshLoginStatus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.username:
				// The username opens the login screen only while logged out.
				if (! session.isLoginStatue()) {
					//switch to login
					Intent intent = new Intent(activity, LoginActivity.class);
					intent.putExtra("from", "intent_from_home");
					activity.startActivity(intent);

				}				
				break;
			case R.id.all_courses_item:

				// Indices reported to the host are 0 for all courses, 3 for old courses, 5 for
				// tests and 6 for history. The menu closes only when the host implements
				// OnMenuSelectListener.
				if (getActivity() instanceof OnMenuSelectListener) {
					((OnMenuSelectListener)getActivity()).onMenuSelected(0);
					highlightItem(0);
					
					hostActivity.toggleMenu();
				}								
				break;
			case R.id.old_courses_item:	
				if (getActivity() instanceof OnMenuSelectListener) {
					((OnMenuSelectListener)getActivity()).onMenuSelected(3);
					highlightItem(3);
					
					hostActivity.toggleMenu();
				}								
				break;
			case R.id.my_courses_item:	

				// My courses goes straight to hostActivity.showMyCourses and does not close the
				// menu.
				if (session.isLoginStatue()) {
					highlightItem(4);
					hostActivity.showMyCourses();
				} else {
					DialogUtil.showLoginDialog(activity);
				}
				
				break;
			case R.id.test_item:	
				if(session.isLoginStatue()){
					highlightItem(5);
					
					if (getActivity() instanceof OnMenuSelectListener) {
						((OnMenuSelectListener)getActivity()).onMenuSelected(5);
					}
					
					hostActivity.toggleMenu();
				}else{
					
					DialogUtil.showLoginDialog(activity);
				}
				break;
			case R.id.history_item:	
				if (getActivity() instanceof OnMenuSelectListener) {
					((OnMenuSelectListener)getActivity()).onMenuSelected(6);
					highlightItem(6);
					
					hostActivity.toggleMenu();
				}								
				break;
			default:
				break;
		}
	}
	
}
