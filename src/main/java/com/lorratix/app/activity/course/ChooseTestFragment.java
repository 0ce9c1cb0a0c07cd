/*
 * Lets the user pick course types and, for one of them, a region, then opens AddCourseActivity
 * with the choice as JSON. onCreateView binds the views, registers the API listeners, loads course
 * types and regions, and wires the clicks. Each list comes from JSON cached in the session or,
 * when that cache is an empty string, from a POST. handleCourseTypeResponse and
 * handleRegionResponse parse such replies and, on success, cache the list. Course types are copied
 * into session fields and then drive a FilterView, and the six selected flags decide what the
 * submit button sends.
 */
package com.lorratix.app.activity.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorratix.app.activity.CourseListActivity;
import com.lorratix.app.activity.login.LoginActivity;
import com.lorratix.app.base.BaseFragment;
import com.lorratix.app.util.ToastUtil;
import com.lorratix.app.net.ParamBuilder;
import com.lorratix.app.net.UrlBuilder;
import com.lorratix.app.view.AreaPopupWindow;
import com.lorratix.app.view.FilterView;
import com.lorratix.app.view.PopupHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brisarex.android.util.JSONUtil;
import org.brisarex.android.util.LogUtil;

public class ChooseTestFragment extends BaseFragment
{
  private final String logTag = LogUtil.makeLogTag(ChooseTestFragment.class);
  private LinearLayout backLayout;
  private LinearLayout filterContainer;
  LinearLayout resultLayout;
  private LinearLayout regionLayout;
  TextView regionText;
  FilterView filterView;
  Button submitButton;
  private CourseListActivity courseListActivity;
  /**
   * selected0 to selected5 stand, in order, for course types 8, 5, 1, 2, 6 and 7, the same order
   * in which FilterView receives their open flags; onClick turns each flag that is set into one
   * entry of the submitted list.
   */
  boolean selected0 = false;
  boolean selected1 = false;
  boolean selected2 = false;
  boolean selected3 = false;
  boolean selected4 = false;
  boolean selected5 = false;
  /**
   * These are raw lists of maps as parsed by JSONUtil; courseTypes stays empty until a load
   * succeeds, and onClick refuses to submit while it is empty.
   */
  private List courseTypes = new ArrayList();
  private List selectedCourseTypes = new ArrayList();
  private List regions = new ArrayList();
  /**
   * The last region choice, handed to PopupHelper so the picker opens with it; it stays null until
   * something assigns it.
   */
  Map regionSelection = null;
  /**
   * Sent as georegionid only in the type 2 entry; "0" is the default and the value every other
   * entry carries.
   */
  String selectedRegionId = "0";// 地区ID

  /**
   * An empty cached string means nothing is cached yet, so a POST with no parameters is made under
   * the tag getCourseType; otherwise the cached JSON is parsed and applied at once, so the filter
   * view appears without waiting for a reply.
   */
  private void loadCourseTypes() {
    if ("".equals(this.session.getCourseTypesJson())) {
      Map paramMap = new HashMap();
      String url = UrlBuilder.buildUrl(this.activity, "api/bsklessontype/lessontype");
      this.apiClient.load(this.activity, null, null,
        "POST", "getCourseType", url, "", ParamBuilder.buildParams(this.activity, paramMap));
    } else {
      this.courseTypes = JSONUtil.toList(this.session.getCourseTypesJson());
      applyCourseTypes();
    }
  }

