/*
 * Binds lesson records to RecyclerView cards. Each card shows the title, subscriber count, lesson
 * count, a star rating, a nested teacher list, a price badge and an optional handout label. Click
 * callbacks for the whole card and for the price badge are optional and are attached only to rows
 * bound after they are set. Both callbacks resolve the position at click time.
 */
package com.lorratix.app.views.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorratix.app.R;
import com.lorratix.app.bean.LessonInfo;
import com.lorratix.app.utils.CommonUtil;
import com.lorratix.app.utils.ViewUtils;
import com.lorratix.app.views.StartView;

import java.util.ArrayList;

/**
 * 课程列表adapter
 */
public class LessonListAdapter extends RecyclerView.Adapter<LessonListAdapter.ViewHolder> {

	private Activity context;
	private ArrayList<LessonInfo> lessonInfos;
	/**
	 * Also passed into each nested teacher adapter, so taps on teachers reach the same callback as
	 * taps on the card.
	 */
	private OnItemClickLitener mOnItemClickLitener;
	private OnPriceClickLitener mOnPriceClickLitener;

	public LessonListAdapter(Activity context, ArrayList<LessonInfo> lessonInfos) {
		this.context = context;
		this.lessonInfos = lessonInfos;
	}

	/** 刷新list */
	public void refreshList(ArrayList<LessonInfo> lessonInfos) {
		// Replaces the list reference rather than copying it, then rebinds every row.
		this.lessonInfos = lessonInfos;
		this.notifyDataSetChanged();
	}

	public static interface OnItemClickLitener {
		void onItemClick(View view, int position);

	}

	public static interface OnPriceClickLitener {
		void onItemClick(View view, int position);
	}

	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
	}

	public void setOnPriceClickLitener(OnPriceClickLitener mOnPriceClickLitener) {
		this.mOnPriceClickLitener = mOnPriceClickLitener;
	}

	class ViewHolder extends RecyclerView.ViewHolder {
		RelativeLayout layout;
		ImageView state;
		TextView title;
		RecyclerView teachers;
		TextView classNumber;
		TextView listener;
		TextView price;
		StartView bar;
		TextView number;
		TextView data;
		TextView dataContent;

		public ViewHolder(View view) {
			super(view);
			layout = (RelativeLayout) view.findViewById(R.id.rl_lessonListItem_root);
			title = (TextView) view.findViewById(R.id.tv_lessonListItem_title);
			teachers = (RecyclerView) view.findViewById(R.id.rv_lessonListItem_teachers);
			classNumber = (TextView) view.findViewById(R.id.tv_videoIntroduction_classNumberContent);
			listener = (TextView) view.findViewById(R.id.tv_lessonListItem_listener);
			price = (TextView) view.findViewById(R.id.tv_lessonListItem_price);
			// Both number and classNumber look up the same view id, so they refer to one TextView.
			number = (TextView) view.findViewById(R.id.tv_videoIntroduction_classNumberContent);
			data = (TextView) view.findViewById(R.id.tv_videoIntroduction_data);
			dataContent = (TextView) view.findViewById(R.id.tv_videoIntroduction_dataContent);
			bar = (StartView) view.findViewById(R.id.sv_lessonListItem_star);
			state = (ImageView) view.findViewById(R.id.iv_lessonList_state);
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_lesson, parent, false));
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		// The listener is attached only if it was set before this bind. Rows bound earlier keep
		// whatever listener they had.
		if (mOnItemClickLitener != null) {
			holder.layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// getLayoutPosition reads the position when the tap happens, so it stays
					// correct after items move, unlike the position captured at bind time.
					int pos = holder.getLayoutPosition();
					mOnItemClickLitener.onItemClick(holder.layout, pos);
				}
			});
		}

		if (mOnPriceClickLitener != null) {
			holder.price.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int pos = holder.getLayoutPosition();
					mOnPriceClickLitener.onItemClick(holder.price, pos);
				}
			});
		}

		holder.title.setText(lessonInfos.get(position).courseName);
		holder.listener.setText(String.valueOf(lessonInfos.get(position).subscribeNum) + "\u4eba\u542c\u8bfe");
		holder.number.setText("\u5171" + String.valueOf(lessonInfos.get(position).videoNum) + "\u8bfe\u65f6");
		// The average score is halved before it is turned into a star count; for example, a score
		// of 8 gives 4 stars.
		holder.bar.setStartCount(CommonUtil.floatToInt(lessonInfos.get(position).averageScore / 2));

		ViewUtils.recyclerViewInit(
				context, holder.teachers, 2);

		// A new teacher adapter is built on every bind. It receives the outer click callback and
		// this card's bind-time position.
		holder.teachers.setAdapter(new RecentWatchListAdapter(
				context, lessonInfos.get(position).teacherInfo, mOnItemClickLitener, position));
		// Three price cases. A price of 0 shows the free label, styled yellow. A paid lesson with
		// isSubscribed 0 shows the rounded price. A subscribed paid lesson shows the join icon
		// with no text and reveals the state image. Each case sets the state image's visibility,
		// so a recycled card does not keep the previous item's value.
		if (lessonInfos.get(position).coursePrice == 0) {
			holder.price.setTextSize(14f);
			holder.price.setText("\u514d\u8d39");
			holder.price.setTextColor(context.getResources().getColor(R.color.yellow_F8B62D));
			holder.price.setBackgroundResource(R.drawable.circle_text_price);
			holder.state.setVisibility(View.GONE);
		} else {
			if (lessonInfos.get(position).isSubscribed == 0) {
				holder.price.setTextSize(14f);
				// Math.round drops the decimals; for example, a price of 199.6 becomes "200" after
				// the one-character prefix.
				String str = "\u00a5" + String.valueOf(Math.round(lessonInfos.get(position).coursePrice));
				SpannableStringBuilder style = new SpannableStringBuilder(str);
				// The prefix character at index 0 is drawn in #666666, and characters 1 up to the
				// string length, the digits, in #CCCCCC.
				style.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置指定位置文字的颜色
				style.setSpan(new ForegroundColorSpan(Color.parseColor("#CCCCCC")), 1, str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				holder.price.setText(style);
				holder.price.setBackgroundResource(R.drawable.circle_text_price);
				holder.state.setVisibility(View.GONE);
			} else {
				holder.price.setText("");
				holder.price.setBackgroundResource(R.mipmap.icon_join_class);
				holder.state.setVisibility(View.VISIBLE);
			}
		}
		// The handout label appears only when handoutsUrl has at least 5 characters, so
		// handoutsUrl must not be null. The label is the course name with ".pdf" appended, not a
		// name taken from the URL.
		if (lessonInfos.get(position).handoutsUrl.length() >= 5) {
			holder.data.setVisibility(View.VISIBLE);
			holder.dataContent.setVisibility(View.VISIBLE);
			holder.dataContent.setText(lessonInfos.get(position).courseName + ".pdf");
		} else {
			holder.data.setVisibility(View.GONE);
			holder.dataContent.setVisibility(View.GONE);
		}
	}

	@Override
	public int getItemCount() {
		// lessonInfos must not be null, including after refreshList.
		return lessonInfos.size();
	}
}
