/*
 * Binds each SimulateInfo to one row: paper name, question count, duration, difficulty, start and
 * end month and day, and how many have taken it. The row layout is shared with another list, so
 * each bind hides the join label and the end-time text and shows the button bar. Taps go through
 * two optional listeners, which receive the tapped button and the row's current layout position.
 */
package com.lorratix.app.views.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorratix.app.R;
import com.lorratix.app.bean.MySimulate;

import java.util.ArrayList;

/**
 * The mock exams the user has taken, in the row layout of SimulateTestListAdapter. Every row
 * shows the buy (left) and report (right) buttons, each sent to its own listener.
 */
public class MySimulateTestListAdapter extends RecyclerView.Adapter<MySimulateTestListAdapter.ViewHolder> {
    private Activity mContext;
    private OnLeftItemClickLitener onLeftItemClickLitener;
    private OnRightItemClickLitener onRightItemClickLitener;
    private ArrayList<MySimulate.SimulateData.SimulateInfo> myPracticeExamList;

    public MySimulateTestListAdapter(Activity context, ArrayList<MySimulate.SimulateData.SimulateInfo> myPracticeExamList) {
        this.mContext = context;
        this.myPracticeExamList = myPracticeExamList;
    }

    public void setOnLeftItemClickLitener(OnLeftItemClickLitener onLeftItemClickLitener) {
        this.onLeftItemClickLitener = onLeftItemClickLitener;
    }

    public void setOnRightItemClickLitener(OnRightItemClickLitener onRightItemClickLitener) {
        this.onRightItemClickLitener = onRightItemClickLitener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent but with attachToRoot false, so it gets the
        // RecyclerView's layout params without being added to it here.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.list_item_simulate_test, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Click handlers are attached again on every bind; they read the listener fields only when
        // clicked, so a listener set after binding still takes effect.
        holder.buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onLeftItemClickLitener != null) {
                    // getLayoutPosition is read at click time, not the bound position, so a row
                    // that has moved since binding reports where it is now.
                    onLeftItemClickLitener.onItemClick(holder.buy, holder.getLayoutPosition());
                }
            }
        });
        holder.report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRightItemClickLitener != null) {
                    onRightItemClickLitener.onItemClick(holder.report, holder.getLayoutPosition());
                }
            }
        });

        // The list is read by position and must hold at least getItemCount entries.
        MySimulate.SimulateData.SimulateInfo info = myPracticeExamList.get(position);
        holder.title.setText(info.paperName);
        // The value is turned into text first, since setText with a bare int looks up a string
        // resource.
        holder.subjectNumber.setText(String.valueOf(info.subjectNum));
        holder.time.setText(String.valueOf(info.examDuration));
        holder.difficulty.setText(String.valueOf(info.difficulty));
        // Dates as "YYYY-MM-DD hh:mm", the same as the exam list.
        holder.month1.setText(String.valueOf(info.startTime).substring(5, 7));
        // substring(5, 7) and substring(8, 10) take the characters at indexes 5–6 and 8–9, the
        // two-digit month and day, so both times need at least ten characters.
        holder.day1.setText(String.valueOf(info.startTime).substring(8, 10));
        holder.month2.setText(String.valueOf(info.endTime).substring(5, 7));
        holder.day2.setText(String.valueOf(info.endTime).substring(8, 10));
        // The suffix means "have taken it": a joinNum of 12 shows "12人已考".
        holder.number.setText(String.valueOf(info.joinNum) + "人已考");
        // In this list the join and end-time views are always hidden and the button bar always
        // shown, and this is set on each bind rather than left to the layout.
        holder.join.setVisibility(View.GONE);
        holder.endTime.setVisibility(View.GONE);
        holder.buttons.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        // A null list gives no rows.
        return myPracticeExamList == null ? 0 : myPracticeExamList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * buy and report are the left and right buttons inside the buttons bar.
         */
        TextView title, subjectNumber, time, difficulty, month1, day1, month2, day2, join, number, endTime, buy, report;
        LinearLayout buttons;

        public ViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tv_simulateListItem_title);
            subjectNumber = (TextView) view.findViewById(R.id.tv_simulateListItem_subjectNumber);
            time = (TextView) view.findViewById(R.id.tv_simulateListItem_time);
            difficulty = (TextView) view.findViewById(R.id.tv_simulateListItem_difficulty);
            month1 = (TextView) view.findViewById(R.id.tv_simulateListItem_month1);
            day1 = (TextView) view.findViewById(R.id.tv_simulateListItem_day1);
            month2 = (TextView) view.findViewById(R.id.tv_simulateListItem_month2);
            day2 = (TextView) view.findViewById(R.id.tv_simulateListItem_day2);
            join = (TextView) view.findViewById(R.id.tv_simulateListItem_join);
            number = (TextView) view.findViewById(R.id.tv_simulateListItem_number);
            endTime = (TextView) view.findViewById(R.id.tv_simulateListItem_end);
            buttons = (LinearLayout) view.findViewById(R.id.ll_simulateListItem_buttons);
            buy = (TextView) view.findViewById(R.id.tv_item_simulateListItem_buy);
            report = (TextView) view.findViewById(R.id.tv_item_simulateListItem_report);
        }
    }

    /**
     * Left is the buy button and right the report button; both get the tapped view and the row
     * position.
     */
    public interface OnLeftItemClickLitener {
        void onItemClick(View view, int position);
    }

    public interface OnRightItemClickLitener {
        void onItemClick(View view, int position);
    }
}
