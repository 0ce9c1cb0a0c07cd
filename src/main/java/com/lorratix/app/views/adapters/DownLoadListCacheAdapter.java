/*
 * Lists the finished downloads of one lesson, fetched once from DownloadManagerNew when the
 * adapter is built. Each row shows the file name. Tapping a row opens DownLoadVideoViewActivity
 * with the file path as the "uri" extra. Swiping a row reveals a delete button, which removes the
 * record through the manager and from this list, then refreshes.
 */
package com.lorratix.app.views.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorratix.app.R;
import com.lorratix.app.activity.DownLoadVideoViewActivity;
import com.lorratix.app.download.utils.dbcontrol.bean.SQLDownLoadInfo;
import com.lorratix.app.download.utils.downloadnew.DownloadManagerNew;
import com.lorratix.app.views.MySwipeLayout;

import java.util.List;

/**
 * 已经下载缓存列表adapter
 */
public class DownLoadListCacheAdapter extends BaseAdapter {

	private Activity mcontext;
	private String lessonId;
	/**
	 * Snapshot of finished downloads for lessonId, loaded in the constructor and changed
	 * afterwards only by delete clicks; downloads that finish later appear only in a newly built
	 * adapter.
	 */
	private List<SQLDownLoadInfo> listdata;
	private DownloadManagerNew downLoadManager;

	public DownLoadListCacheAdapter(Activity context, String lessonId) {
		mcontext = context;
		downLoadManager = DownloadManagerNew.getDownloadMananger(mcontext);

		this.lessonId = lessonId;
		listdata = downLoadManager.getDownloadFinishList(lessonId);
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
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// The row's item is read before the recycling branch because that branch also uses it.
		final SQLDownLoadInfo info = listdata.get(position);
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.list_item_download_video_item, null);

			holder.swipeLayout = (MySwipeLayout) convertView.findViewById(R.id.msl_downloadListItem_delete);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.rl_downloadListItem_layout);
			holder.delete = (TextView) convertView.findViewById(R.id.tv_downloadListItem_delete);
			holder.videoName = (TextView) convertView.findViewById(R.id.tv_downloadListItem_videoName);
			convertView.setTag(holder); // 设置Tag
		} else {
			holder = (Holder) convertView.getTag();
			// A recycled row may still have its delete panel open from the item it showed before,
			// so it is closed before rebinding.
			holder.swipeLayout.close();
			info.removeDownloadListener(holder.getClass().getName());
		}

		holder.videoName.setText(listdata.get(position).getFileName());
		holder.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mcontext, DownLoadVideoViewActivity.class);
				// The final position captured at bind time is used to look up the item again when
				// the click happens.
				intent.putExtra("uri", listdata.get(position).getFilePath());
				mcontext.startActivity(intent);
			}
		});

		holder.swipeLayout.setEnabled(true);
		holder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Order matters: the stored record is deleted first, then the same item is removed
				// from the in-memory list, and the refresh makes getCount shrink by one.
				downLoadManager.deleteDownloadInfo(listdata.get(position));
				listdata.remove(listdata.get(position));
				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	private class Holder {
		RelativeLayout layout;
		MySwipeLayout swipeLayout;
		TextView delete, videoName;
	}
}
