/*
 * Lists the cached tasks of one course, with an optional delete checkbox on each row. Rows come
 * from getLessonTask2(lessonId); removeItem and updateList reload them, and addItem appends one
 * task. Whether the boxes show, and whether they start ticked, follows the static isShow and
 * isCheck flags of DownLoadVideoListActivity. Ticking a box adds the row's TaskInfo to that
 * activity's static TaskIds. Those flags therefore need to be set before notifyDataSetChanged for
 * a redraw to show them.
 */
package com.lorratix.app.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lorratix.app.R;
import com.lorratix.app.download.utils.DownLoadManager;
import com.lorratix.app.download.utils.TaskInfo;
import com.lorratix.app.utils.Utils;

import java.util.ArrayList;

public class DownLoadListAdapter extends BaseAdapter {
	private Context mcontext;
	/**
	 * Reassigned on every getView call; it only matters within that call.
	 */
	private Holder holder = null;
	private DownLoadManager downLoadManager;
	private ArrayList<TaskInfo> listdata = new ArrayList<TaskInfo>();

	public DownLoadListAdapter(Context context, DownLoadManager downLoadManager, String lessonId) {
		this.mcontext = context;
		this.downLoadManager = downLoadManager;
		this.listdata = downLoadManager.getLessonTask2(lessonId);
	}

	@Override
	public int getCount() {
		return listdata.size();
	}

	@Override
	public Object getItem(int position) {
		return listdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.list_item_layout2, null);
			holder.fileName = (TextView) convertView.findViewById(R.id.file_name2);
			holder.textProgress = (TextView) convertView.findViewById(R.id.file_size2);
			holder.delete = (CheckBox) convertView.findViewById(R.id.cb_delete2);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Drops the last four characters, which are the ".mp4" added when the task was made, so
		// "Intro.mp4" shows as "Intro".
		holder.fileName.setText(listdata.get(position).getFileName().substring(0,
				listdata.get(position).getFileName().length() - 4));
		// The size text is set only when downloaded bytes equal total bytes and are above zero;
		// otherwise this view's text is not touched here.
		if (listdata.get(position).getDownFileSize() == listdata.get(position).getFileSize()
				&& listdata.get(position).getDownFileSize() > 0) {
			holder.textProgress.setText("下载完成 " + Utils.byteToMb(listdata.get(position).getDownFileSize()) + "M/"
					+ Utils.byteToMb(listdata.get(position).getFileSize()) + "M");
		}
		if (DownLoadVideoListActivity.isShow) {
			holder.delete.setVisibility(View.VISIBLE);
		} else {
			holder.delete.setVisibility(View.GONE);
		}
		// The old listener is cleared first so that the setChecked calls below cannot fire a
		// recycled row's previous listener and change TaskIds.
		holder.delete.setOnCheckedChangeListener(null);
		if (DownLoadVideoListActivity.isCheck) {
			holder.delete.setChecked(true);
		} else {
			holder.delete.setChecked(false);
		}

		// The listener is attached after setChecked, so the setChecked call above does not fire it
		// for this binding. It ticks the task that this binding shows.
		final TaskInfo task = listdata.get(position);
		holder.delete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					DownLoadVideoListActivity.TaskIds.add(task);
				} else {
					// Only the captured task is removed, and only while position is still within
					// the current list.
					if(position < listdata.size()){
						DownLoadVideoListActivity.TaskIds.remove(task);
					}
				}
			}
		});

		return convertView;
	}

	static class Holder {
		TextView fileName = null;
		TextView textProgress = null;
		CheckBox delete = null;
	}

	/**
	 * Appends to the local list only, without going through the manager.
	 */
	public void addItem(TaskInfo taskinfo) {
		listdata.add(taskinfo);
		notifyDataSetChanged();

	}

	/**
	 * Same reload as updateList; the argument is a lesson id, not the item to remove.
	 */
	public void removeItem (String lessonId) {
		this.listdata = downLoadManager.getLessonTask2(lessonId);
		notifyDataSetChanged();
	}
	
	public void updateList(String lessonId){
		this.listdata = downLoadManager.getLessonTask2(lessonId);
		notifyDataSetChanged();
		
	}

}
