/*
 * Shows the finished download tasks of one lesson, named by the "lessonId" intent extra, and lets
 * the user play one, select and delete several, or fetch the lesson's chapters to queue more
 * downloads. init loads the tasks from the download manager into listdata, which the item-click
 * and select-all handlers index by position. The edit checkbox sets the static isShow flag, and
 * the select-all checkbox sets isCheck and fills TaskIds; each change is followed by
 * notifyDataSetChanged on the adapter. onResume clears both flags, both checkboxes and TaskIds, so
 * every visit starts outside edit mode. The add button posts a signed request and, on code "200",
 * opens a dialog with the returned chapters.
 */
package com.lorratix.app.download;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorratix.app.R;
import com.lorratix.app.activity.MyApplication;
import com.lorratix.app.bean.CommonNew;
import com.lorratix.app.bean.LessonVideo;
import com.lorratix.app.download.utils.DownLoadManager;
import com.lorratix.app.download.utils.DownLoadService;
import com.lorratix.app.download.utils.TaskInfo;
import com.lorratix.app.utils.CacheUtils;
import com.lorratix.app.utils.Utils;
import com.lorratix.app.views.MyListView;
import com.lorratix.baselib.http.ApiBase;

import java.util.ArrayList;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DownLoadVideoListActivity extends FragmentActivity implements
		OnClickListener {
	private ImageView iv_downLoadVideoList_add;
	private MyListView lv_downLoadVideoList_list;
	private LinearLayout btn_back;
	/**
	 * Static, so one list is shared by every instance of this screen; init replaces it, and list
	 * positions index straight into it.
	 */
	private static ArrayList<TaskInfo> listdata = new ArrayList<TaskInfo>();
	private DownLoadListAdapter adapter;
	private DownLoadManager manager;
	/**
	 * True only while the edit checkbox is checked; public static, so it is readable outside this
	 * class.
	 */
	public static boolean isShow = false;
    private TextView tv_mytitle;
	
	private CheckBox cb_choise;
	
	private Intent intent;
	
	private CheckBox btn_download_all;
	private Button btn_download_delete;
	
	private RelativeLayout rl_download_action;
	private LinearLayout ll_download;
	
	private CommonNew mCommon;
	private LessonVideo mLessonVideo;

	/**
	 * True only while select-all is checked; reset to false on every resume.
	 */
	public static boolean isCheck = false;

	/**
	 * Tasks picked for deletion; emptied after each delete, on resume and when select-all is
	 * unchecked.
	 */
	public static ArrayList<TaskInfo> TaskIds = new ArrayList<TaskInfo>();
	private LinearLayout ll_download_list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_down_load_video_complete);
		intent=getIntent();
		init();
	}

	/**
	 * 初始化控件和数据。
	 */
	private void init() {
		manager = DownLoadService.getDownLoadManager();
		ll_download_list=(LinearLayout)findViewById(R.id.ll_download_list);
		lv_downLoadVideoList_list = (MyListView) findViewById(R.id.lv_downLoadVideoList_list);
		iv_downLoadVideoList_add = (ImageView) findViewById(R.id.iv_downLoadVideoList_add);
		rl_download_action = (RelativeLayout) findViewById(R.id.rl_download_action);
		btn_back = (LinearLayout) findViewById(R.id.btn_back888);
		tv_mytitle = (TextView) findViewById(R.id.tv_mytitle);
		ll_download = (LinearLayout) findViewById(R.id.ll_download);
		btn_download_all = (CheckBox) findViewById(R.id.btn_download_all);
		btn_download_delete = (Button) findViewById(R.id.btn_download_delete);

		//绑定删除按钮点击事件。
		this.btn_download_delete.setOnClickListener(this);
		
		// 查询添加按钮的导课列表。
		this.iv_downLoadVideoList_add.setOnClickListener(this);
		// 绑定后退按钮点击事件。
		this.btn_back.setOnClickListener(this);
		//编辑按钮。
		cb_choise = (CheckBox)findViewById(R.id.cb_choise);
		
		//根据导课id,筛选出导课下的结束任务。
		listdata=manager.getLessonTask2(intent.getStringExtra("lessonId"));
		// The adapter is built from the manager and the lesson id, not from listdata.
		adapter = new DownLoadListAdapter(this, manager,intent.getStringExtra("lessonId"));
		// The title comes from the first task's lesson name; with no tasks the edit checkbox is
		// hidden and disabled, so edit mode cannot be entered.
		if(listdata.size()>0){
			tv_mytitle.setText(listdata.get(0).getLessonName());
		}else{
			cb_choise.setVisibility(View.INVISIBLE);
			cb_choise.setEnabled(false);
		}
		//适配器
		lv_downLoadVideoList_list.setAdapter(adapter);
		/**
		 * 编辑按钮的是否选中效果。
		 */
		cb_choise.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// Checked means edit mode: rl_download_action is hidden and ll_download shown;
				// unchecking restores both and clears isShow.
				if(arg1){
					rl_download_action.setVisibility(View.GONE);
				    cb_choise.setText("完成");
					isShow=true;
					ll_download.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
				}else{
	                rl_download_action.setVisibility(View.VISIBLE);
	                cb_choise.setText("编辑");
				    isShow=false;
					ll_download.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				
				}
				
			}
		});
		/**
		 * 隐藏的全选按钮的 选中效果。
		 */
		btn_download_all.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// Select-all copies every task in listdata into TaskIds, replacing any earlier
				// picks; unchecking empties TaskIds.
				if(arg1){
					isCheck=true;
					adapter.notifyDataSetChanged();
					TaskIds.clear();
					for(int i=0;i<listdata.size();i++){
						TaskIds.add(listdata.get(i));
					}
				}else{
					isCheck=false;
					adapter.notifyDataSetChanged();
					TaskIds.clear();
				}
				
			}
		});
       
		/**
		 * 下载列表Item的点击事件。
		 */
		lv_downLoadVideoList_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// The player gets "(" + task ID + ")" + file name, e.g. task 7 with file a.mp4
				// gives "(7)a.mp4", which it appends to its download folder path.
				Intent intent = new Intent(getApplicationContext(),
						DownLoadVideoViewActivity.class);
				intent.putExtra("uri",
						"("+listdata.get(arg2).getTaskID()+")"+listdata.get(arg2).getFileName());
				DownLoadVideoListActivity.this.startActivity(intent);

			}
		});
		

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// 返回上一级。
		case R.id.btn_back888:
			finish();
			break;
		// 导课列表，下载信息。
		case R.id.iv_downLoadVideoList_add:
			// Nothing happens off Wi-Fi or when the lesson has no finished tasks.
			if (Utils.isWifi(getApplicationContext())) {
				if (listdata.size() > 0) {
					getLessonListData();
				}
			}

			break;
		// 删除选中的任务列表。
		case R.id.btn_download_delete:
             // With at least one pick, the manager deletes the picked tasks, the adapter drops
             // rows for this lesson, and TaskIds is emptied so old picks are not deleted twice.
             if(TaskIds.size()>=1){
        	  manager.deleteTaskList(TaskIds,cb_choise);
        	  //刷新listview数据列表。
        	  adapter.removeItem(intent.getStringExtra("lessonId"));
        	  TaskIds.clear();
             }
			// Runs even when nothing was picked: once the adapter holds no rows the screen closes.
			if(adapter.getCount()==0){
				finish();
			}
			break;
		
		

		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The static flags and TaskIds outlive this instance, so they are reset on each return to
		// this screen.
		isShow = false;
		isCheck = false;
		btn_download_all.setChecked(false);
		cb_choise.setChecked(false);
		TaskIds.clear();
		adapter.notifyDataSetChanged();
	}
	/**
	 * 导课下载数据
	 */
	private void getLessonListData() {
		// Requests the lesson's chapters with the lesson id, a signed timestamp, a page size of
		// 300 and the cached user name, which is null when none is stored.
		RequestParams params = new RequestParams(ApiBase.rewrite("http://api.courseapp.example/api/bsklessonchapter/chapters"));
		params.addQueryStringParameter("lessonid",
				intent.getStringExtra("lessonId"));
		// 签名与时间戳使用同一个值。
		String timestamp = String.valueOf(System.currentTimeMillis());
		params.addQueryStringParameter("timestamp",
				timestamp);
		params.addQueryStringParameter("sign",
				Utils.getSign(timestamp));
		params.addQueryStringParameter("pagesize","300");
		params.addQueryStringParameter("username",
				CacheUtils.getString(getApplicationContext(), "User_Name", null));
		x.http().post(params, new CommonCallback<String>() {

			// The cancel, error and finish callbacks are empty, so a failed request leaves the
			// screen unchanged.
			@Override
			public void onCancelled(CancelledException arg0) {

			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {

			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String result) {
				// The response is parsed twice: first as CommonNew to check for code "200", then
				// as LessonVideo to pass its result list to the dialog, which is given half the
				// height of ll_download_list.
				mCommon = MyApplication.gson.fromJson(result, CommonNew.class);
				if (mCommon.code.equals("200")) {
					mLessonVideo = MyApplication.gson.fromJson(result,
							LessonVideo.class);
					
					DownLoadDialogFragment mDialogFragment = new DownLoadDialogFragment(DownLoadVideoListActivity.this,ll_download_list.getHeight()/2,mLessonVideo.result);
					mDialogFragment.show(getSupportFragmentManager(), null);

				}
			}

		});
	}

}
