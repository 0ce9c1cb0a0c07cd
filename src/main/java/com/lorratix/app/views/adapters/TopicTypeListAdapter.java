/*
 * Binds a list of subject categories to RecyclerView rows, each showing a circular progress of
 * done versus total questions, the category name, a done/total count and a background that marks
 * one selected row. The Activity passed in is used for inflating rows and looking up colors, and
 * the list is read by position on every bind. select() stores one selected position and redraws
 * the rows, and onBindViewHolder compares each row against it. Two optional callbacks report taps
 * on the start button and on the row layout.
 */
package com.lorratix.app.views.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorratix.app.R;
import com.lorratix.app.bean.Exam;
import com.lorratix.app.views.CircleProgressBar;

import java.text.NumberFormat;
import java.util.ArrayList;

public class TopicTypeListAdapter extends RecyclerView.Adapter<TopicTypeListAdapter.ViewHolder> {

    private Activity mContext;
    /**
     * -1 means no row is selected, because no adapter position is negative, so select(-1) clears
     * the highlight.
     */
    private int selectPosition = -1;
    private ArrayList<Exam.ExamData.SubjectInfo> userSubjectTree;
    private OnItemClickLitener  mOnItemClickLitener;
    private OnProgressClickLitener mOnProgressClickLitener;

    /**
     * Allows no fraction digits, so a rate of 37.5 is shown as 38.
     */
    private NumberFormat numberFormat;// 百分比数据格式对象

    public TopicTypeListAdapter(Activity context, ArrayList<Exam.ExamData.SubjectInfo> userSubjectTree) {
        mContext = context;
        this.userSubjectTree = userSubjectTree;
        numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(0);
    }

    /**
     * Skips the redraw when the position is already selected; otherwise notifyDataSetChanged
     * rebinds every row, which clears the old highlight and draws the new one.
     */
    public void select(int position){
        if (position != selectPosition){
            selectPosition = position;
            notifyDataSetChanged();
        }
    }

    public  interface  OnItemClickLitener{
         void onItemClick(View view, int position);
    }

    public  interface  OnProgressClickLitener{
         void onItemClick(View view, int position);
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener)
    {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public void setOnProgressClickLitener(OnProgressClickLitener mOnProgressClickLitener){
        this.mOnProgressClickLitener = mOnProgressClickLitener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.list_item_topic_type,
                parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // A click handler is attached only if its listener was set before this row was bound, so a
        // listener set later reaches only rows bound after it.
        if(mOnItemClickLitener != null){
            holder.start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the holder's position at click time rather than the bound position, so
                    // the callback gets the row's current place even after items shift.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onItemClick(holder.start, pos);
                }
            });
        }

        if(mOnProgressClickLitener != null){
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = holder.getLayoutPosition();
                    mOnProgressClickLitener.onItemClick(holder.layout, pos);
                }
            });
        }

        // Done rate as a percentage, or 0 when the category has no questions; for example, 3 of 8
        // done gives 37.5, which the formatter shows as 38%.
        float numberFloat = userSubjectTree.get(position).subjectNums == 0 ? 0 : (float)userSubjectTree.get(position).doNums/userSubjectTree.get(position).subjectNums * 100;
        holder.progress.setLoadingText(numberFormat.format(numberFloat) + "%");
        // The bar animates from 0 to the truncated integer rate, so for 3 of 8 it stops at 37
        // while the label reads 38%.
        holder.progress.animationToProgress(0,((int)((double)userSubjectTree.get(position).doNums/userSubjectTree.get(position).subjectNums*100)));
        holder.name.setText(userSubjectTree.get(position).subTypeName);
        holder.number.setText(String.valueOf(userSubjectTree.get(position).doNums) + "/" +
                String.valueOf(userSubjectTree.get(position).subjectNums));
        // Both branches set a color because rows are recycled and would otherwise keep the
        // previous row's background.
        if (selectPosition == position){
            holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.white_ffffff));
        }else {
            holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.white_f9f9f9));
        }

    }

    @Override
    public int getItemCount() {
        return userSubjectTree.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        RelativeLayout layout;
        CircleProgressBar progress;
        Button start;
        TextView name;
        View line;
        TextView number;

        public ViewHolder(View view) {
            super(view);
            layout = (RelativeLayout) view.findViewById(R.id.rl_topicType_layout);

            progress = (CircleProgressBar) view.findViewById(R.id.cbp_topicType_progress);
            start = (Button) view.findViewById(R.id.btn_topicType_start);
            name = (TextView) view.findViewById(R.id.tv_topicType_name);
            line = view.findViewById(R.id.view_topicType_line);
            number = (TextView) view.findViewById(R.id.tv_topicType_number);
        }

    }
}
