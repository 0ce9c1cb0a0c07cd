/*
 * RecyclerView version of the lesson video list. Each row shows a numbered chapter name, the
 * formatted duration from lesson_vod, and a state label when stateid is 2. One selected position,
 * changed through changeSelected, is drawn in orange, and every other row uses the default
 * colours. Taps go to an optional OnItemClickLitener, which has to be registered before rows are
 * bound, because binding only attaches a handler when one is present.
 */
package com.lorratix.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorratix.app.R;
import com.lorratix.app.bean.LessonVideo;
import com.lorratix.app.utils.Utils;

import java.util.List;

public class LessonVideoListAdapter extends RecyclerView.Adapter<LessonVideoListAdapter.LessonVideoViewHolder> {
	private Context mContext;
	private List<LessonVideo.LessonVideoInfo> mLessonInfos;
	private OnItemClickLitener mOnItemClickLitener;
	/**
	 * -1 matches no adapter position, so every row stays unhighlighted.
	 */
	private int mSelect = -1;
	
	public LessonVideoListAdapter(Context context, LessonVideo lessonVideo) {
		this.mContext = context;
		mLessonInfos = lessonVideo.result;
	}
	
	/**
	 * Rebinds every row, since the old and new selected rows both need recolouring, and an
	 * unchanged position returns without a redraw.
	 */
	public void changeSelected(int positon) {
		if(positon != mSelect){
			mSelect = positon;
			this.notifyDataSetChanged();
		}
	}

	public interface OnItemClickLitener {
		void onItemClick(View view, int position);
	}

	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
	}

	@Override
	public LessonVideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new LessonVideoViewHolder(LayoutInflater.from(mContext).inflate(R.layout.list_item_lesson_video, parent,
				false));
	}

	@Override
	public void onBindViewHolder(final LessonVideoViewHolder holder, int position) {
		if (mOnItemClickLitener != null) {
			holder.layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Uses the holder's current layout position, not the bound position, so the
					// reported index stays right after items shift.
					int pos = holder.getLayoutPosition();
					mOnItemClickLitener.onItemClick(holder.layout, pos);
				}
			});
		}
		// Colours are reset in both branches because holders are reused across positions.
		if(mSelect == position){
			holder.title.setTextColor(mContext.getResources().getColor(R.color.orange));
			holder.time.setTextColor(mContext.getResources().getColor(R.color.orange));
		}else{
			holder.title.setTextColor(mContext.getResources().getColor(R.color.black_666666));
			holder.time.setTextColor(mContext.getResources().getColor(R.color.gray_CCCCCC));
		}
		
		// The label counts from one, so position 4 reads as 课时5.
		holder.title.setText("课时" + String.valueOf(position + 1) + ": " + mLessonInfos.get(position).chaptername);
		holder.time.setText(Utils.secondToDate(mLessonInfos.get(position).lesson_vod.duration));
		// The state label is hidden in the else branch so a reused holder does not keep it from an
		// earlier row.
		if(mLessonInfos.get(position).stateid == 2) {
			holder.state.setVisibility(View.VISIBLE);
		} else {
			holder.state.setVisibility(View.GONE);
		}
	}

	@Override
	public int getItemCount() {
		return mLessonInfos.size();
	}

	class LessonVideoViewHolder extends RecyclerView.ViewHolder {
		RelativeLayout layout;
		TextView title;
		TextView time;
		TextView state;

		public LessonVideoViewHolder(View view) {
			super(view);
			layout = (RelativeLayout) view.findViewById(R.id.rl_lessonVideoItem_layout);
			title = (TextView) view.findViewById(R.id.tv_lessonVideoItem_title);
			time = (TextView) view.findViewById(R.id.tv_lessonVideoItem_time);
			state = (TextView) view.findViewById(R.id.tv_lessonVideoItem_state);
		}
	}

}
