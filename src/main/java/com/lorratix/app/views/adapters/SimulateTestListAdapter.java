/*
 * Binds a list of Simulate.SimulateData.SimulateInfo records to RecyclerView rows inflated from
 * list_item_simulate_test. Each row gets a title, a subject count, a duration, a difficulty, start
 * and end month/day, and a joined-count line. One of three action states is chosen per row from
 * hasJoin and showReport. The three clickable views report taps through three separate callbacks
 * set by the caller. Callbacks must be registered before rows bind, because onBindViewHolder reads
 * them at bind time and attaches click handlers only when they are non-null.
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
import com.lorratix.app.bean.Simulate;

import java.util.ArrayList;

public class SimulateTestListAdapter extends RecyclerView.Adapter<SimulateTestListAdapter.ViewHolder> {
    private Activity mContext;
    private OnItemClickLitener mOnItemClickLitener;
    private OnLeftItemClickLitener onLeftItemClickLitener;
    private OnRightItemClickLitener onRightItemClickLitener;

    /**
     * The caller's list object itself, not a copy. Its size is the row count and each position
     * indexes straight into it, so changes the caller makes appear only after a notify call on
     * this adapter.
     */
    private ArrayList<Simulate.SimulateData.SimulateInfo> practiceExamList;

    public SimulateTestListAdapter(Activity context, ArrayList<Simulate.SimulateData.SimulateInfo> practiceExamList) {
        this.mContext = context;
        this.practiceExamList = practiceExamList;
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public void setOnLeftItemClickLitener(OnLeftItemClickLitener onLeftItemClickLitener) {
        this.onLeftItemClickLitener = onLeftItemClickLitener;
    }

    public void setOnRightItemClickLitener(OnRightItemClickLitener onRightItemClickLitener) {
        this.onRightItemClickLitener = onRightItemClickLitener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so RecyclerView adds the row itself; with a single view
        // type, every row uses this layout.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.list_item_simulate_test, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Handlers are attached only while the listener is non-null, so callers set it before the
        // list binds; a reused holder keeps any handler attached in an earlier bind.
        if (mOnItemClickLitener != null) {
            holder.join.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position is read at click time rather than captured from the bind argument,
                    // so a tap stays correct after items move without a rebind; it can be
                    // NO_POSITION (-1) while layout is changing.
                    int pos = holder.getLayoutPosition();
                    // The same callback fires for both texts the join view can show, and it
                    // receives only the view and position, so the receiver tells a join tap from a
                    // purchase tap by the item's hasJoin value.
                    mOnItemClickLitener.onItemClick(holder.join, pos);
                }
            });
        }
        if (onLeftItemClickLitener != null) {
            holder.buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getLayoutPosition();
                    onLeftItemClickLitener.onItemClick(holder.buy, pos);
                }
            });
        }
        if (onRightItemClickLitener != null) {
            holder.report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getLayoutPosition();
                    onRightItemClickLitener.onItemClick(holder.report, pos);
                }
            });
        }

        holder.title.setText(practiceExamList.get(position).paperName);
        holder.subjectNumber.setText(String.valueOf(practiceExamList.get(position).subjectNum));
        holder.time.setText(String.valueOf(practiceExamList.get(position).examDuration));
        holder.difficulty.setText(String.valueOf(practiceExamList.get(position).difficulty));
        // Characters at index 5–6 and 8–9 of the start and end values feed the month and day
        // views; a value shorter than ten characters throws StringIndexOutOfBoundsException during
        // binding.
        holder.month1.setText(String.valueOf(practiceExamList.get(position).startTime).substring(5, 7));
        holder.day1.setText(String.valueOf(practiceExamList.get(position).startTime).substring(8, 10));
        holder.month2.setText(String.valueOf(practiceExamList.get(position).endTime).substring(5, 7));
        holder.day2.setText(String.valueOf(practiceExamList.get(position).endTime).substring(8, 10));
        holder.number.setText(String.valueOf(practiceExamList.get(position).joinNum) + "人已考");

        // Every branch sets the visibility of join, buttons and endTime, so a recycled holder
        // never keeps the state of the row it showed before. hasJoin 0 offers joining; a joined
        // item with showReport 0 offers the course purchase and shows endTime; any other joined
        // item shows the buy and report pair instead.
        if (practiceExamList.get(position).hasJoin == 0) {
            holder.join.setVisibility(View.VISIBLE);
            holder.join.setText("立即参加");
            holder.buttons.setVisibility(View.GONE);
            holder.endTime.setVisibility(View.GONE);
        } else {
            if (practiceExamList.get(position).showReport == 0) {
                holder.join.setVisibility(View.VISIBLE);
                holder.join.setText("购买解析课");
                holder.buttons.setVisibility(View.GONE);
                holder.endTime.setVisibility(View.VISIBLE);
            } else {
                holder.join.setVisibility(View.GONE);
                holder.endTime.setVisibility(View.GONE);
                holder.buttons.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return practiceExamList.size();
    }

    /**
     * Caches each row's child views once per inflated row so binding does no lookups; buy and
     * report are the views wired to the left and right callbacks.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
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
     * The three interfaces share one signature so each tap target has its own listener slot; each
     * receives the tapped view and the holder's layout position.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    public interface OnLeftItemClickLitener {
        void onItemClick(View view, int position);
    }

    public interface OnRightItemClickLitener {
        void onItemClick(View view, int position);
    }
}
