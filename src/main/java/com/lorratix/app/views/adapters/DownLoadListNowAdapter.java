/*
 * Shows the user's unfinished downloads with live status, progress and percentage, and lets the
 * user start, stop or delete each one. getView binds a row and registers a DownloadTaskListener on
 * that row's SQLDownLoadInfo, keyed by holder.toString(). Every callback funnels into
 * refreshHolder, which picks the layout from the item's status code. Tapping a row starts or stops
 * the task depending on that code, and the swipe back view deletes the item. Status 1001
 * (finished) and status 1006 make refreshHolder take the item out of listdata on the main thread.
 */
package com.lorratix.app.views.adapters;

import android.app.Activity;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorratix.app.R;
import com.lorratix.app.activity.MyApplication;
import com.lorratix.app.download.utils.DownLoadManager;
import com.lorratix.app.download.utils.dbcontrol.bean.SQLDownLoadInfo;
import com.lorratix.app.download.utils.downloadnew.DownloadManagerNew;
import com.lorratix.app.download.utils.downloadnew.downloadInterface.DownloadTaskListener;
import com.lorratix.app.utils.CacheUtils;
import com.lorratix.app.utils.CommonUtil;
import com.lorratix.app.utils.NetUtils;
import com.lorratix.app.utils.StringUtils;
import com.lorratix.app.utils.Utils;
import com.lorratix.app.views.CustomToast;
import com.lorratix.app.views.MySwipeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载中列表adapter
 */
public class DownLoadListNowAdapter extends BaseAdapter {
	private final int count = 1;
	private long total_data = TrafficStats.getTotalRxBytes();
	private Activity mcontext;
	private Animation animation;
	private List<SQLDownLoadInfo> listdata;
	private String lessonId, speed = "0KB/s", id;
	private DownloadManagerNew downLoadManager;
	private ArrayList<MySwipeLayout> openedItems;
	private int type = 0;

	static class Holder {
		MySwipeLayout swipeLayout;

		TextView fileName = null;
		TextView textProgress = null;
		ProgressBar fileProgress = null;
		TextView speed = null;
		ImageView state = null;

		RelativeLayout downloadView;

		// The item bound last; its listener is this holder's.
		SQLDownLoadInfo info;
	}

	public DownLoadListNowAdapter(Activity context, DownLoadManager manager, String lessonId) {
		openedItems = new ArrayList<MySwipeLayout>();
		mcontext = context;
		this.downLoadManager = DownloadManagerNew.getDownloadMananger(mcontext);
		this.lessonId = lessonId;
		// The list is fetched by the user id cached under "User_Id", with "" as the default, not
		// by lessonId, so it holds every unfinished download of that user.
		listdata = downLoadManager.getAllNotFinishedDownloadInfo(CacheUtils.getString(MyApplication.getContext(), "User_Id", ""));
		// One Animation instance is shared by the state icons of all rows.
		animation = CommonUtil.createAnim(MyApplication.getContext(), R.anim.anim_center_rotate);
	}

	/**
	 * When position is past the end of the list, nothing is deleted but the list is still
	 * refreshed; for example, with size 3, positions 3 and above only trigger
	 * notifyDataSetChanged.
	 */
	public void notifyData(int position) {
		if (listdata != null && listdata.size() > position) {

			SQLDownLoadInfo info = listdata.get(position);
			deleteDownloadInfo(info);

		}
		notifyDataSetChanged();
	}

	private void deleteDownloadInfo(SQLDownLoadInfo info) {
		// Order: first the listener stored under this adapter's simple class name is removed, then
		// the stored record is deleted, then the item leaves the list. The method does not refresh
		// the view; callers call notifyDataSetChanged themselves.
		info.removeDownloadListener(this.getClass().getSimpleName());
		downLoadManager.deleteDownloadInfo(info);
		listdata.remove(info);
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

		// The item is read by position before the recycling branch, because it is needed both for
		// the new listener and for the redraw at the end of the method.
		final SQLDownLoadInfo info = listdata.get(position);

		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.swipe_item_list, null);

