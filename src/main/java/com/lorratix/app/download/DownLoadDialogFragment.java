/*
 * Bottom dialog that lists a course's lesson videos and lets the user start caching one. The
 * caller passes the activity, the dialog height and the lesson list. onCreate sets the style,
 * onCreateView fetches the shared DownLoadManager and wires the list, and onStart sizes the window
 * to full width at the screen bottom. Tapping a row runs checks on task state, video duration,
 * lesson state and Wi-Fi before adding a task keyed by lesson id. ItemAdapter draws each row from
 * the manager's task state, so every redraw shows current progress.
 */
package com.lorratix.app.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorratix.app.R;
import com.lorratix.app.activity.LessonLiveActivity;
import com.lorratix.app.bean.LessonVideo;
import com.lorratix.app.download.utils.DownLoadManager;
import com.lorratix.app.download.utils.DownLoadService;
import com.lorratix.app.download.utils.TaskInfo;
import com.lorratix.app.utils.Utils;
import com.lorratix.app.views.MyListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 缓存课程界面
 */

@SuppressLint("ValidFragment")
public class DownLoadDialogFragment extends DialogFragment implements View.OnClickListener {

	/**
	 * Window height in pixels, applied in onStart.
	 */
	private int mDialogHeight;
	private Activity mActivity;
	/**
	 * Lessons to show; stays null when the system re-creates the fragment through the no-argument
	 * constructor.
	 */
	private List<LessonVideo.LessonVideoInfo> mLessonList;
	private DownLoadManager manager;
	private ItemAdapter mAdapter;
	/**
	 * Last tapped lesson and its video, set by the item click handler.
	 */
	private LessonVideo.LessonVideoInfo lessonInfo = null;
	private LessonVideo.LessonVideoInfo.VideoInfo lessonVod = null;
	private MyListView gv_downLoadDialog ;
	private TextView tv_downloadDialog_ram,tv_downloadDialog_ram1;

	/**
	 * Arguments are kept only in fields, not in a Bundle, so a re-created copy does not have them.
	 */
	public DownLoadDialogFragment(Activity activity, int dialogHeight, List<LessonVideo.LessonVideoInfo> lessonList) {
		this.mActivity = activity;
		this.mDialogHeight = dialogHeight;
		this.mLessonList = lessonList;
	}

