/*
 * Lists one lesson's tasks taken from getLessonTask1 and lets the user start or pause all
 * downloads, or enter edit mode to select and delete tasks. Entering edit mode pauses all tasks
 * and leaving it starts them; these toggles and the start and stop buttons all reload listdata,
 * set every task's downloading flag, and pass the list to adapter.updateList. Picks for deletion
 * gather in the static TaskIds, filled either by select-all or by the static taskNumber, which
 * scans the visible rows' checkboxes. The ListView sits in a static field so taskNumber can reach
 * it, and onDestroy clears it only when it belongs to the instance being destroyed.
 */
package com.lorratix.app.download;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lorratix.app.R;
import com.lorratix.app.download.utils.DownLoadManager;
import com.lorratix.app.download.utils.DownLoadService;
import com.lorratix.app.download.utils.TaskInfo;

import java.util.ArrayList;

public class DownLoadVideoListNowActivity extends FragmentActivity implements OnClickListener {
	
	private Button btn_download_start;
	private Button btn_download_stop;
 	private LinearLayout btn_back;
	/**
	 * Static so the static taskNumber can reach it; it holds the list of whichever instance ran
	 * init last.
	 */
	private static ListView lv_downLoadVideoListNow_list;
	/**
	 * Static and replaced on every reload, so positions used by taskNumber and select-all refer to
	 * the latest load.
	 */
	private static ArrayList<TaskInfo> listdata=new ArrayList<TaskInfo>();
	private DownLoadListNowAdapter adapter;
	private DownLoadManager manager;
	
	private LinearLayout ll_stop;
	private Intent intent;
	
	private CheckBox cb_choise_now;
	
	private CheckBox btn_downloadNow_all;
	private Button btn_downloadNow_delete;
	private LinearLayout ll_download_now;
	
	public static boolean isShow = false;
    public static boolean isCheck = false;


