/*
 * Shows a list of questions, rendering the stem and four options as HTML in HtmlTextView rows.
 * Each question is labelled single choice when subjectType is "1" and indefinite multiple choice
 * otherwise. refresh swaps the whole list and removeItem shortens it; both redraw every row
 * through notifyDataSetChanged. Only the analysis view in each row is clickable, and it reports
 * its layout position to the registered callback.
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
import com.lorratix.app.bean.SubjectInfo;
import com.lorratix.app.views.HtmlTextView;

import java.util.ArrayList;

public class SubjectListAdapter extends RecyclerView.Adapter<SubjectListAdapter.ViewHolder> {
    private Activity activity;
    private OnItemClickLitener mOnItemClickLitener;

    private ArrayList<SubjectInfo> subjectInfos;

    public SubjectListAdapter(Activity activity, ArrayList<SubjectInfo> subjectInfos) {
        this.activity = activity;
        this.subjectInfos = subjectInfos;
    }

    /**
     * Replaces the list reference without copying, so later removeItem calls change the caller's
     * new list.
     */
    public void refresh(ArrayList<SubjectInfo> subjectInfos) {
        this.subjectInfos = subjectInfos;
        notifyDataSetChanged();
    }

    /**
     * ArrayList.remove(Object) drops only the first element equal to the argument and leaves the
     * list unchanged when none matches; all rows redraw either way.
     */
    public void removeItem(SubjectInfo subjectInfo) {
        subjectInfos.remove(subjectInfo);
        notifyDataSetChanged();
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.list_item_subject, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (mOnItemClickLitener != null) {
            holder.analysis.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time so a tap after removeItem reports the row's current index
                    // rather than the one it was bound at.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onItemClick(holder.analysis, pos);
                }
            });
        }
        holder.title.setHtml(subjectInfos.get(position).subjectDes);
        // A null subjectType throws NullPointerException here; any value other than "1" gets the
        // indefinite multiple-choice label.
        if (subjectInfos.get(position).subjectType.equals("1")) {
            holder.type.setText("单选题");
        } else
            holder.type.setText("不定项选择");
        // Options are read by fixed index 0 to 3, so every question needs at least four selections
        // or binding throws IndexOutOfBoundsException; a fifth or later selection is not shown.
        holder.itemA.setHtml(subjectInfos.get(position).selections.get(0).itemDecript);
        holder.itemB.setHtml(subjectInfos.get(position).selections.get(1).itemDecript);
        holder.itemC.setHtml(subjectInfos.get(position).selections.get(2).itemDecript);
        holder.itemD.setHtml(subjectInfos.get(position).selections.get(3).itemDecript);
    }

    @Override
    public int getItemCount() {
        return subjectInfos.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView type, analysis;
        HtmlTextView title, itemA, itemB, itemC, itemD;
        LinearLayout layout;

        public ViewHolder(View view) {
            super(view);
            layout = (LinearLayout) view.findViewById(R.id.ll_subjectListItem_item);
            type = (TextView) view.findViewById(R.id.tv_subjectListItem_type);
            analysis = (TextView) view.findViewById(R.id.tv_subjectListItem_analysis);
            title = (HtmlTextView) view.findViewById(R.id.tv_subjectListItem_title);
            itemA = (HtmlTextView) view.findViewById(R.id.wv_subjectListItem_answerA);
            itemB = (HtmlTextView) view.findViewById(R.id.wv_subjectListItem_answerB);
            itemC = (HtmlTextView) view.findViewById(R.id.wv_subjectListItem_answerC);
            itemD = (HtmlTextView) view.findViewById(R.id.wv_subjectListItem_answerD);
        }
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }
}
