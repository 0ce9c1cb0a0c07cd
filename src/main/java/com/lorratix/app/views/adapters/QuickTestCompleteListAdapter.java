/*
 * A BaseAdapter that turns each entry of states into a numbered result cell, reusing row views
 * through a ViewHolder kept in the view's tag.
 */
package com.lorratix.app.views.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorratix.app.R;

import java.util.ArrayList;

/**
 * Result grid of a quick test: one numbered cell per question, green when its state is "0"
 * (right) and red otherwise.
 */
public class QuickTestCompleteListAdapter extends BaseAdapter {

    private Activity context;
    private ArrayList<String> states;

    public QuickTestCompleteListAdapter(Activity context, ArrayList<String> states) {
        this.context = context;
        this.states = states;
    }

    @Override
    public int getCount() {
        // states must not be null; its size is the cell count.
        return states.size();
    }

    @Override
    public Object getItem(int position) {
        return states.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A view is inflated only when none is offered for reuse; a recycled view already carries
        // its ViewHolder in its tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.list_item_answer, null);
            holder = new ViewHolder();
            holder.answer = (TextView) convertView.findViewById(R.id.tv_answerCardItem);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.answer.setText(String.valueOf(position + 1));
        // Only the exact string "0" counts as right; null, "1" or any other text shows the error
        // circle, and calling equals on the literal avoids calling a method on a null state.
        if ("0".equals(states.get(position))) {
            holder.answer.setBackgroundResource(R.drawable.circle_answer_right);
        } else {
            holder.answer.setBackgroundResource(R.drawable.circle_answer_error);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView answer;
    }
}