  // Stores the open flag, id and name of each known course type id
  private void applyCourseTypes()
  {
    // Ids are compared through String.valueOf, so an id that prints as "8" matches whether it is
    // stored as text or as an integer; entries with other ids are skipped, and a type missing from
    // the list keeps whatever the session already held.
    for (int i = 0; i < this.courseTypes.size(); i++) {
      Map courseType = (Map)this.courseTypes.get(i);
      if ("8".equals(String.valueOf(courseType.get("id")))) {
        this.session.setType8Opened(String.valueOf(courseType.get("isopened")));
        this.session.setType8Id(String.valueOf(courseType.get("id")));
        this.session.setType8Name((String)courseType.get("typename"));
      } else if ("5".equals(String.valueOf(courseType.get("id")))) {
        this.session.setType5Opened(String.valueOf(courseType.get("isopened")));
        this.session.setType5Id(String.valueOf(courseType.get("id")));
        this.session.setType5Name((String)courseType.get("typename"));
      } else if ("1".equals(String.valueOf(courseType.get("id")))) {
        this.session.setType1Opened(String.valueOf(courseType.get("isopened")));
        this.session.setType1Id(String.valueOf(courseType.get("id")));
        this.session.setType1Name((String)courseType.get("typename"));
      } else if ("2".equals(String.valueOf(courseType.get("id")))) {
        this.session.setType2Opened(String.valueOf(courseType.get("isopened")));
        this.session.setType2Id(String.valueOf(courseType.get("id")));
        this.session.setType2Name((String)courseType.get("typename"));
      } else if ("6".equals(String.valueOf(courseType.get("id")))) {
        this.session.setType6Opened(String.valueOf(courseType.get("isopened")));
        this.session.setType6Id(String.valueOf(courseType.get("id")));
        this.session.setType6Name((String)courseType.get("typename"));
      } else if ("7".equals(String.valueOf(courseType.get("id")))) {
        this.session.setType7Opened(String.valueOf(courseType.get("isopened")));
        this.session.setType7Id(String.valueOf(courseType.get("id")));
        this.session.setType7Name((String)courseType.get("typename"));
      }
    }
    // Each call builds and adds a fresh FilterView and replaces the filterView reference.
    setupFilterView();
  }

  private void setupFilterView()
  {
    // The open flags are read back from the session fields that applyCourseTypes just filled, in
    // the order 8, 5, 1, 2, 6, 7 that the selected flags follow.
    this.filterView = new FilterView(this.activity, session.getType8Opened(), session.getType5Opened(), session.getType1Opened(), session.getType2Opened(), session.getType6Opened(), session.getType7Opened());
    this.filterView.setCount(6);
    // Makes the view a square whose side is the screen width stored in the session.
    LinearLayout.LayoutParams mLayoutParams5 = new LinearLayout.LayoutParams(session.getScreenWidth(), session.getScreenWidth());
    mLayoutParams5.gravity = 48;
    this.filterView.setLayoutParams(mLayoutParams5);
    this.filterView.setOnTouchListener(new FilterTouchListener(this));
    this.filterContainer.addView(this.filterView);
  }

  /**
   * Follows the same cache-or-POST pattern as loadCourseTypes, under the tag getAreaInfo; a cached
   * list is only stored, because regions are shown only when the picker opens.
   */
  private void loadRegions() {
    if ("".equals(this.session.getRegionsJson())) {
      Map paramMap = new HashMap();
      String url = UrlBuilder.buildUrl(this.activity, "api/bsklessonregion/lessonregion");
      this.apiClient.load(this.activity, null, null,
        "POST", "getAreaInfo", url, "", ParamBuilder.buildParams(this.activity, paramMap));
    } else {
      this.regions = JSONUtil.toList(this.session.getRegionsJson());
    }
  }

  /**
   * With no regions loaded, the region item (selected3, course type 2) is unticked and redrawn and
   * a toast is shown, so the item does not stay ticked without a list to choose from.
   */
  final void showRegionPicker() { if ((this.regions == null) || (this.regions.size() == 0)) {
      this.selected3 = false;
      this.filterView.setSelectedItem3(this.selected3);
      this.filterView.invalidate();
      ToastUtil.showToast(this.activity, 2131099858);
      return;
    }

    final AreaPopupWindow areaPopup = new AreaPopupWindow(this.activity, this.regions);
    // Restores the previous choice through PopupHelper before the popup is shown.
    if (this.regionSelection != null) {
      PopupHelper.setSelection(this.regionSelection);
    }
    areaPopup.setOnRegionSelectListener(new RegionSelectListener(this));

    areaPopup.setOnCancelListener(new RegionCancelListener(this));

    areaPopup.showAtLocation(this.activity
      .findViewById(2131427392), 17, 0, 0);
  }