			holder.downloadView = (RelativeLayout) convertView.findViewById(R.id.rl_download_view);
			holder.swipeLayout = (MySwipeLayout) convertView.findViewById(R.id.sl_download);
			holder.fileName = (TextView) convertView.findViewById(R.id.file_name);
			holder.textProgress = (TextView) convertView.findViewById(R.id.file_size);
			holder.fileProgress = (ProgressBar) convertView.findViewById(R.id.pb_download_progressbar);
			holder.speed = (TextView) convertView.findViewById(R.id.file_speed);
			holder.state = (ImageView) convertView.findViewById(R.id.iv_state);
			convertView.setTag(holder); // 设置Tag
		} else {
			holder = (Holder) convertView.getTag();
			holder.swipeLayout.close();
			// The holder's previous item still has a listener keyed by this holder's toString(),
			// which would keep redrawing this recycled view with that item's data. It is removed
			// before rebinding. holder.info is never null here because every bind sets it below.
			holder.info.removeDownloadListener(holder.toString());
		}

		final Holder fHolder = holder;
		holder.info = info;

		holder.downloadView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The item is looked up again by the bound position when the click happens, not
				// taken from the bind-time reference.
				final SQLDownLoadInfo info = listdata.get(position);

				switch (info.getDownloadStatus()) {

				// 失败or暂停中
				case 1002:
				// Statuses 1002 and 1003 restart the download only when a network connection is
				// present and Wi-Fi is active. Otherwise a toast is shown and the status stays as
				// it is.
				case 1003:

					if (NetUtils.checkConnected(null)) {
						if (NetUtils.checkWifiState(null)) {

							downLoadManager.startDownload(info);

						} else {
							CustomToast.showToast("\u60a8\u5f53\u524d\u5904\u4e8e\u975ewifi\u72b6\u6001\uff0c\u65e0\u6cd5\u5f00\u59cb\u4e0b\u8f7d");
						}

					} else {
						CustomToast.showToast("\u60a8\u7684\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc");
					}
					break;
				// 下载中or等待中
				case 1004:
				// Statuses 1004 and 1005 stop the task. Any other status ignores the tap.
				case 1005:

					downLoadManager.stopDownloadTask(info);
					break;
				default:
					break;
				}
			}
		});

		// The delete action from the swipe back view goes through notifyData with this row's bound
		// position.
		initSwipeLayout(holder.swipeLayout, position);

		// Every callback redraws the row from info's current state. onProgress ignores its size
		// arguments and re-reads them from info. The tag names this holder, so a row that is
		// bound again drops only its own listener.
		info.addDownloadListener(holder.toString(), new DownloadTaskListener() {
			// 开始下载
			public void onStart() {
				refreshHolder(info, fHolder);
			}

			// 暂停下载
			public void onStop() {
				refreshHolder(info, fHolder);
			}

			// 取消下载
			@Override
			public void onCancel() {

			}

			// 下载成功
			public void onSuccess() {
				refreshHolder(info, fHolder);

			}

			// 下载失败
			public void onFailed() {
				refreshHolder(info, fHolder);
			}

			// 准备下载
			@Override
			public void onWait() {
				refreshHolder(info, fHolder);
			}

			// 文件大小,当前下载进度
			@Override
			public void onProgress(long totalSize, long currentSize) {

				refreshHolder(info, fHolder);
			}

		});

		// The listener reacts only to later changes, so the row is drawn once here from the item's
		// current state.
		refreshHolder(info, holder);

		return convertView;
	}

	// 初始化滑动删除布局
	private void initSwipeLayout(final MySwipeLayout slideHorizontalView, final int position) {

		slideHorizontalView.setOnBackViewClickListener(new MySwipeLayout.OnBackViewClickListener() {

			@Override
			public void onBackViewClick() {
				notifyData(position);
			}
		});

	}

	// 刷新item数据
	private void refreshHolder(final SQLDownLoadInfo info, Holder holder) {

		// Statuses 1001 and 1006 take the item out of the list instead of drawing it, once the
		// list has finished laying out its rows.
		switch (info.getDownloadStatus()) {

		// 下载中
		case 1004:

			holder.speed.setVisibility(View.VISIBLE);

			holder.fileName.setText(info.getFileName());
			// Sizes are shown in megabytes through Utils.byteToMb, for example "3M/10M". The speed
			// view shows StringUtils.getScale of downloaded over total size rather than a transfer
			// rate.
			holder.textProgress.setText(Utils.byteToMb(info.getDownloadSize()) + "M/" + Utils.byteToMb(info.getFileSize()) + "M");
			holder.speed.setText(StringUtils.getScale(info.getDownloadSize(), info.getFileSize()));

			holder.state.setVisibility(View.VISIBLE);
			// Only the downloading state starts the shared rotation on the state icon. Every other
			// drawn state hides the icon and clears the animation, so a recycled row does not keep
			// spinning.
			holder.state.setImageResource(R.mipmap.icon_state_close);

			// 动画开始
			holder.state.startAnimation(animation);
			holder.fileProgress.setVisibility(View.VISIBLE);
			holder.fileProgress.setMax((int) info.getFileSize());
			holder.fileProgress.setProgress((int) info.getDownloadSize());

			break;
		// 下载完成
		case 1001:

			// Posting keeps the list change and notifyDataSetChanged on the main thread and
			// outside the getView call that may have reached this branch. A finished item is only
			// removed from the list; its stored record is kept.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listdata.remove(info);
					notifyDataSetChanged();
				}
			});

			break;
		// 删除完成
		case 1006:

			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// Unlike status 1001, status 1006 also deletes the stored record and removes
					// the listener through deleteDownloadInfo.
					deleteDownloadInfo(info);
					notifyDataSetChanged();
				}
			});

			break;
		// 错误
		case 1002:
			// When the file size is not yet known (0 or less), the percentage is hidden instead of
			// being computed from a zero total.
			if (info.getFileSize() > 0) {
				holder.speed.setVisibility(View.VISIBLE);
				holder.speed.setText(StringUtils.getScale(info.getDownloadSize(), info.getFileSize()));
			} else {
				holder.speed.setVisibility(View.GONE);
			}

			holder.fileName.setText(info.getFileName());
			holder.textProgress.setText("\u4e0b\u8f7d\u5931\u8d25");
			holder.speed.setText(StringUtils.getScale(info.getDownloadSize(), info.getFileSize()));
			holder.state.setVisibility(View.GONE);
			holder.state.clearAnimation();

			// Failed rows hide the progress bar. Waiting and paused rows keep it visible with the
			// sizes reached so far.
			holder.fileProgress.setVisibility(View.GONE);
			break;
		// 等待中
		case 1005:
			holder.fileName.setText(info.getFileName());
			holder.textProgress.setText("\u7b49\u5f85\u4e2d");

			holder.state.setVisibility(View.GONE);
			holder.state.clearAnimation();

			if (info.getFileSize() > 0) {
				holder.speed.setVisibility(View.VISIBLE);
				holder.speed.setText(StringUtils.getScale(info.getDownloadSize(), info.getFileSize()));
			} else {
				holder.speed.setVisibility(View.GONE);
			}
			holder.fileProgress.setVisibility(View.VISIBLE);
			holder.fileProgress.setMax((int) info.getFileSize());
			holder.fileProgress.setProgress((int) info.getDownloadSize());
			break;

		// This branch covers status 1003 and any status code not listed above, drawing the row
		// with the paused label.
		default:
			holder.fileName.setText(info.getFileName());
			holder.textProgress.setText("\u5df2\u6682\u505c");

			holder.state.setVisibility(View.GONE);
			holder.state.clearAnimation();

			if (info.getFileSize() > 0) {
				holder.speed.setVisibility(View.VISIBLE);
				holder.speed.setText(StringUtils.getScale(info.getDownloadSize(), info.getFileSize()));
			} else {
				holder.speed.setVisibility(View.GONE);
			}
			holder.fileProgress.setVisibility(View.VISIBLE);
			holder.fileProgress.setMax((int) info.getFileSize());
			holder.fileProgress.setProgress((int) info.getDownloadSize());
			break;

		}

	}

	class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

		int position = 0;

		public CheckedChangeListener(int position) {
			this.position = position;

		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		}
	}

}