	/**
	 * For the system to re-create the fragment; such a copy has no list and closes.
	 */
	public DownLoadDialogFragment() {
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no list nothing can be drawn, so the dialog closes and no content view is returned.
		if (mLessonList == null) {
			dismiss();
			return null;
		}
		// Uses the activity the fragment is attached to now for later toasts and intents.
		mActivity = getActivity();
		
		View rootView = inflater.inflate(R.layout.dialog_download, null);
		
		// Every opening of the dialog calls changeUser with the fixed name "user", enables
		// breakpoint support and calls startAllTask. This happens before the adapter is attached,
		// because getView asks the manager for task state.
		manager = DownLoadService.getDownLoadManager();
		manager.changeUser("user");
		manager.setSupportBreakpoint(true);
		manager.startAllTask(getContext());
		
		mAdapter = new ItemAdapter();
		gv_downLoadDialog = (MyListView) rootView.findViewById(R.id.gv_downLoadDialog);
		tv_downloadDialog_ram1 = (TextView) rootView.findViewById(R.id.tv_downloadDialog_ram1);
		tv_downloadDialog_ram1.setOnClickListener(this);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		gv_downLoadDialog.setAdapter(mAdapter);

		// 点击课时开始下载
		gv_downLoadDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Lookups use position directly, so the list must not change while the dialog is
				// open.
				lessonInfo = mLessonList.get(position);
				lessonVod = lessonInfo.lesson_vod;

				// -1 means the manager has no task for this lesson id; 0 (downloading) and 1
				// (done) fall to the last else.
				if (manager.getTaskState(String.valueOf(lessonInfo.id)) == -1) {
					// A duration of 0 or less means no video yet and gets the coming-soon toast;
					// Long.valueOf only widens the int.
					if (0 < Long.valueOf(lessonVod.duration)) {
						// A lesson with stateid 6 gets the deposit toast instead of a download.
						if (6 != lessonInfo.stateid) {
							// Downloads start only on Wi-Fi; otherwise a toast is shown and the
							// dialog closes.
							if (Utils.isWifi(mActivity)){// wifi 下载
								final List<String> urls = new ArrayList<String>();
								urls.add(lessonVod.url);

								// The task id is the lesson id as text, the key getTaskState and
								// getTaskInfo use. Lesson 42 with chapter "Intro" becomes task
								// "42" saved as "Intro.mp4". The course image, name and teacher
								// come from static fields of LessonLiveActivity, and addTask takes
								// them as separate arguments.
								TaskInfo taskInfo = new TaskInfo();
								taskInfo.setFileName(lessonInfo.chaptername + ".mp4");
								taskInfo.setTaskID(String.valueOf(lessonInfo.id));
								taskInfo.setImgUrl(LessonLiveActivity.imageurl);
								taskInfo.setLessonId(String.valueOf(lessonInfo.lessonid));
								taskInfo.setLessonName(LessonLiveActivity.lessonname);
								taskInfo.setLessonTeacher(LessonLiveActivity.teachername);
								taskInfo.setOnDownloading(true);
								manager.addTask(mActivity, taskInfo.getTaskID(), lessonVod.url,taskInfo.getFileName(), taskInfo.getLessonId(), taskInfo.getImgUrl(),taskInfo.getLessonName(), taskInfo.getLessonTeacher());
								
								mAdapter.notifyDataSetChanged();
								DownLoadDialogFragment.this.dismiss();
								//不是wifi下载给出提示
							}else {
								Toast.makeText(mActivity, "您当前处于移动网络或未联网的状态下，无法下载!", Toast.LENGTH_SHORT).show();
								DownLoadDialogFragment.this.dismiss();
							}
						} else {
							Toast.makeText(mActivity, "如果您喜欢该课程,请先缴纳听课保证金!", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(mActivity, "敬请期待!", Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(mActivity, "课程正在下载或者已经下载完成!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		//给头动态赋值
		tv_downloadDialog_ram = (TextView) rootView.findViewById(R.id.tv_downloadDialog_ram);
		// Only the second "##"-separated part of getMemoryInfo's result for the data directory is
		// shown as free space.
		File path = Environment.getDataDirectory();
		String dataString = Utils.getMemoryInfo(path,mActivity);
		String[] splitStr = dataString.split("##");
		tv_downloadDialog_ram.setText("可用内存："+splitStr[1]);
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// This runs after the dialog window exists. It anchors the window to the bottom and sets
		// its width to the display width in pixels and its height to the value given to the
		// constructor.
		DisplayMetrics d = new DisplayMetrics();
		WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
		params.gravity = Gravity.BOTTOM;

		getActivity().getWindowManager().getDefaultDisplay().getMetrics(d);
		getDialog().getWindow().setLayout(d.widthPixels, mDialogHeight); // 此处getAttributes.width为富满窗口的宽度
		getDialog().getWindow().setAttributes(params);
		// Touching outside the window closes the dialog.
		getDialog().setCanceledOnTouchOutside(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStyle has to be called before the dialog is created, which is why it is called in
		// onCreate and not in onCreateView.
		setStyle(STYLE_NO_TITLE, R.style.BottomDialog);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_downloadDialog_ram1:
			// Closes this dialog before opening the cached-videos screen.
			DownLoadDialogFragment.this.dismiss();
			startActivity(new Intent(mActivity, DownLoadVideoActivity.class));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Rows read mLessonList and the manager on each call, so notifyDataSetChanged shows the
	 * manager's current state. getCount relies on the list being non-null, which onCreateView
	 * checks before setting the adapter.
	 */
	class ItemAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mLessonList.size();
		}

		@Override
		public Object getItem(int position) {
			return (mLessonList == null) ? null : mLessonList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just its position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final LayoutInflater inflater = LayoutInflater.from(mActivity);
			// Views are inflated only for a new row; the found views are stored in a ViewHolder
			// tag and reused when a row is recycled.
			if (convertView == null) {
				ViewHolder holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.list_item_lesson_video, null);

				
				holder.title = (TextView) convertView.findViewById(R.id.tv_lessonVideoItem_title);
				holder.time = (TextView) convertView.findViewById(R.id.tv_lessonVideoItem_time);
				holder.state = (TextView) convertView.findViewById(R.id.tv_lessonVideoItem_state);
				holder.bar = (ProgressBar) convertView.findViewById(R.id.pb_lessonVideoItem_progress);

				convertView.setTag(holder);
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();

			LessonVideo.LessonVideoInfo info = mLessonList.get(position);
			// A state other than -1, 0 or 1 leaves the title color, time text and bar unchanged
			// here.
			switch (manager.getTaskState(String.valueOf(info.id))) {
			// 未下载
			case -1:
				holder.title.setTextColor(getResources().getColor(R.color.black_666666));
				holder.time.setText(Utils.secondToDate(info.lesson_vod.duration));
				holder.time.setTextColor(getResources().getColor(R.color.gray_CCCCCC));
				holder.bar.setVisibility(View.GONE);
				break;

			// 正在下载
			case 0:
				holder.title.setTextColor(getResources().getColor(R.color.gray_CCCCCC));
				// Progress is a percent from the task info: 37 shows "下载中 37%" and passes 37 to
				// the bar.
				holder.time.setText("下载中 " + manager.getTaskInfo(String.valueOf(info.id)).getProgress() + "%");
				holder.time.setTextColor(getResources().getColor(R.color.pink));
				holder.bar.setProgress(manager.getTaskInfo(String.valueOf(info.id)).getProgress());
				holder.bar.setVisibility(View.VISIBLE);
				break;

			// 下载完成
			case 1:
				holder.title.setTextColor(getResources().getColor(R.color.gray_CCCCCC));
				holder.time.setText(Utils.secondToDate(info.lesson_vod.duration));
				holder.time.setTextColor(getResources().getColor(R.color.gray_CCCCCC));
				holder.bar.setVisibility(View.GONE);
				break;

			}
			// 设置标题
			holder.title.setText("课时" + (position + 1) + ": " + info.chaptername);

			// 如果是正在直播的设置为直播图标
			if(2 == info.stateid){
				holder.state.setVisibility(View.VISIBLE);
			}else{
				holder.state.setVisibility(View.GONE);
			}
			return convertView;
		}

		public class ViewHolder {
			private TextView title, time,state;
			private ProgressBar bar;
		}
	}
}