  private void handleCourseTypeResult(Map result)
  {
    // A reply with code 1000 but no result list leaves courseTypes as it was and only shows a
    // toast.
    if (result.get("result") != null) {
      this.courseTypes = ((List)result.get("result"));
      // Caching the JSON makes later loads skip the request and take the else branch of
      // loadCourseTypes.
      this.session.setCourseTypesJson(JSONUtil.toJson(this.courseTypes));
      applyCourseTypes();
    } else {
      ToastUtil.showToast(this.activity, 2131099853);
    }
  }

  private void handleRegionResult(Map result) {
    if (result.get("result") != null) {
      this.regions = ((List)result.get("result"));
      this.session.setRegionsJson(JSONUtil.toJson(this.regions));
    } else {
      ToastUtil.showToast(this.activity, 2131099853);
    }
  }

  /**
   * Clears all six flags, pushes each one to the filter view and hides the result area; filterView
   * must already exist, which means course types have been applied.
   */
  protected void resetSelection() {
    this.selected5 = (this.selected4 = this.selected3 = this.selected2 = this.selected1 = this.selected0 = false);
    this.filterView.setSelectedItem0(this.selected0);
    this.filterView.setSelectedItem1(this.selected1);
    this.filterView.setSelectedItem2(this.selected2);
    this.filterView.setSelectedItem3(this.selected3);
    this.filterView.setSelectedItem4(this.selected4);
    this.filterView.setSelectedItem5(this.selected5);
    this.resultLayout.setVisibility(View.INVISIBLE);
  }

