/*
 * Shows lessons in a RecyclerView, one row per entry of the lesson's result list, with an image,
 * title, chapter count, class hours, listener count and price. The constructor takes the list and
 * sets up the shared ImageLoader. onCreateViewHolder inflates a row, and the holder looks up its
 * views once. onBindViewHolder then fills those views for a position. Taps go to an optional
 * OnItemClickLitener, which must be set before rows are bound, because a row bound while it is
 * null gets no click handler.
 */
package com.lorratix.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.lorratix.app.R;
import com.lorratix.app.bean.Lesson;

import java.util.List;

public class LessonListAdapter extends RecyclerView.Adapter<LessonListAdapter.LessonViewHolder> {
	private Context mContext;
	private List<Lesson.LessonInfo> mLessonInfos;
	private ImageLoader imageLoader;
	private OnItemClickLitener mOnItemClickLitener;
	
	public LessonListAdapter(Context context, Lesson lesson) {
		this.mContext = context;
		// getItemCount reads this list's size, so lesson.result must not be null.
		mLessonInfos = lesson.result;
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}
	
	/**
	 * Callback for row taps, where position is the row's layout position at the moment of the
	 * click.
	 */
	public interface OnItemClickLitener{
		void onItemClick(View view, int position);
	}
	
	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
		this.mOnItemClickLitener=mOnItemClickLitener;
	}
	
	@Override
	public LessonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new LessonViewHolder(LayoutInflater.from(mContext).inflate(R.layout.list_item_lesson,parent,false));
	}

	@Override
	public void onBindViewHolder(final LessonViewHolder holder, int position) {
		if (mOnItemClickLitener != null) {
			holder.layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Reads the position at click time rather than capturing the bound position,
					// so a row that has moved since binding reports where it is now.
					int pos = holder.getLayoutPosition();
					mOnItemClickLitener.onItemClick(holder.layout, pos);
				}
			});
		}
		// The image loads into the holder's ImageView through the loader set up in the
		// constructor.
		imageLoader.displayImage(mLessonInfos.get(position).imageurl, holder.image);
		holder.title.setText(mLessonInfos.get(position).lessonname);
		holder.time.setText(String.valueOf(mLessonInfos.get(position).chapternum) + "章节");
		holder.hour.setText(String.valueOf(mLessonInfos.get(position).classhour) + "课时");
		holder.number.setText(String.valueOf(mLessonInfos.get(position).listenernum) + "人气");
		// A zero price shows the free label, and any other value is prefixed with the currency
		// sign, so 99 shows as ￥99.
		if(mLessonInfos.get(position).lessonrmb == 0){
			holder.price.setText("免费");
		}else{
			holder.price.setText("￥" + String.valueOf(mLessonInfos.get(position).lessonrmb));
		}
	}

	@Override
	public int getItemCount() {
		return mLessonInfos.size();
	}
	
	class LessonViewHolder extends RecyclerView.ViewHolder {
		RelativeLayout layout;
		ImageView image;
		TextView title;
		TextView time;
		TextView hour;
		TextView number;
		TextView price;
		public LessonViewHolder(View view) {
			super(view);
			layout = (RelativeLayout) view.findViewById(R.id.rl_itemLesson);
			image = (ImageView) view.findViewById(R.id.iv_itemLesson_image);
			title = (TextView) view.findViewById(R.id.tv_itemLesson_title);
			time = (TextView) view.findViewById(R.id.tv_itemLesson_classTime);
			number = (TextView) view.findViewById(R.id.tv_itemLesson_number);
			price = (TextView) view.findViewById(R.id.tv_itemLesson_price);
			hour = (TextView) view.findViewById(R.id.tv_itemLesson_classHour);
		}
	}
	
}
