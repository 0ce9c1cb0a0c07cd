/*
 * Shows numbered answer-card cells, one per examDetailInfo entry, each coloured by the matching
 * entry of the parallel state list.
 */
package com.lorratix.app.views.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorratix.app.R;

import java.util.ArrayList;

public class AnswerCardList2Adapter extends BaseAdapter {
	private Activity context;
	private ArrayList<String> examDetailInfo;
	/**
	 * Offset added to each cell's number; with potisions 10, the first cell reads 11.
	 */
	private int potisions;
	/**
	 * Per-position status read in getView: 0 means unfinished and any other value means finished.
	 * It must be at least as long as examDetailInfo.
	 */
	private ArrayList<Integer> state;

	public AnswerCardList2Adapter(Activity context, ArrayList<String> examDetailInfo, int potisions, ArrayList<Integer> state) {
		this.context = context;
		this.examDetailInfo = examDetailInfo;
		this.potisions = potisions;
		this.state = state;
	}


	public void setAnswerState(int position,int state) {
		// The arguments are not used and this only redraws, so the caller has to update the shared
		// state list first.
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return examDetailInfo.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.list_item_answer, null);
			holder = new ViewHolder();
			holder.answer = (TextView) convertView.findViewById(R.id.tv_answerCardItem);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		holder.answer.setText(String.valueOf(potisions + position + 1));
		if (state.get(position) == 0) {// 未完成
			holder.answer.setBackgroundResource(R.drawable.circle_answer);
		} else {// 已完成
			holder.answer.setBackgroundResource(R.drawable.circle_yewllow);
		}

		return convertView;
	}

	private class ViewHolder {
		TextView answer;
	}
}
