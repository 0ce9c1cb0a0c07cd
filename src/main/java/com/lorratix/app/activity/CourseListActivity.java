package com.lorratix.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.lorratix.app.R;
import com.lorratix.app.base.BaseActivity;

import java.util.List;

import org.brisarex.android.util.AppUtil;

/**
 * The course list: MainFragment (the chosen courses of one type) with the side menu
 * (MenuLeftFragment) on the left and the settings (SettingFragment) on the right. Reached after
 * login, auto-login and adding courses; the extras "from" and "courseType" are read by
 * MainFragment.
 */
public class CourseListActivity extends BaseActivity implements OnMenuSelectListener,
		OnCourseTypesChangedListener {

	private DrawerLayout drawerLayout;
	private MainFragment mainFragment;
	private MenuLeftFragment menuFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtil.initSystemBar((Activity) context, R.color.app_color_red);
		setContentView(R.layout.activity_course_list);

		drawerLayout = (DrawerLayout) findViewById(R.id.course_list_drawer);
		mainFragment = (MainFragment) getSupportFragmentManager().findFragmentById(R.id.course_list_main);
		menuFragment = (MenuLeftFragment) getSupportFragmentManager().findFragmentById(R.id.course_list_menu);
	}

	/**
	 * Brought back to the front (e.g. after adding courses): MainFragment reads the new extras.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	/**
	 * Opens the side menu, or closes whichever side is open.
	 */
	public void toggleMenu() {
		if (drawerLayout.isDrawerOpen(GravityCompat.START) || drawerLayout.isDrawerOpen(GravityCompat.END)) {
			drawerLayout.closeDrawers();
		} else {
			drawerLayout.openDrawer(GravityCompat.START);
		}
	}

	/**
	 * Shows the chosen courses of the course type saved in the session.
	 */
	public void showMyCourses() {
		drawerLayout.closeDrawers();
		mainFragment.loadCourses();
	}

	/**
	 * Index 0 (all courses) shows the course list; the menu's other entries have no page here.
	 */
	@Override
	public void onMenuSelected(int index) {
		if (index == 0) {
			mainFragment.loadCourses();
		}
	}

	@Override
	public void onCourseTypesChanged(List courseTypes) {
		menuFragment.setCourseTypes(courseTypes);
	}

	/**
	 * Closes the exam-type chooser when it is shown over the list.
	 */
	public void closeChooseTest() {
		getSupportFragmentManager().popBackStack();
		drawerLayout.closeDrawers();
	}

	@Override
	public void onClick(View v) {
	}
}