    /**
     * Tasks picked for deletion, emptied after each delete and when select-all is unchecked.
     */
    public static ArrayList<TaskInfo> TaskIds = new ArrayList<TaskInfo>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_down_load_video_now);
		intent=getIntent();
		init();
	}

	/**
	 * 初始化控件和数据。
	 */
	private void init() {
		manager=DownLoadService.getDownLoadManager();
		lv_downLoadVideoListNow_list=(ListView)findViewById(R.id.lv_downLoadVideoListNow_list);
	
		cb_choise_now=(CheckBox)findViewById(R.id.cb_choise_now);
		
		btn_downloadNow_all=(CheckBox)findViewById(R.id.btn_downloadNow_all);
		ll_download_now=(LinearLayout)findViewById(R.id.ll_download_now);
		
		ll_stop=(LinearLayout)findViewById(R.id.ll_stop);
		btn_downloadNow_delete=(Button)findViewById(R.id.btn_downloadNow_delete);
		btn_download_start=(Button) findViewById(R.id.btn_download_start);
		
		btn_download_stop=(Button) findViewById(R.id.btn_download_stop);
		btn_back=(LinearLayout) findViewById(R.id.btn_back999);
		
		btn_downloadNow_delete.setOnClickListener(this);
		btn_download_start.setOnClickListener(this);
		btn_download_stop.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		listdata=manager.getLessonTask1(intent.getStringExtra("lessonId"));
		adapter=new DownLoadListNowAdapter(this,manager,intent.getStringExtra("lessonId"));
		lv_downLoadVideoListNow_list.setAdapter(adapter);
		/**
		 * 编辑按钮是否选中的效果。
		 */
		cb_choise_now.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// Edit mode first pauses downloads through stopAllTask, then reloads the list and
				// marks every task as not downloading; leaving edit mode runs startAllTask and
				// marks every task as downloading.
				if(arg1){
				    manager.stopAllTask();
					ll_stop.setVisibility(View.GONE);
					ll_download_now.setVisibility(View.VISIBLE);
					cb_choise_now.setText("完成");
					isShow=true;
					listdata=manager.getLessonTask1(intent.getStringExtra("lessonId"));
					for(int i=0;i<listdata.size();i++){
						listdata.get(i).setOnDownloading(false);
					}
					adapter.updateList(listdata);
				}else{
					manager.startAllTask(getApplicationContext());
					ll_stop.setVisibility(View.VISIBLE);
					ll_download_now.setVisibility(View.GONE);
					cb_choise_now.setText("编辑");
					isShow=false;
					listdata=manager.getLessonTask1(intent.getStringExtra("lessonId"));
					for(int i=0;i<listdata.size();i++){
						listdata.get(i).setOnDownloading(true);
					}
					adapter.updateList(listdata);
				}
				
			}
		});
		/**
		 * 全选按钮的选中效果。
		 */
		btn_downloadNow_all.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if(arg1){
					isCheck=true;
					adapter.notifyDataSetChanged();
					TaskIds.clear();
					// Select-all copies the current listdata, so picks match the list as last
					// reloaded.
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
       
	}

	

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// 返回上一级。
		case R.id.btn_back999:
			finish();
			break;
			// 全部开启下载。
		case R.id.btn_download_start:
			start();
			break;
		//全部暂停下载
		case R.id.btn_download_stop:
			stop();
			break;
		
		case R.id.btn_downloadNow_delete:
	             // Deletes only with at least one pick, then refreshes the adapter for this lesson
	             // and empties TaskIds; the screen closes once no rows remain, even if nothing was
	             // picked.
	             if(TaskIds.size()>=1){
	               manager.deleteTaskList(TaskIds,cb_choise_now);
	               //刷新listview数据列表。
	        	   adapter.removeItem(intent.getStringExtra("lessonId"));
	               TaskIds.clear();
	             }
				if(adapter.getCount()==0){
					finish();
				}
			break;
       
		default:
			break;
		}

	}
	/**
	 * 将列表中勾选的任务添加到TaskIds中。
	 */
	 public static void taskNumber() { 
		 // Only rows attached to the ListView are scanned; child i maps to position firstVisible +
		 // i, e.g. first visible 5 and child 2 give index 7. A checked row is added once, never
		 // twice, and an unchecked row is removed, while picks for rows scrolled out of view stay
		 // as they were. It must run while the ListView field is set and each row holds a
		 // cb_delete checkbox.
		 View child=null;
		    for (int i = 0; i < lv_downLoadVideoListNow_list.getChildCount(); i++) {
		        child = lv_downLoadVideoListNow_list.getChildAt(i);
		        if (child != null) {
		            CheckBox cb = (CheckBox) child.findViewById(R.id.cb_delete);
		            TaskInfo task = listdata.get(lv_downLoadVideoListNow_list.getFirstVisiblePosition() + i);
		            if (cb.isChecked()) {
		                if (!TaskIds.contains(task)) {
		                    TaskIds.add(task);
		                }
		            } else {
		                TaskIds.remove(task);
		            }
		        }
		    }
		}

	@Override
	protected void onResume() {
		super.onResume();
		// Only the two flags are reset here; checkbox states and TaskIds keep their values.
		isShow = false;
        isCheck = false;
	}

	@Override
	protected void onDestroy() {
		// A newer instance may already have stored its own ListView in the static field, so it is
		// cleared only when the list was created with this activity as its context.
		if (lv_downLoadVideoListNow_list != null && lv_downLoadVideoListNow_list.getContext() == this) {
			lv_downLoadVideoListNow_list = null;
		}
		super.onDestroy();
	}

	private void start(){
		// Starts all tasks, reloads this lesson's list and marks every entry as downloading before
		// redrawing.
		manager.startAllTask(getApplicationContext());
		
		listdata=manager.getLessonTask1(intent.getStringExtra("lessonId"));
		for(int i=0;i<listdata.size();i++){
			listdata.get(i).setOnDownloading(true);
		}
		adapter.updateList(listdata);
	}
	private void stop() {
		// Pauses all tasks, reloads this lesson's list and marks every entry as not downloading
		// before redrawing.
		manager.stopAllTask();
		listdata=manager.getLessonTask1(intent.getStringExtra("lessonId"));
		for(int i=0;i<listdata.size();i++){
			listdata.get(i).setOnDownloading(false);
		}
		adapter.updateList(listdata);
		
	}

	

}
