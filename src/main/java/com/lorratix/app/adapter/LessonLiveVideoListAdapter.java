/*
 * Backs a ListView of a lesson's videos, recycling row views through a ViewHolder stored in the
 * view's tag and highlighting one selected row. changeSelected records the selected position and
 * redraws the list. getView then colours that row's title and time orange and gives every other
 * row the default grey shades.
 */
package com.lorratix.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorratix.app.R;
import com.lorratix.app.bean.LessonVideo;
import com.lorratix.app.utils.Utils;

import java.util.List;

public class LessonLiveVideoListAdapter extends BaseAdapter {
	private Context mContext;
	private List<LessonVideo.LessonVideoInfo> mLessonInfos;
	/**
	 * -1 matches no position, so no row is highlighted until changeSelected is called.
	 */
	private int mSelect = -1;
	
	public LessonLiveVideoListAdapter(Context mContext,
			List<LessonVideo.LessonVideoInfo> mLessonInfos) {
		super();
		this.mContext = mContext;
		this.mLessonInfos = mLessonInfos;
	}
	
	public void changeSelected(int positon) {
		// Skips the redraw when the same row is selected again.
		if(positon != mSelect){
			mSelect = positon;
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mLessonInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder = null;
		final View view;
		if (convertView == null) {
			view = View.inflate(mContext, R.layout.list_item_lesson_video, null);
			holder = new ViewHolder();
			holder.title = (TextView) view.findViewById(R.id.tv_lessonVideoItem_title);
			holder.time = (TextView) view.findViewById(R.id.tv_lessonVideoItem_time);
			holder.state = (TextView) view.findViewById(R.id.tv_lessonVideoItem_state);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		
		// Both branches set colours because a recycled view may still carry the highlight from
		// another row.
		if(mSelect == position){
			holder.title.setTextColor(mContext.getResources().getColor(R.color.orange));
			holder.time.setTextColor(mContext.getResources().getColor(R.color.orange));
		}else{
			holder.title.setTextColor(mContext.getResources().getColor(R.color.black_666666));
			holder.time.setTextColor(mContext.getResources().getColor(R.color.gray_CCCCCC));
		}
		
		// Rows are numbered from one, so position 0 gets the label 课时1.
		holder.title.setText("课时" + String.valueOf(position + 1) + ": " + mLessonInfos.get(position).chaptername);
		holder.time.setText(Utils.secondToDate(mLessonInfos.get(position).lesson_vod.duration));
		// Only stateid 2 shows the state label, and the label is hidden otherwise so a recycled
		// view does not keep it.
		if(mLessonInfos.get(position).stateid == 2) {
			holder.state.setVisibility(View.VISIBLE);
		} else {
			holder.state.setVisibility(View.GONE);
		}

		return view;
	}

	private class ViewHolder {
		TextView title;
		TextView time;
		TextView state;
	}

}