  protected void bindClickListeners() {
    this.backLayout.setOnClickListener(this);
    this.submitButton.setOnClickListener(this);
    this.regionLayout.setOnClickListener(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // bindViews must run before initData, because a cached course list makes initData build the
    // filter view inside filterContainer at once.
    View view = inflater.inflate(2130903051, container, false);
    bindViews(view);
    initData();
    bindClickListeners();
    return view;
  }

  protected void initData() {
    this.apiClient.setOnGetStringListener(new ChooseTestStringListener(this));

    this.apiClient.setOnOtherMessageListener(new ChooseTestOtherMessageListener(this));

    loadCourseTypes();
    loadRegions();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Any other host throws ClassCastException here; the back click uses this reference to close
    // the chooser.
    courseListActivity = ((CourseListActivity) activity);
  }

  protected void bindViews(View view)
  {
    this.backLayout = ((LinearLayout)view.findViewById(2131427342));
    this.filterContainer = ((LinearLayout)view.findViewById(2131427393));
    this.resultLayout = ((LinearLayout)view.findViewById(2131427394));
    this.regionLayout = ((LinearLayout)view.findViewById(2131427395));
    this.regionText = ((TextView)view.findViewById(2131427396));
    this.submitButton = ((Button)view.findViewById(2131427397));
  }

  /**
   * Code -2 or -999 only shows the server msg when there is one; -1 shows it, opens LoginActivity
   * and finishes the host activity; 1000 applies the result; any other code is ignored. A missing
   * code shows a toast, and a code that is not an integer string makes Integer.valueOf throw.
   */
  protected void handleCourseTypeResponse(String response) {
    Map result = JSONUtil.toMap(response);
    if (result.get("code") == null)
      ToastUtil.showToast(this.activity, 2131099853);
    else
      switch (Integer.valueOf(result.get("code").toString()).intValue()) {
      case -2:
        if (result.get("msg") == null) break;
        ToastUtil.showText(this.activity, result.get("msg").toString());
        break;
      case -1:
        if (result.get("msg") != null) {
          ToastUtil.showText(this.activity, result.get("msg").toString());
        }
        startActivity(new Intent(this.activity, LoginActivity.class));
        hideSoftInput();
        this.activity.finish();
        break;
      case -999:
        if (result.get("msg") == null) break;
        ToastUtil.showText(this.activity, result.get("msg").toString());
        break;
      case 1000:
        handleCourseTypeResult(result);
      }
  }

  /**
   * Uses the same code handling as handleCourseTypeResponse, except that 1000 stores the region
   * list.
   */
  protected void handleRegionResponse(String response)
  {
    Map result = JSONUtil.toMap(response);
    if (result.get("code") == null)
      ToastUtil.showToast(this.activity, 2131099853);
    else
      switch (Integer.valueOf(result.get("code").toString()).intValue()) {
      case -2:
        if (result.get("msg") == null) break;
        ToastUtil.showText(this.activity, result.get("msg").toString());
        break;
      case -1:
        if (result.get("msg") != null) {
          ToastUtil.showText(this.activity, result.get("msg").toString());
        }
        startActivity(new Intent(this.activity, LoginActivity.class));
        hideSoftInput();
        this.activity.finish();
        break;
      case -999:
        if (result.get("msg") == null) break;
        ToastUtil.showText(this.activity, result.get("msg").toString());
        break;
      case 1000:
        handleRegionResult(result);
      }
  }

  public void onClick(View view)
  {
    switch (view.getId()) {
    case 2131427342:
      this.courseListActivity.closeChooseTest();
      break;
    case 2131427395:
      showRegionPicker();
      break;
    case 2131427397:
      // An empty course type list means nothing has loaded, so submission stops with a toast.
      if (this.courseTypes.size() == 0) {
        ToastUtil.showToast(this.activity, 2131099857);
      } else {
        Intent i = new Intent(this.activity, AddCourseActivity.class);
        i.putExtra("from", "intent_from_home");
        // The list is rebuilt on every submit so earlier clicks leave no entries, and entries
        // follow the fixed order of the flags, not the order they were ticked. For example,
        // selected1 and selected3 with selectedRegionId "12" give a type 5 entry with georegionid
        // "0", then a type 2 entry with "12". With no flag set, the empty list is still sent.
        this.selectedCourseTypes = new ArrayList();
        Map courseType;
        if (this.selected0) {
          courseType = new HashMap();
          courseType.put("id", this.session.getType8Id());
          courseType.put("typename", this.session.getType8Name());
          courseType.put("georegionid", "0");
          this.selectedCourseTypes.add(courseType);
        }
        if (this.selected1) {
          courseType = new HashMap();
          courseType.put("id", this.session.getType5Id());
          courseType.put("typename", this.session.getType5Name());
          courseType.put("georegionid", "0");
          this.selectedCourseTypes.add(courseType);
        }
        if (this.selected2) {
          courseType = new HashMap();
          courseType.put("id", this.session.getType1Id());
          courseType.put("typename", this.session.getType1Name());
          courseType.put("georegionid", "0");
          this.selectedCourseTypes.add(courseType);
        }
        if (this.selected3) {
          courseType = new HashMap();
          courseType.put("id", this.session.getType2Id());
          courseType.put("typename", this.session.getType2Name());
          // Only the type 2 entry carries the chosen region.
          courseType.put("georegionid", this.selectedRegionId);
          this.selectedCourseTypes.add(courseType);
        }
        if (this.selected4) {
          courseType = new HashMap();
          courseType.put("id", this.session.getType6Id());
          courseType.put("typename", this.session.getType6Name());
          courseType.put("georegionid", "0");
          this.selectedCourseTypes.add(courseType);
        }
        if (this.selected5) {
          courseType = new HashMap();
          courseType.put("id", this.session.getType7Id());
          courseType.put("typename", this.session.getType7Name());
          courseType.put("georegionid", "0");
          this.selectedCourseTypes.add(courseType);
        }
        i.putExtra("coursetype", JSONUtil.toJson(this.selectedCourseTypes));
        startActivity(i);
      }
      break;
    }
  }
}
